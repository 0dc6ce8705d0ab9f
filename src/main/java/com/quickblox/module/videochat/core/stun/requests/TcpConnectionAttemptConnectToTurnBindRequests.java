/*
 * Waits on an already connected control socket for the server's first message and treats it as a
 * connection attempt. It then opens a second TCP connection to the server and sends a
 * connection-bind request carrying the parsed attempt data. After the reply is processed, the
 * listener gets the new data socket plus the inherited stream fields that sendRequestToTurn has
 * just pointed at that socket. If the control socket is not connected, the stream ends, an
 * IOException occurs, the data socket doesn't connect or the bind fails, the listener gets nulls.
 */
package com.quickblox.module.videochat.core.stun.requests;

import com.quickblox.module.videochat.core.QBVideoChat;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnConnectionAttemptBindRequestsListener;
import com.quickblox.module.videochat.model.definition.VideoChatConstants;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.TurnMessagesGenerator;
import com.quickblox.module.videochat.model.utils.TurnMessagesProcessor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnectionAttemptConnectToTurnBindRequests extends TcpRequestRunnable{
    private static final String TAG = QBVideoChat.class.getCanonicalName();

    private OnConnectionAttemptBindRequestsListener listener;
    private Socket connectionSocket;
    /**
     * Created in createDataSocket and kept apart from connectionSocket. It is the socket handed to
     * the listener.
     */
    private Socket dataSocket;

    public TcpConnectionAttemptConnectToTurnBindRequests(Socket connectionSocket,
            OnConnectionAttemptBindRequestsListener listener) {
        this.connectionSocket = connectionSocket;
        this.listener = listener;
    }

    public void run() {
        checkForConnectionAttempt();
    }

    private void checkForConnectionAttempt(){
        try {
            if (connectionSocket.isConnected()) {
                // This local stream shadows the inherited field. It wraps connectionSocket, and
                // read blocks until the server sends data.
                DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(connectionSocket.getInputStream()));
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
                byte[] buffer = new byte[BUFFER_LENGTH];
                int len;
                while ((len = dataInputStream.read(buffer)) != -1) {
                    dataOutputStream.write(buffer, 0, len);
                    dataOutputStream.flush();

                    // toByteArray never returns null, so the branch is taken after the first read
                    // that yields any bytes. Only that chunk, at most 500 bytes, is parsed.
                    if (byteOutputStream.toByteArray() != null) {
                        Debugger.logConnection("ConnectionAttempt");
                        // Closing these in-memory streams leaves the collected bytes readable. The
                        // control socket and its input stream are not closed.
                        dataOutputStream.close();
                        byteOutputStream.close();

                        byte[] response = byteOutputStream.toByteArray();
                        byte[] attempt = TurnMessagesProcessor.processConnectionAttempt(response);

                        connectToTurn(attempt);
                        return;
                    }
                }
            }
        } catch (IOException e) {
            Debugger.logConnection(e.getMessage());
        }
        listener.onComplete(null, null, null);
    }

    private void connectToTurn(byte[] attempt) {
        createDataSocket();

        // False when connect failed in createDataSocket. In that case no bind request is sent and
        // the listener gets nulls.
        if (dataSocket.isConnected()) {
            Debugger.logConnection("ConnectionToTurn");
            sendConnectionBindRequest(attempt);
        } else {
            listener.onComplete(null, null, null);
        }
    }

    private void sendConnectionBindRequest(byte[] attempt) {
        Debugger.logConnection("ConnectionBindRequest");
        byte[] connectionBind = sendRequestToTurn(dataSocket, TurnMessagesGenerator.getConnectionBindRequestMessage(attempt));
        if (!TurnMessagesProcessor.processConnectionBindResponse(connectionBind)) {
            listener.onComplete(null, null, null);
            return;
        }
        // These are the inherited fields, which sendRequestToTurn just set to wrappers around
        // dataSocket's streams. They are not the locals from checkForConnectionAttempt.
        listener.onComplete(dataSocket, dataOutputStream, dataInputStream);
    }


    public void createDataSocket() {
        try {
            InetAddress turnAddress = InetAddress.getByName(VideoChatConstants.SERVER_IP);
            dataSocket = new Socket();
            Debugger.logConnection(turnAddress == null ? "createDataSocket failed - opponentAddress == null" : "createDataSocket success");
            String ip = turnAddress.getHostAddress();
            // Strips any slash from the textual address before it is used to build the socket
            // address.
            ip = ip.replace("/", "");
            InetSocketAddress remoteAddress = new InetSocketAddress(ip, 3478);
            // The second argument is the connect timeout in milliseconds.
            dataSocket.connect(remoteAddress, 3478);
        } catch (IOException e) {
            Debugger.logError(e);
        }
    }
}
