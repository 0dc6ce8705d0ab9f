/*
 * What happened to a call (or to the video chat login), as reported to OnQBVideoChatListener.
 */
package com.quickblox.module.videochat.model.objects;

public enum CallState {
    ON_LOGIN_SUCCESS, ON_LOGIN_ERROR,
    ON_CALLING, ON_ACCEPT_BY_USER, ON_REJECTED_BY_USER, ON_CANCELED_CALL,
    ON_START_CONNECTING, ON_CONNECTED, ON_CALL_END
}
