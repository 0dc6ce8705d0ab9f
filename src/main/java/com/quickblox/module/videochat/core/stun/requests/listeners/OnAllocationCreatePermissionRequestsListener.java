/*
 * Hears the TURN control socket and the relayed address once allocated and permitted; the address
 * is null when either failed.
 */
package com.quickblox.module.videochat.core.stun.requests.listeners;

import java.net.Socket;

public interface OnAllocationCreatePermissionRequestsListener {

    void onComplete(Socket controlSocket, String relayIpPort);
}
