/*
 * Sets up a TCP media path through a relay in stages, each run on its own worker thread.
 * startConnecting sends a binding request and passes the resulting public address to the opponent
 * over XMPP. Once the opponent's XOR address is received, createPermissionForOpponentXorAddress
 * requests a permission, sends the relay address and then runs a connection-attempt request.
 * Alternatively, connectToRelay opens a plain socket to a given relay address. Every successful
 * path ends in startPacketsSenderReceiver, which reports the sender and receiver through
 * onConnected; a stage that fails reports onConnected(false) instead.
 */
package com.quickblox.module.videochat.core.stun.connectingClients;

import com.quickblox.module.videochat.core.receivers.TcpPacketsReceiver;
import com.quickblox.module.videochat.core.senders.TcpPacketsSender;
import com.quickblox.module.videochat.core.stun.requests.TcpAllocationCreatePermissionRequest;
import com.quickblox.module.videochat.core.stun.requests.TcpBindingRequestRunnable;
import com.quickblox.module.videochat.core.stun.requests.TcpConnectionAttemptConnectToTurnBindRequests;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnAllocationCreatePermissionRequestsListener;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnBindingRequestListener;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnConnectionAttemptBindRequestsListener;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.ConnectionClient;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.objects.VideoChatTransferProtocol;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.XMPPSender;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnectionClient implements ConnectionClient{

    private VideoChatConfig videoChatConfig;
    /**
     * Holds only the thread of the latest stage; each stage overwrites it, so stopConnecting
     * interrupts just that stage.
     */
    private Thread connectingThread;
    private OnConnectingClientListener connectingClientListener;
    private Socket allocationSocket; // the TURN allocation lives as long as this control connection

    public TcpConnectionClient(VideoChatConfig videoChatConfig, OnConnectingClientListener connectingClientListener, OnQBVideoChatListener qbVideoChatListener) {
        this.videoChatConfig = videoChatConfig;
        this.connectingClientListener = connectingClientListener;
    }

    @Override
    public void startConnecting() {
        Debugger.logConnection("startConnectingByTcp");
        connectByTcp();
    }

    @Override
    public void stopConnecting() {
        Debugger.logConnection("stopConnectingByTcp");
        // The null check lets stopConnecting run before any stage or twice in a row; clearing the
        // field makes a repeat call do nothing.
        if (connectingThread != null){
            connectingThread.interrupt();
            connectingThread = null;
        }
    }

    private void connectByTcp() {

        // The binding response only yields the public address; the connection itself is built in a
        // later call.
        connectingThread = new Thread(new TcpBindingRequestRunnable(new OnBindingRequestListener() {
            @Override
            public void onComplete(String stringPublicAddressBindingResponse, InetAddress serverAddress, int serverPort) {
                // we have bindingResponse from server, send public address to opponent
                if (stringPublicAddressBindingResponse == null) {
                    connectingClientListener.onConnected(false, null, null);
                    return;
                }

                XMPPSender.sendPublicAddressMsg(stringPublicAddressBindingResponse, videoChatConfig, VideoChatTransferProtocol.TCP);
            }
        }));
        connectingThread.start();
    }

    public void createPermissionForOpponentXorAddress(byte[] receivedByteOpponentXorAddress) {

        // The received address bytes are passed unchanged to the permission request.
        connectingThread = new Thread(new TcpAllocationCreatePermissionRequest(receivedByteOpponentXorAddress,
                new OnAllocationCreatePermissionRequestsListener() {
            @Override
            public void onComplete(Socket allocateRequestsStreamSocket, String stringTurnRelayAddress) {
                // we created permissions, now send to opponent stringTurnRelayAddress
                if (stringTurnRelayAddress == null) {
                    connectingClientListener.onConnected(false, null, null);
                    return;
                }
                XMPPSender.sendTurnRelayAddressMsg(stringTurnRelayAddress, videoChatConfig);

                // The relay address goes to the opponent first, then the socket that carried the
                // allocation requests is reused for the connection attempt.
                sendConnectionAttemptRequest(allocateRequestsStreamSocket);
            }
        }));
        connectingThread.start();
    }

    public void connectToRelay(final String ipRelay,final int portRelay) {

        connectingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket connectionBindSocket; // socket for connecting (Binding) by TCP

                    connectionBindSocket = new Socket();
                    // Every slash is removed from the relay IP text, so a string in
                    // InetAddress.toString() form with a leading slash still parses as a host.
                    connectionBindSocket.connect(new InetSocketAddress(ipRelay.replace("/", ""), portRelay), portRelay);

                    DataOutputStream connectionBindOutputStream = new DataOutputStream(connectionBindSocket.getOutputStream());
                    DataInputStream connectionBindInputStream = new DataInputStream(new BufferedInputStream(connectionBindSocket.getInputStream()));

                    Debugger.logConnection("connectToRelay: relayIp=" + ipRelay + ", relayPort=" + portRelay);

                    // The socket is not closed here; it passes, with its wrapped streams, to the
                    // sender and receiver.
                    startPacketsSenderReceiver(connectionBindSocket,
                            connectionBindOutputStream, connectionBindInputStream);

                } catch (IOException e) {
                    // Any connect or stream failure reports onConnected(false) with no sender or
                    // receiver, and the thread ends.
                    connectingClientListener.onConnected(false, null, null);
                    Debugger.logConnection(e.getMessage());
                }
            }
        });
        connectingThread.start();
    }

    private void sendConnectionAttemptRequest(Socket allocateRequestsStreamSocket){
        allocationSocket = allocateRequestsStreamSocket;

        connectingThread = new Thread(new TcpConnectionAttemptConnectToTurnBindRequests(allocateRequestsStreamSocket,
                new OnConnectionAttemptBindRequestsListener() {
                    @Override
                    public void onComplete(Socket connectSocket,
                                           DataOutputStream connectOutputStream, DataInputStream connectInputStream) {
                        if (connectSocket == null) {
                            connectingClientListener.onConnected(false, null, null);
                            return;
                        }
                        startPacketsSenderReceiver(connectSocket, connectOutputStream, connectInputStream);
                    }
                }));
        connectingThread.start();
    }

    /**
     * Shared last step of both paths: the sender writes to the output stream, the receiver gets
     * the socket and input stream, and both reach the listener in one onConnected(true) call.
     */
    private void startPacketsSenderReceiver(Socket socket,
                                            DataOutputStream dataOutputStream, DataInputStream dataInputStream){
        TcpPacketsSender tcpPacketsSender = new TcpPacketsSender(dataOutputStream);
        TcpPacketsReceiver tcpPacketsReceiver = new TcpPacketsReceiver(connectingClientListener);
        tcpPacketsReceiver.setDataSocket(socket, dataInputStream);

        connectingClientListener.onConnected(true, tcpPacketsSender, tcpPacketsReceiver);
    }

}
