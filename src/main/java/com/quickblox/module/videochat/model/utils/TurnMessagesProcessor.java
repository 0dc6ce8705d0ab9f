/*
 * Reads the STUN/TURN replies the requests get (RFC 5389/5766/6062). Every method takes a possibly
 * null or cut reply and answers null or false for it.
 */
package com.quickblox.module.videochat.model.utils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class TurnMessagesProcessor {

    /** The XOR-MAPPED-ADDRESS value (still XORed) of a Binding success. */
    public static byte[] processBindingResponse(byte[] response) {
        return attribute(response, 0x0101, 0x0020);
    }

    /** The relayed address "ip:port" of an Allocate success, from XOR-RELAYED-ADDRESS. */
    public static String processAllocationRequest(byte[] response) {
        byte[] xor = attribute(response, 0x0103, 0x0016);
        if (xor == null || xor.length < 8) {
            return null;
        }
        ByteBuffer value = ByteBuffer.wrap(xor);
        int port = (value.getShort(2) ^ (TurnMessagesGenerator.MAGIC_COOKIE >>> 16)) & 0xFFFF;
        int ip = value.getInt(4) ^ TurnMessagesGenerator.MAGIC_COOKIE;
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF) + ":" + port;
    }

    public static boolean processSetPermissionRequest(byte[] response) {
        return type(response) == 0x0108;
    }

    /** The CONNECTION-ID of a ConnectionAttempt indication. */
    public static byte[] processConnectionAttempt(byte[] response) {
        return attribute(response, 0x001C, 0x002A);
    }

    public static boolean processConnectionBindResponse(byte[] response) {
        return type(response) == 0x010B;
    }

    private static int type(byte[] message) {
        return message == null || message.length < 20 ? -1 : ByteBuffer.wrap(message).getShort(0) & 0xFFFF;
    }

    private static byte[] attribute(byte[] message, int messageType, int attributeType) {
        if (type(message) != messageType) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(message);
        int end = Math.min(message.length, 20 + (buffer.getShort(2) & 0xFFFF));
        for (int offset = 20; offset + 4 <= end; ) {
            int type = buffer.getShort(offset) & 0xFFFF;
            int length = buffer.getShort(offset + 2) & 0xFFFF;
            if (offset + 4 + length > end) {
                return null;
            }
            if (type == attributeType) {
                return Arrays.copyOfRange(message, offset + 4, offset + 4 + length);
            }
            offset += 4 + (length + 3) / 4 * 4;
        }
        return null;
    }
}
