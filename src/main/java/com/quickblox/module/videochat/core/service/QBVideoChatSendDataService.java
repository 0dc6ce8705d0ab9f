/*
 * Base Android service that receives audio and video frames as intents and hands them to a
 * subclass for sending. onCreate fills a map from intent action to command. onStartCommand looks
 * up the intent's action and runs the matching command on the intent's extras. Each command
 * unpacks its byte array and calls the abstract sendData. Intents with no action or an unknown
 * action are dropped.
 */
package com.quickblox.module.videochat.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import com.quickblox.module.videochat.model.utils.Debugger;

import java.util.HashMap;
import java.util.Map;

public abstract class QBVideoChatSendDataService extends Service {

    private static final String TAG = QBVideoChatSendDataService.class.getSimpleName();

    private Map<String, ServiceCommand> serviceCommandMap = new HashMap<String, ServiceCommand>();

    private ServiceCommand sendAudioCommand = new ServiceCommand() {
        @Override
        public void execute(Bundle bundle) {
            byte[] data = bundle.getByteArray(ExtraParams.EXTRA_AUDIO_DATA);
            // Audio frames carry no packet number, so 0 is always passed here.
            sendData(data, false, (byte) 0);
        }
    };

    private ServiceCommand sendVideoCommand = new ServiceCommand() {
        @Override
        public void execute(Bundle extras) {
            byte[] data = extras.getByteArray(ExtraParams.EXTRA_VIDEO_DATA);
            // Bundle.getByte returns 0 when the extra is missing, as with intents built by
            // applyOpponentVideo.
            byte packetNumber = extras.getByte(ExtraParams.EXTRA_PACKAGE_NUMBER);
            // Assumes the video byte array is present; a missing extra would throw on data.length
            // here.
            Debugger.logSenders("sent vd: " + data.length);
            sendData(data, true, packetNumber);
        }
    };

    private void initCommandMap (){
        serviceCommandMap.put(QBVideoChatSendDataServiceConsts.SEND_AUDIO_ACTION, sendAudioCommand);
        serviceCommandMap.put(QBVideoChatSendDataServiceConsts.SEND_VIDEO_ACTION, sendVideoCommand);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initCommandMap();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, so a null
        // intent is ignored.
        if (intent != null){
            String action = intent.getAction();
            if (action != null) {
                ServiceCommand serviceCommand = serviceCommandMap.get(action);
                if (serviceCommand != null){
                    serviceCommand.execute(intent.getExtras());
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Implemented by the subclass; isVideo selects the video path, and packetNumber only carries
     * meaning for video.
     */
    protected abstract void sendData(byte[] data, boolean isVideo, byte packetNumber);

}
