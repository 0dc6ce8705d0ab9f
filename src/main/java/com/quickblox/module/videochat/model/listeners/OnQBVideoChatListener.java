/*
 * The application's listener of a video call. Only its name is used here (TcpConnectionClient takes
 * one); its members belong to the video call part.
 */
package com.quickblox.module.videochat.model.listeners;

public interface OnQBVideoChatListener {
}
