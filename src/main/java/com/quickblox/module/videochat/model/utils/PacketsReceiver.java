/*
 * Base of the media receivers: tells the received pieces apart by their trailer (audio, video or
 * keep-alive), strips it and hands audio and video frames to the OnConnectingClientListener.
 * sendErrorTask reports a path on which nothing arrived.
 */
package com.quickblox.module.videochat.model.utils;

import com.quickblox.module.videochat.core.senders.PacketsSender;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;

import java.util.Arrays;

public abstract class PacketsReceiver {

    protected OnConnectingClientListener onConnectingClientListener;

    protected String audioIdentifier, videoIdentifier;

    protected int audioTypeLength, videoTypeLength;

    protected volatile boolean sendError = true;

    protected byte[] receivedData = new byte[0];

    protected Runnable sendErrorTask = new Runnable() {
        @Override
        public void run() {
            if (sendError) {
                Debugger.logReceivers("no data received");
                onConnectingClientListener.onConnected(false, null, null);
            }
        }
    };

    public PacketsReceiver(OnConnectingClientListener onConnectingClientListener) {
        this.onConnectingClientListener = onConnectingClientListener;
    }

    public abstract void startReceiver();

    public abstract void stopReceiver();

    protected void parseIncomingData(byte[] data) {
        switch (detectPacketType(data)) {
            case AUDIO:
                onConnectingClientListener.onAudioDataReceive(Arrays.copyOf(data, data.length - audioTypeLength));
                break;
            case VIDEO:
                int trailer = endsWith(data, videoIdentifier) ? videoIdentifier.length() / 2 : 0;
                onConnectingClientListener.onVideoDataReceive(Arrays.copyOf(data, data.length - trailer));
                break;
            default:
                break;
        }
    }

    /**
     * Audio and video end with their identifier; a video chunk of a split UDP frame ends with the
     * video identifier's first 7 bytes and its number; a reassembled frame carries none. The
     * keep-alive (B3 B3 and FF bytes, cut at the FF separator on TCP) is SUSPEND_DATA.
     */
    protected PacketsSender.DataType detectPacketType(byte[] data) {
        if (data == null || data.length == 0 || (data.length <= 10 && (data[0] & 0xFF) == 0xB3)) {
            return PacketsSender.DataType.SUSPEND_DATA;
        }
        if (endsWith(data, audioIdentifier)) {
            return PacketsSender.DataType.AUDIO;
        }
        return PacketsSender.DataType.VIDEO;
    }

    private static boolean endsWith(byte[] data, String hexIdentifier) {
        byte[] identifier = VideoChatUtils.fromHexToByteArray(hexIdentifier);
        return data.length >= identifier.length
                && Arrays.equals(Arrays.copyOfRange(data, data.length - identifier.length, data.length), identifier);
    }
}
