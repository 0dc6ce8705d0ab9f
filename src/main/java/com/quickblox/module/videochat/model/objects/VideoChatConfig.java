/*
 * One call: the opponent, the session id, the call type, its extra parameters and whether the
 * media path is up.
 */
package com.quickblox.module.videochat.model.objects;

import java.util.HashMap;

/**
 * equals and hashCode are not overridden, so a config is equal only to itself. QBVideoChat finds
 * its session only through the same instance that the factory stores.
 */
public class VideoChatConfig {

    private int opponentId;
    /**
     * The key of the factory's calls map, and the value every signal is routed by.
     */
    private String sessionId;
    private CallType callType;
    /**
     * Set true by QBVideoChat.onConnected when a path is installed, and false by finishVideoChat.
     */
    private boolean connected;
    private HashMap<String, String> extraParams;

    public int getOpponentId() {
        return opponentId;
    }

    public void setOpponentId(int opponentId) {
        this.opponentId = opponentId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public CallType getCallType() {
        return callType;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }
}
