/*
 * Opens a TCP connection to the server and sends a binding request until a non-null reply arrives.
 * It then reports the parsed address bytes to the listener as one comma-separated string. The
 * string starts with two fixed address entries, followed by the hex form of the bytes returned by
 * processBindingResponse; without a Binding success the string is null. The listener's other two
 * arguments are always null and 0.
 */
package com.quickblox.module.videochat.core.stun.requests;

import com.quickblox.module.videochat.core.stun.requests.listeners.OnBindingRequestListener;
import com.quickblox.module.videochat.model.definition.VideoChatConstants;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.TurnMessagesGenerator;
import com.quickblox.module.videochat.model.utils.TurnMessagesProcessor;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpBindingRequestRunnable extends TcpRequestRunnable {
    private OnBindingRequestListener listener;
    private Socket connectionSocket;

    public TcpBindingRequestRunnable(OnBindingRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        byte[] xorAddresses = sendBindingRequest();
        String additionalAddresses = xorAddresses == null ? null
                : "/203.0.113.10:348," + "/203.0.113.10:348," + VideoChatUtils.bytesToHex(xorAddresses);
        Debugger.logConnection("sendBindingRequest");
        // The socket stays open in the field but is not passed to the listener.
        listener.onCompleteHandler(additionalAddresses, null, 0);
    }

    private byte[] sendBindingRequest() {
        createConnectionSocket();
        Debugger.logConnection(connectionSocket.isConnected() ? "connected" : "false");
        byte[] responseBinding = null;

        // The request repeats until a reply arrives, as long as the socket is connected and open.
        do {
            responseBinding = sendRequestToTurn(connectionSocket, TurnMessagesGenerator.getBindingRequestMessage());
        } while (responseBinding == null && connectionSocket.isConnected() && !connectionSocket.isClosed());
        return TurnMessagesProcessor.processBindingResponse(responseBinding);
    }

    /**
     * Public, so it can be called separately. Each call replaces the field with a new socket, and
     * a connect failure is only logged.
     */
    public void createConnectionSocket() {
        connectionSocket = new Socket();
        InetSocketAddress remoteAddress = new InetSocketAddress(VideoChatConstants.SERVER_IP, 3478);
        try {
            connectionSocket.connect(remoteAddress, 3478);
        } catch (IOException e) {
            Debugger.logConnection(e.getMessage());
        }
    }
}
