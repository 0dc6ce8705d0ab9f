/*
 * Hears the TURN control socket and the relayed address once allocated and permitted.
 */
package com.quickblox.module.videochat.core.stun.requests.listeners;

import java.net.Socket;

public interface OnAllocationCreatePermissionRequestsListener {

    void onComplete(Socket controlSocket, String relayIpPort);
}
