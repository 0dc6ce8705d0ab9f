/*
 * Constants of the video chat: the STUN/TURN server host (port 3478 at every use). SERVER_IP is a
 * setting (system property "qb.turn.host"), pointed at this machine in runs.
 */
package com.quickblox.module.videochat.model.definition;

public class VideoChatConstants {

    public static String SERVER_IP = System.getProperty("qb.turn.host", "127.0.0.1");
}
