/*
 * The kind of call; its ordinal + 1 travels as "callType" in the call message.
 */
package com.quickblox.module.videochat.model.objects;

public enum CallType {
    VIDEO_AUDIO, AUDIO
}
