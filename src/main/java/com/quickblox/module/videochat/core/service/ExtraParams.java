/*
 * Holds the Bundle keys under which audio bytes, video bytes and the video packet number travel in
 * service intents.
 */
package com.quickblox.module.videochat.core.service;

public class ExtraParams {
    public static final String EXTRA_AUDIO_DATA = "audio_data";
    public static final String EXTRA_VIDEO_DATA = "video_data";
    public static final String EXTRA_PACKAGE_NUMBER = "package_number";
}
