/*
 * Defines the intent action strings, each the package constant plus a suffix, that select the
 * audio or the video send command.
 */
package com.quickblox.module.videochat.core.service;

public class QBVideoChatSendDataServiceConsts {
    public static final String PACKAGE = "com.quickblox";
    public static final String SEND_AUDIO_ACTION = PACKAGE + ".SEND_AUDIO";
    public static final String SEND_VIDEO_ACTION = PACKAGE + ".SEND_VIDEO";
}
