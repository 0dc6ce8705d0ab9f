/*
 * One video call session. acceptCall (the called side) and startVideoChat (the caller) build the
 * media path: first peer to peer over UDP; when that fails, or the opponent says p2p is not
 * possible, through the TURN relay over TCP, the caller binding and connecting to the relay, the
 * called side allocating it. The factory hands it the call's signalling (addresses, relay, p2p).
 * Once connected, frames go out through the path's sender and the opponent's frames reach the
 * listener. finishVideoChat ends the call and tells the opponent, unless the opponent ended it.
 */
package com.quickblox.module.videochat.core;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.module.videochat.core.senders.PacketsSender;
import com.quickblox.module.videochat.core.senders.TcpPacketsSender;
import com.quickblox.module.videochat.core.stun.connectingClients.TcpConnectionClient;
import com.quickblox.module.videochat.core.stun.connectingClients.UDPConnectionClient;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.ConnectionClient;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.objects.VideoChatTransferProtocol;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.PacketsReceiver;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;
import com.quickblox.module.videochat.model.utils.XMPPSender;

import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class QBVideoChat implements OnConnectingClientListener {

    /** Live sessions by their config, for the factory that made the config to route signalling. */
    private static final Map<VideoChatConfig, QBVideoChat> sessions =
            Collections.synchronizedMap(new IdentityHashMap<VideoChatConfig, QBVideoChat>());
    /** Signalling that came before its session was made (e.g. an address right after the accept). */
    private static final Map<VideoChatConfig, List<Message>> earlySignals =
            Collections.synchronizedMap(new IdentityHashMap<VideoChatConfig, List<Message>>());

    /**
     * onState posts here, so the listener's state callback always runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoChatConfig videoChatConfig;
    /**
     * Volatile because the receiver threads read the listener while the application may replace
     * it.
     */
    private volatile OnQBVideoChatListener qbVideoChatListener;

    /**
     * Starts as a UDPConnectionClient and is replaced at most once, by a TcpConnectionClient in
     * useRelay. It is read and written only under this object's monitor.
     */
    private ConnectionClient connectionClient;
    /**
     * isCaller decides whether useRelay starts the TCP client itself. isTcp turns true once the
     * relay is chosen and is never reset, so the switch happens only once.
     */
    private boolean isCaller, isTcp;
    private volatile PacketsSender packetsSender;
    private volatile PacketsReceiver packetsReceiver;
    private volatile boolean isSuspendDataSend, isFinished, isEndedByOpponent;

    /**
     * The session registers itself right away, so signalling the factory routes from now on
     * reaches it even before startVideoChat or acceptCall; signals that came earlier wait in
     * earlySignals.
     */
    public QBVideoChat(VideoChatConfig videoChatConfig, OnQBVideoChatListener qbVideoChatListener) {
        this.videoChatConfig = videoChatConfig;
        this.qbVideoChatListener = qbVideoChatListener;
        sessions.put(videoChatConfig, this);
    }

    static QBVideoChat getVideoChat(VideoChatConfig config) {
        return config == null ? null : sessions.get(config);
    }

    /**
     * The list is made on the first early signal of a config and keeps arrival order, so connect
     * replays the signals in the order they came.
     */
    static void keepEarlySignal(VideoChatConfig config, Message message) {
        List<Message> signals = earlySignals.get(config);
        if (signals == null) {
            signals = new ArrayList<Message>();
            earlySignals.put(config, signals);
        }
        signals.add(message);
    }

    public void setQbVideoChatListener(OnQBVideoChatListener qbVideoChatListener) {
        this.qbVideoChatListener = qbVideoChatListener;
    }

    public VideoChatConfig getVideoChatConfig() {
        return videoChatConfig;
    }

    public synchronized void startVideoChat() {
        // isCaller turns true only when this runs before any connect, and once true it stays true.
        // If acceptCall connected first, a later call here changes nothing, because connect does
        // nothing once a client exists.
        isCaller = isCaller || connectionClient == null;
        connect();
    }

    /**
     * The accept goes out before the path is built. isCaller stays false, so on the relay path
     * this side does not start its TCP client; the relay signals from the opponent drive it
     * instead.
     */
    public synchronized void acceptCall() {
        XMPPSender.sendAcceptCallMsg(videoChatConfig);
        connect();
    }

    /**
     * No path was started for a rejected call, so dropping the session is all the cleanup needed.
     */
    public void rejectCall() {
        XMPPSender.sendRejectCallMsg(videoChatConfig);
        sessions.remove(videoChatConfig);
    }

    public void finishVideoChat() {
        // isFinished under the lock makes a second call return at once, and stopPath under the
        // same lock means a later onConnected sees isFinished and drops its path. The XMPP message
        // and the state post run outside the lock.
        synchronized (this) {
            if (isFinished) {
                return;
            }
            isFinished = true;
            stopPath();
        }
        sessions.remove(videoChatConfig);
        earlySignals.remove(videoChatConfig);
        // The factory calls setEndedByOpponent before finishing, so a call the opponent ended gets
        // no finish message sent back.
        if (!isEndedByOpponent) {
            XMPPSender.sendFinishVideoChatMsg(videoChatConfig);
        }
        videoChatConfig.setConnected(false);
        onState(CallState.ON_CALL_END);
    }

    void setEndedByOpponent() {
        isEndedByOpponent = true;
    }

    /**
     * A frame with no path yet is dropped without notice; the first frame also ends the keep-alive
     * data.
     */
    public void sendVideoData(byte[] data, byte packetNumber) {
        PacketsSender sender = startData();
        if (sender != null) {
            sender.sendVideoData(data, packetNumber);
        }
    }

    public void sendAudioData(byte[] data) {
        PacketsSender sender = startData();
        if (sender != null) {
            sender.sendAudioData(data);
        }
    }

    /** True while the path is up and held by suspend (keep-alive) data, before any frame. */
    public boolean isSuspendDataSend() {
        return isSuspendDataSend;
    }

    /**
     * packetsSender is read once into a local, so a stopPath that nulls it between the check and
     * the send cannot cause a null dereference. The flag is cleared before sendSuspendData(false),
     * so only the first frame turns the keep-alive off.
     */
    private PacketsSender startData() {
        PacketsSender sender = packetsSender;
        if (sender != null && isSuspendDataSend) {
            isSuspendDataSend = false;
            sender.sendSuspendData(false);
        }
        return sender;
    }

    private void connect() {
        // Only the first call builds the UDP client; later start or accept calls, and calls after
        // finish, do nothing. Early signals are replayed after startConnecting, so
        // setOpponentIpPort has a client to reach.
        if (connectionClient == null && !isFinished) {
            connectionClient = new UDPConnectionClient(videoChatConfig, this);
            connectionClient.startConnecting();
            List<Message> signals = earlySignals.remove(videoChatConfig);
            if (signals != null) {
                for (Message message : signals) {
                    processSignal(message);
                }
            }
        }
    }

    /** The signalling of this call that the factory routes here by session id. */
    synchronized void processSignal(Message message) {
        // Signals that arrive after finishVideoChat are ignored.
        if (isFinished) {
            return;
        }
        switch (message.getType()) {
            case qbvideochat_sendPublicAddress:
                if (VideoChatUtils.getTransferProtocol(message) == VideoChatTransferProtocol.UDP) {
                    // A UDP address applies only while the call is still on UDP; after the switch
                    // to the relay it is dropped.
                    if (!isTcp && connectionClient != null) {
                        ((UDPConnectionClient) connectionClient).setOpponentIpPort(
                                VideoChatUtils.parseToPublicAddressMsg(message.getBody()));
                    }
                } else {
                    // A TCP address means the opponent is already on the relay. This side switches
                    // without telling the opponent, then permits the XOR address, which is the
                    // third comma-separated field of the body.
                    useRelay(false);
                    ((TcpConnectionClient) connectionClient).createPermissionForOpponentXorAddress(
                            VideoChatUtils.fromHexToByteArray(message.getBody().split(",")[2]));
                }
                break;
            case qbvideochat_sendTURNRelayAddress:
                // The relay's ip and port are parsed from the body; after the switch the TCP
                // client connects to it.
                useRelay(false);
                ((TcpConnectionClient) connectionClient).connectToRelay(
                        VideoChatUtils.getRelayIp(message.getBody()), VideoChatUtils.getRelayPort(message.getBody()));
                break;
            case qbvideochat_p2pIsNotPossible:
                // The opponent sent this itself, so useRelay(false) answers with nothing, and the
                // two sides do not echo the message back and forth.
                useRelay(false);
                break;
            default:
                break;
        }
    }

    /** Leaves the UDP path for the TURN relay (once), telling the opponent if it didn't tell us. */
    private void useRelay(boolean tellOpponent) {
        // The isTcp check makes this run once. stopPath stops the UDP client, sender and receiver
        // before the TCP client replaces them. On the called side the new client is not started
        // here; processSignal drives it through connectToRelay or
        // createPermissionForOpponentXorAddress.
        if (isTcp) {
            return;
        }
        isTcp = true;
        if (tellOpponent) {
            XMPPSender.sendP2pIsNotPossibleMsg(videoChatConfig);
        }
        stopPath();
        connectionClient = new TcpConnectionClient(videoChatConfig, this, qbVideoChatListener);
        if (isCaller) {
            connectionClient.startConnecting();
        }
    }

    /**
     * Nulling the sender and the receiver lets onConnected accept the new path after a switch,
     * since it rejects any path while packetsSender is set.
     */
    private void stopPath() {
        if (connectionClient != null) {
            connectionClient.stopConnecting();
        }
        if (packetsSender != null) {
            packetsSender.stopSendingData();
            packetsSender = null;
        }
        if (packetsReceiver != null) {
            packetsReceiver.stopReceiver();
            packetsReceiver = null;
        }
    }

    @Override
    public synchronized void onConnected(boolean isConnected, PacketsSender sender, PacketsReceiver receiver) {
        Debugger.logConnection("session " + videoChatConfig.getSessionId() + " connected: " + isConnected + " tcp: " + isTcp);
        // A failure, including the receiver's sendErrorTask when nothing arrived, moves a live UDP
        // call to the relay and tells the opponent. A failure on TCP or after finish changes
        // nothing.
        if (!isConnected) {
            if (!isFinished && !isTcp) {
                useRelay(true);
            }
            return;
        }
        // A success is dropped after finish, when a path is already installed, or when its kind
        // does not match the current path. For example, a late UDP success after the switch has
        // isTcp true and a sender that is not a TcpPacketsSender.
        if (isFinished || packetsSender != null || isTcp != sender instanceof TcpPacketsSender) {
            sender.stopSendingData();
            if (packetsSender == null || isFinished) {
                receiver.stopReceiver();   // a second UDP start shares the live socket: keep it
            }
            return;
        }
        // The path starts in suspend mode, sending keep-alive data until startData sees the first
        // frame; then the config is marked connected and ON_CONNECTED is posted.
        packetsSender = sender;
        packetsReceiver = receiver;
        isSuspendDataSend = true;
        receiver.startReceiver();
        videoChatConfig.setConnected(true);
        onState(CallState.ON_CONNECTED);
    }

    @Override
    public void onAudioDataReceive(byte[] audioData) {
        // The listener is read once into a local, so a concurrent setQbVideoChatListener(null)
        // cannot null it between the check and the call.
        OnQBVideoChatListener listener = qbVideoChatListener;
        if (listener != null) {
            listener.onOpponentAudioDataReceive(audioData);
        }
    }

    @Override
    public void onVideoDataReceive(byte[] videoData) {
        OnQBVideoChatListener listener = qbVideoChatListener;
        if (listener != null) {
            listener.onOpponentVideoDataReceive(videoData);
        }
    }

    private void onState(final CallState state) {
        // The listener is read when the runnable runs, not when it is posted, so a listener set in
        // between receives the state.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnQBVideoChatListener listener = qbVideoChatListener;
                if (listener != null) {
                    listener.runOnVideoChatStateChangeUI(state, videoChatConfig);
                }
            }
        });
    }
}
