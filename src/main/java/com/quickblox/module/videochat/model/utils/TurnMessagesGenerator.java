/*
 * Builds the STUN/TURN requests (RFC 5389 header with the magic cookie and a random transaction id;
 * RFC 5766 Allocate and CreatePermission, RFC 6062 ConnectionBind), without credentials.
 */
package com.quickblox.module.videochat.model.utils;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

public class TurnMessagesGenerator {

    static final int MAGIC_COOKIE = 0x2112A442;

    /**
     * Each message draws a fresh 12-byte transaction id from it.
     */
    private static final SecureRandom random = new SecureRandom();

    public static byte[] getBindingRequestMessage() {
        return message(0x0001, new byte[0]);
    }

    public static byte[] getAllocationRequestMessage() {
        // REQUESTED-TRANSPORT: TCP (protocol 6), as ConnectionAttempt/ConnectionBind need
        return message(0x0003, attribute(0x0019, new byte[]{6, 0, 0, 0}));
    }

    public static byte[] getGetPermissionRequestMessage(byte[] xorAddress) {
        return message(0x0008, attribute(0x0012, xorAddress));
    }

    public static byte[] getConnectionBindRequestMessage(byte[] attempt) {
        return message(0x000B, attribute(0x002A, attempt));
    }

    /**
     * A 20-byte header: type, attribute length, cookie and transaction id. Binding has no
     * attributes, so it is 20 bytes with length 0; Allocate's 8-byte attribute makes 28 bytes with
     * length 8.
     */
    private static byte[] message(int type, byte[] attributes) {
        byte[] transactionId = new byte[12];
        random.nextBytes(transactionId);
        return ByteBuffer.allocate(20 + attributes.length).putShort((short) type)
                .putShort((short) attributes.length).putInt(MAGIC_COOKIE).put(transactionId)
                .put(attributes).array();
    }

    /**
     * The length field holds the unpadded value length, and allocate's zeros pad the value to a
     * multiple of 4. A 5-byte value gives length 5 in 12 bytes, and null gives an empty 4-byte
     * attribute.
     */
    private static byte[] attribute(int type, byte[] value) {
        if (value == null) {
            value = new byte[0];
        }
        int padded = (value.length + 3) / 4 * 4;
        return ByteBuffer.allocate(4 + padded).putShort((short) type)
                .putShort((short) value.length).put(value).array();
    }
}
