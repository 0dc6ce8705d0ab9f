/*
 * Hears the socket and addresses a UDP Binding found, or nulls when it found none; the request
 * calls onCompleteHandler, which hands on to onComplete.
 */
package com.quickblox.module.videochat.core.stun.requests.listeners;

import java.net.DatagramSocket;

public abstract class OnUdpBindingRequestListener {

    public void onCompleteHandler(DatagramSocket socket, String addresses) {
        onComplete(socket, addresses);
    }

    public abstract void onComplete(DatagramSocket socket, String addresses);
}
