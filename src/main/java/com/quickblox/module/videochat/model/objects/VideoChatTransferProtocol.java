/*
 * The media path: UDP peer to peer, or TCP relayed by the TURN server.
 */
package com.quickblox.module.videochat.model.objects;

public enum VideoChatTransferProtocol {
    UDP, TCP
}
