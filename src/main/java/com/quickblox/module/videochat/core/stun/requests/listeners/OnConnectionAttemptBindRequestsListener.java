/*
 * Hears the data connection bound to the opponent's connection through the relay, or nulls when
 * none was bound.
 */
package com.quickblox.module.videochat.core.stun.requests.listeners;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public interface OnConnectionAttemptBindRequestsListener {

    void onComplete(Socket dataSocket, DataOutputStream dataOutputStream, DataInputStream dataInputStream);
}
