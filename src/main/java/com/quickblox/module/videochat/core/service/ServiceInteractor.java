/*
 * Enum singleton that turns audio or video frames into explicit intents for QBVideoChatService,
 * with one startService call per frame. Each frame therefore reaches the service's onStartCommand
 * and the command chosen by the action. Each intent carries the action, no data URI and the target
 * service class.
 */
package com.quickblox.module.videochat.core.service;

import android.content.Context;
import android.content.Intent;

public enum ServiceInteractor {
    INSTANCE;

    public void sendAudioData(Context context, byte[] data) {
        Intent intentSendAudioData = new Intent(QBVideoChatSendDataServiceConsts.SEND_AUDIO_ACTION,
                null,
                context, QBVideoChatService.class);

        intentSendAudioData.putExtra(ExtraParams.EXTRA_AUDIO_DATA, data);
        context.startService(intentSendAudioData);
    }

    public void sendVideoData(Context context, byte[] data, byte packageNumber) {
        Intent intentSendVideoData = new Intent(QBVideoChatSendDataServiceConsts.SEND_VIDEO_ACTION,
                null,
                context, QBVideoChatService.class);

        intentSendVideoData.putExtra(ExtraParams.EXTRA_VIDEO_DATA, data);
        intentSendVideoData.putExtra(ExtraParams.EXTRA_PACKAGE_NUMBER, packageNumber);

        // The packet number goes in as a byte extra, so the service can read it back with getByte.
        context.startService(intentSendVideoData);
    }

    /**
     * Reuses the video send action without a packet number extra, so the service reads packet
     * number 0 and sends these bytes on like any outgoing video frame.
     */
    public void applyOpponentVideo(Context context, byte[] data) {
        Intent intentSendVideoData = new Intent(QBVideoChatSendDataServiceConsts.SEND_VIDEO_ACTION,
                null,
                context, QBVideoChatService.class);
        intentSendVideoData.putExtra(ExtraParams.EXTRA_VIDEO_DATA, data);
        context.startService(intentSendVideoData);
    }

}
