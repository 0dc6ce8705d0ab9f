/*
 * Hears the address a TCP Binding found, or null when it found none; the request calls
 * onCompleteHandler, which hands on to onComplete.
 */
package com.quickblox.module.videochat.core.stun.requests.listeners;

import java.net.InetAddress;

public abstract class OnBindingRequestListener {

    public void onCompleteHandler(String publicAddress, InetAddress serverAddress, int serverPort) {
        onComplete(publicAddress, serverAddress, serverPort);
    }

    public abstract void onComplete(String publicAddress, InetAddress serverAddress, int serverPort);
}
