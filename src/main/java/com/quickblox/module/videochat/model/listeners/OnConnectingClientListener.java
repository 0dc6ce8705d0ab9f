/*
 * Hears whether a media path came up (with its sender and receiver) and the frames its receiver
 * gets.
 */
package com.quickblox.module.videochat.model.listeners;

import com.quickblox.module.videochat.core.senders.PacketsSender;
import com.quickblox.module.videochat.model.utils.PacketsReceiver;

public interface OnConnectingClientListener {

    void onConnected(boolean isConnected, PacketsSender packetsSender, PacketsReceiver packetsReceiver);

    void onAudioDataReceive(byte[] audioData);

    void onVideoDataReceive(byte[] videoData);
}
