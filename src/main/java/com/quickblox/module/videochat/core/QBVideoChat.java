/*
 * One video call session. Only its name is used here (log tags of the STUN/TURN requests); the
 * session itself belongs to the video call part.
 */
package com.quickblox.module.videochat.core;

public class QBVideoChat {
}
