/*
 * Debug log of the video chat, one tag per area.
 */
package com.quickblox.module.videochat.model.utils;

import android.util.Log;

public class Debugger {

    /**
     * Area logs use the tag plus a suffix, for example "VideoChat.connection"; errors use the
     * plain tag.
     */
    private static final String TAG = "VideoChat";

    public static void logConnection(String msg) {
        // String.valueOf logs a null message as the text null.
        Log.d(TAG + ".connection", String.valueOf(msg));
    }

    public static void logSenders(String msg) {
        Log.d(TAG + ".senders", String.valueOf(msg));
    }

    public static void logReceivers(String msg) {
        Log.d(TAG + ".receivers", String.valueOf(msg));
    }

    public static void logCameraView(String msg) {
        Log.d(TAG + ".camera", String.valueOf(msg));
    }

    /**
     * A Throwable is logged with its message and its stack trace; any other object is logged by
     * its string form.
     */
    public static void logError(Object error) {
        if (error instanceof Throwable) {
            Log.e(TAG, String.valueOf(((Throwable) error).getMessage()), (Throwable) error);
        } else {
            Log.e(TAG, String.valueOf(error));
        }
    }
}
