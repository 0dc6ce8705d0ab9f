/*
 * Declares how audio frames, numbered video frames and suspend signalling are sent, and the
 * DataType tags that describe them.
 */
package com.quickblox.module.videochat.core.senders;

public interface PacketsSender {

    void sendAudioData(byte[] audioFrame);

    void sendVideoData(byte[] videoFrame, byte packetNumber);

    void sendSuspendData(boolean isSuspendData);

    void stopSendingData();

    enum DataType{
        VIDEO, AUDIO, SUSPEND_DATA
    }
}
