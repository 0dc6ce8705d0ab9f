/*
 * The application's listener of video calls: the state of each call (on the main thread), the
 * camera's JPEG frames and the microphone's audio (to send on, e.g. through ServiceInteractor), and
 * the opponent's video and audio as they arrive.
 */
package com.quickblox.module.videochat.model.listeners;

import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;

public interface OnQBVideoChatListener {

    void runOnVideoChatStateChangeUI(CallState state, VideoChatConfig config);

    void onCameraDataReceive(byte[] videoData, byte packetNumber);

    void onMicrophoneDataReceive(byte[] audioData);

    void onOpponentVideoDataReceive(byte[] videoData);

    void onOpponentAudioDataReceive(byte[] audioData);
}
