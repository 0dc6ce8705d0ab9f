/*
 * Concrete send service that owns every live video chat session, keyed by session id, and routes
 * outgoing audio and video frames to them. onCreate builds the audio recorder, the session map and
 * the chat factory, and publishes the instance through a static getter, so callers reach the
 * running service without binding. A call flow gets or reuses a config through callUser, then adds
 * a session through startVideoChat or acceptCall. finishVideoChat, startVideoChatWith and
 * stopCalling end sessions. The factory, the recorder and every session share one listener, and
 * setQbVideoChatListener pushes a new listener to all of them.
 */
package com.quickblox.module.videochat.core.service;

import android.content.Intent;
import android.os.IBinder;

import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.videochat.core.AudioRecorder;
import com.quickblox.module.videochat.core.QBVideoChat;
import com.quickblox.module.videochat.core.QBVideoChatFactory;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.CallType;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.Debugger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QBVideoChatService extends QBVideoChatSendDataService {

    /**
     * Set in initService and cleared in onDestroy, so getService returns null before creation and
     * after destruction.
     */
    private static QBVideoChatService instance;

    private HashMap<String, QBVideoChat> videoChatsHashMap;
    private QBVideoChatFactory videoChatFactory;
    private AudioRecorder audioRecorder;

    private OnQBVideoChatListener qbVideoChatListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; callers reach it through getService.
        return null;
    }

    private void initService() {
        audioRecorder = new AudioRecorder();
        instance = this;
        videoChatsHashMap = new HashMap<String, QBVideoChat>();
        // The factory gets the listener held at this moment, which is null on a fresh creation;
        // setQbVideoChatListener hands it the real one later.
        videoChatFactory = new QBVideoChatFactory(qbVideoChatListener);

        Debugger.logConnection("QBVideoChatServiceCreated: " + (instance == null));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }

    public static QBVideoChatService getService() {
        return instance;
    }

    public void setQBVideoChatListener(QBUser qbUser, OnQBVideoChatListener qbVideoChatListener) {
        this.qbVideoChatListener = qbVideoChatListener;

        // Logs in and pushes the listener everywhere only while the factory has no message
        // listener and a user is given; otherwise the listener is only stored, for sessions
        // created later.
        if (!videoChatFactory.isAddedMsgListener() && qbUser != null) {
            Debugger.logConnection("setQBVideoChatListener");
            videoChatFactory.login(qbUser);
            setQbVideoChatListener(qbVideoChatListener);
        }
    }

    public void setQbVideoChatListener(OnQBVideoChatListener qbVideoChatListener){
        this.qbVideoChatListener = qbVideoChatListener;

        videoChatFactory.setQbVideoChatListener(qbVideoChatListener);
        audioRecorder.setAudioListenCallBack(qbVideoChatListener);

        // Existing sessions also get the new listener, so callbacks for calls already running
        // reach the current listener.
        for (Map.Entry<String, QBVideoChat> entry : videoChatsHashMap.entrySet()) {
            String sessionId = entry.getKey();

            videoChatsHashMap.get(sessionId).setQbVideoChatListener(qbVideoChatListener);
        }
    }

    /**
     * Looks for a session whose opponent id matches the user and returns that session's config, so
     * calling someone already in a session reuses it instead of creating a second call. Otherwise
     * the factory builds a new config. qbUser and its id must not be null.
     */
    public VideoChatConfig callUser(QBUser qbUser, CallType callType, HashMap<String, String> extraParams) {
        for (Map.Entry<String, QBVideoChat> entry : videoChatsHashMap.entrySet()) {
            String sessionId = entry.getKey();
            if (videoChatsHashMap.get(sessionId).getVideoChatConfig().getOpponentId() == qbUser.getId().intValue()) {
                return videoChatsHashMap.get(sessionId).getVideoChatConfig();
            }
        }

        return videoChatFactory.createVideoChat(qbUser.getId(), callType, extraParams);
    }

    public void startVideoChat(VideoChatConfig config) {
        // The recorder starts even when the session already exists and the method returns early.
        audioRecorder.startAudioRecorder();
        Debugger.logConnection("START_VIDEO_CHAT");

        if (videoChatsHashMap.get(config.getSessionId()) != null) {

            return;
        } else {
            Debugger.logConnection("create new videoChatObject");
            addNewVideoChat(config);
            videoChatsHashMap.get(config.getSessionId()).startVideoChat();
        }
    }

    /**
     * HashMap.put returns the previous value for the key, which is null for a new session, and not
     * the new chat; that is why callers read the chat back from the map.
     */
    private QBVideoChat addNewVideoChat(VideoChatConfig config) {
        return videoChatsHashMap.put(config.getSessionId(), new QBVideoChat(config, qbVideoChatListener));
    }

    public void finishVideoChat(String sessionId) {

        // Audio recording stops even when no session with this id exists.
        audioRecorder.stopAudioRecorder();
        QBVideoChat videoChat = videoChatsHashMap.get(sessionId);
        if (videoChat != null) {

            Debugger.logConnection("finishVideoChatVideoChatService with sessionID=" + sessionId);

            // The session leaves the map before it is finished, so sendData no longer routes
            // frames to it.
            videoChatFactory.setSpeaking(false);
            videoChatsHashMap.remove(sessionId);
            videoChat.finishVideoChat();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the static reference makes getService return null once the service is gone.
        instance = null;
        videoChatsHashMap = null;
        audioRecorder.stopAudioRecorder();
        super.onDestroy();
        Debugger.logConnection("Destroy QBVideoChatService");
    }

    public void acceptCall(VideoChatConfig config) {
        //ignore repeated 'accept call' click
        if (videoChatsHashMap.get(config.getSessionId()) != null) {
            return;
        } else {

            // The UI is told that connecting has started before the session object is created and
            // accepts.
            qbVideoChatListener.runOnVideoChatStateChangeUI(CallState.ON_START_CONNECTING, config);
            Debugger.logConnection("create new videoChatObject");
            addNewVideoChat(config);
            videoChatsHashMap.get(config.getSessionId()).acceptCall();
        }
    }

    public void rejectCall(VideoChatConfig config) {
        // A rejected call is never added to the map; this chat object exists only to send the
        // rejection.
        QBVideoChat videoChat = new QBVideoChat(config, qbVideoChatListener);
        videoChat.rejectCall();
    }

    public void playAudio(byte[] data) {
        audioRecorder.playAudio(data);
    }

    @Override
    protected void sendData(byte[] data, boolean isVideo, byte packetNumber) {

        // With no session the frame is dropped.
        if (videoChatsHashMap.size() == 0) {
            return;
        }

        // Every session gets the same frame; isVideo decides whether the packet number is sent
        // along with it.
        for (String sessionId : videoChatsHashMap.keySet()) {
            if (isVideo) {
                videoChatsHashMap.get(sessionId).sendVideoData(data, packetNumber);
            } else {

                videoChatsHashMap.get(sessionId).sendAudioData(data);
            }
        }
    }

    public int getVideoChatListSize() {
        return videoChatsHashMap.size();
    }

    public VideoChatConfig getActiveVideoChatConfig() {
        if (videoChatsHashMap.size() != 0) {
            // HashMap order is unspecified, so with several sessions any one of them may be
            // returned; with none, a new empty config is returned rather than null.
            return videoChatsHashMap.values().iterator().next().getVideoChatConfig();
        } else {
            return new VideoChatConfig();
        }
    }

    public void startVideoChatWith(VideoChatConfig config) {

        QBVideoChat videoChat = videoChatsHashMap.get(config.getSessionId());

        // The factory is marked as speaking only when the chosen session exists.
        if (videoChat != null) {

            videoChat.startVideoChat();
            videoChatFactory.setSpeaking(true);
        }

        // finish other sessions
        for (Map.Entry<String, QBVideoChat> entry : videoChatsHashMap.entrySet()) {
            String sessionId = entry.getKey();

            // Every session other than the chosen one is finished.
            if (!config.getSessionId().equals(sessionId)) {

                videoChatsHashMap.get(sessionId).finishVideoChat();
            }
        }
        videoChatsHashMap.keySet().retainAll(Collections.singleton(config.getSessionId()));
    }

    public boolean isExist(String sessionId){
        return videoChatsHashMap.get(sessionId) != null;
    }

    public boolean isSpeaking() {
        return videoChatFactory.isSpeaking();
    }

    public boolean isSuspendDataSend(String sessionId){
        // The session must exist; for an unknown id, get returns null and this call throws.
        return videoChatsHashMap.get(sessionId).isSuspendDataSend();
    }

    /**
     * Synchronized, so two stopCalling calls never walk the map at once. The factory is told
     * first, then every session that is not yet connected is finished and dropped through
     * iterator.remove, which is the only removal allowed while iterating. Connected sessions are
     * kept.
     */
    public synchronized void stopCalling(VideoChatConfig config) {
        Iterator<Map.Entry<String, QBVideoChat>> iterator = videoChatsHashMap.entrySet().iterator();
        videoChatFactory.stopCalling(config);
        while (iterator.hasNext()) {
            Map.Entry<String, QBVideoChat> entry = iterator.next();
            String sessionId = entry.getKey();
            if (!videoChatsHashMap.get(sessionId).getVideoChatConfig().isConnected()) {
                videoChatsHashMap.get(sessionId).finishVideoChat();
                videoChatFactory.setSpeaking(false);
                iterator.remove();
            }
        }
    }
}
