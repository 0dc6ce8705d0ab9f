/*
 * Base class for the TCP request runnables. sendRequestToTurn writes one request on a given socket
 * and returns the bytes from a single read of the reply. run is empty, so each subclass supplies
 * its own sequence of calls.
 */
package com.quickblox.module.videochat.core.stun.requests;

import com.quickblox.module.videochat.core.QBVideoChat;
import com.quickblox.module.videochat.model.utils.Debugger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class TcpRequestRunnable implements Runnable {
    private static final String TAG = QBVideoChat.class.getCanonicalName();

    protected final int BUFFER_LENGTH = 500;

    /**
     * Overwritten on every sendRequestToTurn call with wrappers around that call's socket.
     * Subclasses pass them on to their listeners.
     */
    protected DataOutputStream dataOutputStream;
    protected DataInputStream dataInputStream;

    /**
     * Returns null if the socket is not connected or any exception occurs; after an exception the
     * socket is closed, since the exchange left it broken. Otherwise it returns only what one read
     * delivers, at most BUFFER_LENGTH bytes.
     */
    protected byte[] sendRequestToTurn(Socket socket, byte[] request) {
        try {
            if (!socket.isConnected()) {
                Debugger.logConnection("didn`t sendRequestToTurn");
                return null;
            }
            dataOutputStream = new DataOutputStream(socket.getOutputStream());
            dataInputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            dataOutputStream.flush();
            dataOutputStream.write(request);

            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            // This local shadows the field and writes into the in-memory byte array, not the
            // socket.
            DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
            byte[] buffer = new byte[BUFFER_LENGTH];

            // Blocks until data arrives. At end of stream len is -1, so the write below throws,
            // and the catch returns null.
            int len = dataInputStream.read(buffer);
            dataOutputStream.write(buffer, 0, len);
            dataOutputStream.flush();
            dataOutputStream.close();
            byteOutputStream.close();
            Debugger.logError("sendRequestToTurn");
            // toByteArray still works after close, because closing a ByteArrayOutputStream has no
            // effect on its contents.
            return byteOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                socket.close();
            } catch (IOException closeFailed) {
                Debugger.logConnection(closeFailed.getMessage());
            }
        }
        return null;
    }

    @Override
    public void run() {

    }
}
