/*
 * Runs a TURN allocation and then a permission request over one TCP connection, and hands that
 * connection and the relay address to the listener. run opens the socket, sends the allocation
 * request and parses the relay ip:port from the reply. It then sends the permission request, built
 * from the stored XOR address, on the same socket, and calls onComplete only after that, with a
 * null relay address when the allocation or the permission failed. Both exchanges go through the
 * inherited sendRequestToTurn, which also leaves its stream wrappers in the parent's fields.
 */
package com.quickblox.module.videochat.core.stun.requests;

import com.quickblox.module.videochat.core.QBVideoChat;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnAllocationCreatePermissionRequestsListener;
import com.quickblox.module.videochat.model.definition.VideoChatConstants;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.TurnMessagesGenerator;
import com.quickblox.module.videochat.model.utils.TurnMessagesProcessor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpAllocationCreatePermissionRequest extends TcpRequestRunnable {
    private static final String TAG = QBVideoChat.class.getCanonicalName();

    private OnAllocationCreatePermissionRequestsListener listener;
    /**
     * Passed unchanged to the permission request generator. It is never read or parsed here.
     */
    private byte[] xorAddress;
    /**
     * Set by createConnectionSocket. If connect fails, it stays an unconnected socket, and each
     * sendRequestToTurn call then returns null, which the processor turns into no relay address.
     */
    private Socket connectionSocket;

    public TcpAllocationCreatePermissionRequest(byte[] xorAddress,
            OnAllocationCreatePermissionRequestsListener listener) {
        this.listener = listener;
        this.xorAddress = xorAddress;
    }

    @Override
    public void run() {
        createConnectionSocket();
        sendAllocationRequest();
    }

    /**
     * The permission request must follow the allocation. Both use one socket, and each call reads
     * the next reply that arrives on it.
     */
    private void sendAllocationRequest() {
        byte[] responseAllocation = sendRequestToTurn(connectionSocket,
                TurnMessagesGenerator.getAllocationRequestMessage());
        String relayIpPort = TurnMessagesProcessor.processAllocationRequest(responseAllocation);
        Debugger.logConnection("relayIpPort=" + relayIpPort);
        if (!sendCreatePermissionRequest()) {
            relayIpPort = null;
        }
        listener.onComplete(connectionSocket, relayIpPort);
    }

    private boolean sendCreatePermissionRequest() {
        byte[] responsePermission = sendRequestToTurn(connectionSocket,
                TurnMessagesGenerator.getGetPermissionRequestMessage(xorAddress));
        return TurnMessagesProcessor.processSetPermissionRequest(responsePermission);
    }

    private void createConnectionSocket() {
        connectionSocket = new Socket();
        InetSocketAddress remoteAddress = new InetSocketAddress(VideoChatConstants.SERVER_IP, 3478);
        try {
            // The second argument is the connect timeout in milliseconds, so the same number
            // serves as both port and timeout.
            connectionSocket.connect(remoteAddress, 3478);
        } catch (IOException e) {
            Debugger.logError(e);
        }
    }
}
