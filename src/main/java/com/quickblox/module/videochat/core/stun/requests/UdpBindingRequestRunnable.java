/*
 * Sends one binding request over UDP to the server from a new datagram socket, waits for one
 * reply, and builds a comma-separated address string from it. The string holds the address and
 * port read at fixed offsets of the reply, then the device's first non-loopback IPv4 address with
 * the socket's local port, then a fixed suffix. The listener receives the same, still open
 * datagram socket, so later traffic can leave from the advertised local port. If sending or
 * receiving fails, or no reply comes within RECEIVE_TIMEOUT, the listener receives nulls.
 */
package com.quickblox.module.videochat.core.stun.requests;

import com.quickblox.module.videochat.core.stun.requests.listeners.OnUdpBindingRequestListener;
import com.quickblox.module.videochat.model.definition.VideoChatConstants;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.TurnMessagesGenerator;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class UdpBindingRequestRunnable implements Runnable {
    private static final int RECEIVE_TIMEOUT = 5000;

    private OnUdpBindingRequestListener listener;
    /**
     * Created in sendBindingRequest and never closed here. Ownership passes to the listener
     * together with the address string.
     */
    private DatagramSocket dataSocket;

    public UdpBindingRequestRunnable(OnUdpBindingRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Debugger.logConnection("BindingRequestByUdp");
        byte[] response = sendBindingRequest();
        if (response == null) {
            listener.onCompleteHandler(null, null);
            return;
        }

        String additionalAddresses = processBindingResponse(response);
        listener.onCompleteHandler(dataSocket, additionalAddresses);
    }

    private byte[] sendBindingRequest() {
        byte[] bindingRequest = TurnMessagesGenerator.getBindingRequestMessage();

        try {
            // The no-argument constructor binds to an ephemeral local port, which
            // processBindingResponse later reads through getLocalPort.
            dataSocket = new DatagramSocket();
            final int BUFFER_LENGTH = 128;
            byte[] buffer = new byte[BUFFER_LENGTH];
            DatagramPacket responsePacket = new DatagramPacket(buffer, buffer.length);
            DatagramPacket requestPacket = new DatagramPacket(bindingRequest, bindingRequest.length,
                    InetAddress.getByName(VideoChatConstants.SERVER_IP), 3478);
            dataSocket.send(requestPacket);
            // A lost request or reply ends the wait after RECEIVE_TIMEOUT ms.
            dataSocket.setSoTimeout(RECEIVE_TIMEOUT);
            dataSocket.receive(responsePacket);
            dataSocket.setSoTimeout(0);

            // getData returns the whole 128-byte buffer, not just the received length. Bytes past
            // the datagram stay zero.
            return responsePacket.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads four bytes at offsets 40 to 43 as an IPv4 address and two bytes at 38 to 39 as a
     * big-endian port, using them as they stand with no XOR step. A 4-byte array never makes
     * getByAddress throw, so the empty-string return is not reached through it.
     */
    private String processBindingResponse(byte[] response) {
        final int MAPPED_ADDRESS_POSITION = 40;
        final int MAPPED_PORT_POSITION = 38;

        byte[] addressBytes = new byte[4];
        System.arraycopy(response, MAPPED_ADDRESS_POSITION, addressBytes, 0, addressBytes.length);

        try {
            InetAddress mappedAddress = Inet4Address.getByAddress(addressBytes);
            byte[] portBytes = new byte[2];

            System.arraycopy(response, MAPPED_PORT_POSITION, portBytes, 0, portBytes.length);
            int mappedPort = twoBytesToInteger(portBytes);

            final String portSeparator = ":", listSeparator = ",";

            String resultAddress = mappedAddress.toString().replace("/","") + portSeparator + mappedPort;
            resultAddress += listSeparator + getLocalIpAddress() + portSeparator + dataSocket.getLocalPort() + listSeparator +
                    "0001cb03 714e44b4";

            return resultAddress;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Combines two bytes big-endian: {0x01, 0xBB} gives (1<<8)+187 = 443. The mask keeps bytes
     * above 0x7F positive, so 0xFF counts as 255, not -1.
     */
    private int twoBytesToInteger(byte[] two) {
        final int BYTE_MASK = 0xff;
        final int FIRST_BYTE_SHIFT = 8;
        final int SECOND_BYTE_SHIFT = 0;
        return ((two[0] & BYTE_MASK) << FIRST_BYTE_SHIFT) + ((two[1] & BYTE_MASK) << SECOND_BYTE_SHIFT);
    }

    /**
     * Returns the first matching address in enumeration order. If none is found or a
     * SocketException occurs, it returns an empty string, leaving nothing before the colon in the
     * result.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress addr = enumIpAddr.nextElement();
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            System.out.println("ex: " + ex.toString());
        }
        return "";
    }
}
