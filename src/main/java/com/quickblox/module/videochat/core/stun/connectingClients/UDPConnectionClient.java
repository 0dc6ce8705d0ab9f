/*
 * Sets up a UDP media path once two things are known, in either order: the local socket from a
 * binding request and the opponent's public address from an incoming message. startConnecting runs
 * the binding request on a worker thread, which stores the socket and sends its public address to
 * the opponent over XMPP. setOpponentIpPort stores the opponent's address. Whichever of the two
 * arrives second (decided under this client's lock) starts the sender and receiver, which are
 * handed over through onConnected; a failed binding, or an opponent address that doesn't resolve,
 * is reported as onConnected(false).
 */
package com.quickblox.module.videochat.core.stun.connectingClients;

import com.quickblox.module.videochat.core.receivers.UdpPacketsReceiver;
import com.quickblox.module.videochat.core.senders.UdpPacketsSender;
import com.quickblox.module.videochat.core.stun.requests.UdpBindingRequestRunnable;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnUdpBindingRequestListener;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.objects.ConnectionClient;
import com.quickblox.module.videochat.model.objects.PublicAddressMsg;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.objects.VideoChatTransferProtocol;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.XMPPSender;

import java.net.DatagramSocket;

public class UDPConnectionClient implements ConnectionClient{

    private VideoChatConfig videoChatConfig;

    /**
     * Set only in connectByUdp; stopConnecting has no null check, so startConnecting must have run
     * first.
     */
    private Thread connectionThread;
    /**
     * This and publicAddressMsg stay null until their event arrives; the sender and receiver start
     * only when both are set.
     */
    private DatagramSocket datagramSocket;
    private PublicAddressMsg publicAddressMsg;
    private OnConnectingClientListener connectingClientListener;

    public UDPConnectionClient(VideoChatConfig videoChatConfig, OnConnectingClientListener connectingClientListener) {
        this.videoChatConfig = videoChatConfig;
        this.connectingClientListener = connectingClientListener;
    }

    @Override
    public void startConnecting() {
        Debugger.logConnection("startConnectingByUdp");
        connectByUdp();
    }

    @Override
    public void stopConnecting() {
        Debugger.logConnection("stopConnectingByUdp");
        connectionThread.interrupt();
    }

    public void setOpponentIpPort(PublicAddressMsg msgPublicAddress) {
        Debugger.logConnection("setOpponentIpPort");
        DatagramSocket socket;
        synchronized (this) {
            this.publicAddressMsg = msgPublicAddress;
            socket = datagramSocket;
        }
        // If the binding has not finished yet, the binding callback starts the sender and receiver
        // instead.
        if (socket != null){
            startUdpPacketsSenderReceiver();
        }

    }

    private void connectByUdp() {
        Debugger.logConnection("StartConnectingByUdp");
        connectionThread = new Thread(new UdpBindingRequestRunnable(new OnUdpBindingRequestListener() {

            @Override
            public void onComplete(DatagramSocket socket, String resultOfUdpBindingResponse) {
                // we have bindingResponse, send public address to opponent

                Debugger.logConnection("resultOfUDPBindingResponse=" + resultOfUdpBindingResponse);
                if (socket == null) {
                    connectingClientListener.onConnected(false, null, null);
                    return;
                }
                PublicAddressMsg opponentAddress;
                synchronized (UDPConnectionClient.this) {
                    datagramSocket = socket;
                    opponentAddress = publicAddressMsg;
                }

                // The opponent's address may already be known, in which case the connection starts
                // here, before our own address is even sent.
                if (opponentAddress != null){
                    startUdpPacketsSenderReceiver();
                }

                XMPPSender.sendPublicAddressMsg(resultOfUdpBindingResponse, videoChatConfig, VideoChatTransferProtocol.UDP);

            }
        }));
        connectionThread.start();
    }

    private void startUdpPacketsSenderReceiver() {
        // Sender and receiver share the DatagramSocket used by the binding request, so outgoing
        // packets leave from the socket whose public address the opponent was sent.
        UdpPacketsSender udpPacketsSender = new UdpPacketsSender(datagramSocket);
        if (!udpPacketsSender.setOpponentIpPort(publicAddressMsg.getIp(), publicAddressMsg.getPort())) {
            connectingClientListener.onConnected(false, null, null);
            return;
        }

        UdpPacketsReceiver udpPacketsReceiver = new UdpPacketsReceiver(connectingClientListener);
        udpPacketsReceiver.setDataSocket(datagramSocket);

        connectingClientListener.onConnected(true, udpPacketsSender, udpPacketsReceiver);
    }
}
