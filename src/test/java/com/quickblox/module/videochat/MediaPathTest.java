/*
 * Tests the video-chat media transport against a local TURN server and XMPP server. It covers STUN
 * binding over UDP and TCP, TURN allocation, permission and ConnectionBind, the TCP sender's
 * framing and keep-alives, and whole calls over UDP and through the relay, with XMPP carrying the
 * address exchange. A Peer records what a connecting client reports and keeps the sender and
 * receiver it hands over. Tests that change the static VideoChatConstants.SERVER_IP restore it in
 * finally. Relay setups are retried up to RELAY_ATTEMPTS times.
 */
package com.quickblox.module.videochat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quickblox.module.chat.QBChatWrapper;
import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.chat.listeners.SessionListener;
import com.quickblox.module.chat.utils.QBChatUtils;
import com.quickblox.module.chat.xmpp.XMPPWrapper;
import com.quickblox.module.videochat.core.receivers.TcpPacketsReceiver;
import com.quickblox.module.videochat.core.senders.PacketsSender;
import com.quickblox.module.videochat.core.senders.TcpPacketsSender;
import com.quickblox.module.videochat.core.stun.connectingClients.TcpConnectionClient;
import com.quickblox.module.videochat.core.stun.connectingClients.UDPConnectionClient;
import com.quickblox.module.videochat.core.stun.requests.TcpAllocationCreatePermissionRequest;
import com.quickblox.module.videochat.core.stun.requests.TcpBindingRequestRunnable;
import com.quickblox.module.videochat.core.stun.requests.TcpConnectionAttemptConnectToTurnBindRequests;
import com.quickblox.module.videochat.core.stun.requests.UdpBindingRequestRunnable;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnAllocationCreatePermissionRequestsListener;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnBindingRequestListener;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnConnectionAttemptBindRequestsListener;
import com.quickblox.module.videochat.core.stun.requests.listeners.OnUdpBindingRequestListener;
import com.quickblox.module.videochat.model.definition.VideoChatConstants;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.objects.VideoChatTransferProtocol;
import com.quickblox.module.videochat.model.utils.PacketsReceiver;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Media paths against coturn on 127.0.0.1:3478 and prosody (build/servers.sh start). */
@RunWith(RobolectricTestRunner.class)
public class MediaPathTest {

    /**
     * User ids of the caller and the opponent; call(id) builds a config naming one of them as
     * opponent.
     */
    static final int A = 123, B = 789;

    /** What a peer's connecting client reports. */
    static class Peer implements OnConnectingClientListener {
        /**
         * One entry per onConnected call. Tests that wait for the first entry and later check for
         * size 1 detect a second, later report.
         */
        final List<Boolean> connected = new CopyOnWriteArrayList<Boolean>();
        final List<byte[]> audio = new CopyOnWriteArrayList<byte[]>(), video = new CopyOnWriteArrayList<byte[]>();
        /**
         * volatile because onConnected may set these from another thread while the test thread
         * reads them.
         */
        volatile PacketsSender sender;
        volatile PacketsReceiver receiver;
        public void onConnected(boolean ok, PacketsSender s, PacketsReceiver r) {
            connected.add(ok);
            // Sender and receiver are kept only on success; after a failure they stay null.
            if (ok) { sender = s; receiver = r; }
        }
        public void onAudioDataReceive(byte[] data) { audio.add(data); }
        public void onVideoDataReceive(byte[] data) { video.add(data); }
    }

    /** The other peer's XMPP session, listening for one call-signalling type. */
    private final XMPPWrapper bob = new XMPPWrapper();

    @After
    public void tearDown() {
        // The singleton serves every test in the JVM, so it is disconnected after each test to let
        // the next one log in again.
        QBChatWrapper.getInstance().disconnect();
        bob.disconnect();
    }

    static void await(Callable<Boolean> done) throws Exception {
        // The same bounded loop as in the chat tests: up to 200 rounds of idling the main looper
        // and sleeping 50 ms, then a final assertion.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Waits until the list has an element and returns the first one. If the wait runs out, await
     * fails the test.
     */
    static <T> T awaitFirst(final List<T> list) throws Exception {
        await(new Callable<Boolean>() { public Boolean call() { return !list.isEmpty(); } });
        return list.get(0);
    }

    static void login(XMPPWrapper w, int userId) throws Exception {
        final List<String> events = new CopyOnWriteArrayList<String>();
        // Every account uses the password "pass", and the first event must be a success.
        w.connect(QBChatUtils.getChatLoginShort(userId), "pass", new SessionListener() {
            public void onLoginSuccess() { events.add("ok"); }
            public void onLoginError() { events.add("error"); }
            public void onDisconnect() { }
            public void onDisconnectOnError(Exception e) { }
        });
        assertEquals("ok", awaitFirst(events));
    }

    /** Collects the messages of one type that reach a session. */
    static List<Message> listen(XMPPWrapper w, final Message.Type type) {
        final List<Message> got = new CopyOnWriteArrayList<Message>();
        // Adds one more listener to the session's chat. Messages of other types are refused by
        // accept.
        w.registerChat().addChatMessageListener(new ChatMessageListener() {
            public boolean accept(Message.Type t) { return t == type; }
            public void processMessage(Message m) { got.add(m); }
        });
        return got;
    }

    static VideoChatConfig call(int opponent) {
        VideoChatConfig config = new VideoChatConfig();
        config.setOpponentId(opponent);
        // Every call in these tests uses the same session id.
        config.setSessionId("42");
        return config;
    }

    static byte[] frame(int length) {
        byte[] data = new byte[length];
        // Seeding with the length makes frames of the same length identical, so runs repeat.
        Random random = new Random(length);
        for (int i = 0; i < length; i++) {
            data[i] = (byte) random.nextInt(255);   // no 0xFF: the TCP framing cuts at 8 of them
        }
        return data;
    }

    /** Audio, a short and a long (on UDP: several datagrams) video frame from one peer reach the other whole. */
    static void framesArrive(Peer from, Peer to, int longLength) throws Exception {
        // 320 bytes of audio, a 4000-byte video frame, and a long frame whose size the caller
        // picks for the transport.
        byte[] audio = frame(320), shortVideo = frame(4000), longVideo = frame(longLength);
        from.sender.sendAudioData(audio);
        from.sender.sendVideoData(shortVideo, (byte) 1);
        // Pauses before the long frame so the short one is sent ahead of it; the checks below
        // expect them in that order.
        Thread.sleep(100);
        from.sender.sendVideoData(longVideo, (byte) 2);
        assertArrayEquals(audio, awaitFirst(to.audio));
        await(new Callable<Boolean>() { public Boolean call() { return to.video.size() >= 2; } });
        assertArrayEquals(shortVideo, to.video.get(0));
        assertArrayEquals(longVideo, to.video.get(1));
        // Exactly one audio frame arrived, so nothing was duplicated.
        assertEquals(1, to.audio.size());
    }

    /** The pieces a TCP sender wrote, cut at its 0xFF separators (frames made by frame() hold none). */
    static List<byte[]> written(ByteArrayOutputStream wire) {
        List<byte[]> pieces = new ArrayList<byte[]>();
        byte[] bytes = wire.toByteArray();
        // Runs one index past the end so the last piece, which has no trailing separator, is also
        // collected. Empty stretches between adjacent separators are dropped. Example: bytes 01 FF
        // FF 02 give the pieces [01] and [02].
        for (int start = 0, i = 0; i <= bytes.length; i++) {
            if (i == bytes.length || bytes[i] == (byte) 0xFF) {
                if (i > start) pieces.add(Arrays.copyOfRange(bytes, start, i));
                start = i + 1;
            }
        }
        return pieces;
    }

    static int keepAlives(ByteArrayOutputStream wire) {
        int n = 0;
        // Counts two-byte pieces starting with 0xB3, the shape this test takes for a keep-alive.
        for (byte[] piece : written(wire)) if (piece.length == 2 && piece[0] == (byte) 0xB3) n++;
        return n;
    }

    @Test
    public void tcpSenderWritesFramesInTheirOrder() throws Exception {
        final ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // Each write sleeps 2 ms before passing the bytes on.
        OutputStream socket = new FilterOutputStream(wire) {   // takes a moment per write, as a socket may
            public void write(byte[] b, int off, int len) throws IOException {
                try { Thread.sleep(2); } catch (InterruptedException e) { }
                wire.write(b, off, len);
            }
        };
        TcpPacketsSender sender = new TcpPacketsSender(new DataOutputStream(socket));
        // Forty frames, of lengths 1000 to 1039 and video types 0 to 39, are queued back to back.
        for (int i = 0; i < 40; i++) sender.sendVideoData(frame(1000 + i), (byte) i);
        // Keep-alives may be interleaved with the frames, so they are subtracted before comparing
        // with 40.
        await(new Callable<Boolean>() { public Boolean call() { return written(wire).size() - keepAlives(wire) == 40; } });
        int i = 0;
        for (byte[] piece : written(wire)) {
            // Two-byte pieces are keep-alives and are skipped. The other pieces must grow by one
            // byte each in turn, which shows the order held: frame i is 1000 + i bytes plus 4.
            if (piece.length != 2) assertEquals(1000 + i++ + 4, piece.length);   // the frame and its video type
        }
        // Stops the sender's background writing so it does not outlive the test.
        sender.stopSendingData();
    }

    @Test
    public void tcpSenderKeepsAliveAgainWhenSuspendIsTurnedBackOn() throws Exception {
        final ByteArrayOutputStream wire = new ByteArrayOutputStream();
        TcpPacketsSender sender = new TcpPacketsSender(new DataOutputStream(wire));
        // Suspend is turned off first, and after 600 ms the keep-alive count is taken as a
        // baseline. Turning suspend back on must make the count grow.
        sender.sendSuspendData(false);
        Thread.sleep(600);
        final int before = keepAlives(wire);
        sender.sendSuspendData(true);
        await(new Callable<Boolean>() { public Boolean call() { return keepAlives(wire) > before; } });
        sender.stopSendingData();
    }

    @Test
    public void tcpReceiverEndsWhenTheOtherSideCloses() throws Exception {
        // Listens on an ephemeral loopback port with a backlog of 1.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket socket = new Socket("127.0.0.1", server.getLocalPort());
        // The accepted side is closed at once, so the receiver's first read meets end of stream.
        server.accept().close();
        TcpPacketsReceiver receiver = new TcpPacketsReceiver(new Peer());
        receiver.setDataSocket(socket, new DataInputStream(socket.getInputStream()));
        receiver.startReceiver();
        // The receiver's thread is private, so it is reached by reflection and joined for up to 5
        // s. It must have finished by then.
        Field field = TcpPacketsReceiver.class.getDeclaredField("tcpAudioVideoReceiverThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(receiver);
        thread.join(5000);
        assertFalse(thread.isAlive());
        socket.close();
        server.close();
    }

    @Test
    public void bindingOverUdpAndTcpReportsTheMappedAddress() throws Exception {
        final List<String> udp = new CopyOnWriteArrayList<String>(), tcp = new CopyOnWriteArrayList<String>();
        final List<DatagramSocket> sockets = new CopyOnWriteArrayList<DatagramSocket>();
        // Both binding requests run on their own threads against the server at the default
        // SERVER_IP.
        new Thread(new UdpBindingRequestRunnable(new OnUdpBindingRequestListener() {
            public void onComplete(DatagramSocket socket, String addresses) { sockets.add(socket); udp.add(addresses); }
        })).start();
        new Thread(new TcpBindingRequestRunnable(new OnBindingRequestListener() {
            public void onComplete(String addresses, InetAddress server, int port) { tcp.add(addresses); }
        })).start();
        // The UDP result begins with the loopback address and the local port of the socket handed
        // to the listener, followed by a comma.
        assertTrue(awaitFirst(udp).startsWith("127.0.0.1:" + awaitFirst(sockets).getLocalPort() + ","));
        // the XOR-MAPPED-ADDRESS value: family 1, port ^ 0x2112, 127.0.0.1 ^ 0x2112A442
        assertTrue(awaitFirst(tcp), awaitFirst(tcp).matches("/203.0.113.10:348,/203.0.113.10:348,0001[0-9A-F]{4}5E12A443"));
        // The UDP socket handed to the listener stays open until the test closes it here.
        sockets.get(0).close();
    }

    @Test
    public void tcpBindingWithNoServerAnsweringEnds() throws Exception {
        VideoChatConstants.SERVER_IP = "127.0.0.2";   // loopback, nothing listens there
        try {
            final List<String> address = new CopyOnWriteArrayList<String>();
            Thread binding = new Thread(new TcpBindingRequestRunnable(new OnBindingRequestListener() {
                public void onComplete(String addresses, InetAddress server, int port) { address.add(addresses); }
            }));
            binding.start();
            // The binding thread must finish within 5 s and call onComplete exactly once.
            binding.join(5000);
            assertFalse(binding.isAlive());
            assertEquals(1, address.size());
            assertNull(address.get(0));   // no address, rather than a made-up one
            Peer peer = new Peer();
            // A TCP client started against the same unreachable server must report a failed
            // connection.
            new TcpConnectionClient(call(B), peer, null).startConnecting();
            assertFalse(awaitFirst(peer.connected));
        } finally {
            VideoChatConstants.SERVER_IP = "127.0.0.1";
        }
    }

    @Test
    public void tcpBindingWithAServerThatClosesTheConnectionEnds() throws Exception {
        VideoChatConstants.SERVER_IP = "127.0.0.2";
        // Listens on the server port 3478 of the unused loopback address, so the binding connects
        // and is then closed.
        ServerSocket closing = new ServerSocket(3478, 1, InetAddress.getByName("127.0.0.2"));
        try {
            final List<String> address = new CopyOnWriteArrayList<String>();
            Thread binding = new Thread(new TcpBindingRequestRunnable(new OnBindingRequestListener() {
                public void onComplete(String addresses, InetAddress server, int port) { address.add(addresses); }
            }));
            binding.start();
            // accept blocks until the binding thread connects, so the close comes after the
            // request has started.
            closing.accept().close();
            binding.join(5000);
            assertFalse(binding.isAlive());
            assertEquals(1, address.size());
            assertNull(address.get(0));
        } finally {
            closing.close();
            VideoChatConstants.SERVER_IP = "127.0.0.1";
        }
    }

    @Test
    public void turnAllocationWithNoServerAnsweringIsReportedAsFailure() throws Exception {
        // The caller's session is logged in so that any relay-address message it sent would be
        // seen here.
        login(QBChatWrapper.getInstance(), A);
        List<Message> relayAddress = listen(QBChatWrapper.getInstance(), Message.Type.qbvideochat_sendTURNRelayAddress);
        VideoChatConstants.SERVER_IP = "127.0.0.2";
        try {
            Peer peer = new Peer();
            // Runs the permission step directly with an 8-byte address while nothing answers at
            // SERVER_IP; it must fail.
            new TcpConnectionClient(call(A), peer, null).createPermissionForOpponentXorAddress(new byte[8]);
            assertFalse(awaitFirst(peer.connected));
            // Waits a second and idles the main looper, so a message, had one been sent, would be
            // delivered before the check.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(relayAddress.isEmpty());   // the opponent is sent no relay address
        } finally {
            VideoChatConstants.SERVER_IP = "127.0.0.1";
        }
    }

    /** A control connection that closes, and a ConnectionAttempt whose ConnectionBind coturn refuses, bind nothing. */
    @Test
    public void failedConnectionBindIsReportedAsFailure() throws Exception {
        // A plain loopback listener with a backlog of 2 plays the TURN server for both passes.
        ServerSocket turn = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
        try {
            // In the first pass the served side closes the connection. In the second it writes one
            // STUN message.
            for (boolean closes : new boolean[]{true, false}) {
                Socket control = new Socket("127.0.0.1", turn.getLocalPort());
                Socket served = turn.accept();
                if (closes) {
                    served.close();
                } else {   // a ConnectionAttempt indication with a CONNECTION-ID coturn never gave
                    // 2+2+4+12 header bytes (type 0x001C, length 8, magic cookie, zero transaction
                    // id) and 2+2+4 attribute bytes (type 0x002A, length 4, value 12345) make 28.
                    served.getOutputStream().write(ByteBuffer.allocate(28).putShort((short) 0x001C).putShort((short) 8)
                            .putInt(0x2112A442).put(new byte[12]).putShort((short) 0x002A).putShort((short) 4).putInt(12345).array());
                }
                final List<Socket> bound = new CopyOnWriteArrayList<Socket>();
                new Thread(new TcpConnectionAttemptConnectToTurnBindRequests(control, new OnConnectionAttemptBindRequestsListener() {
                    public void onComplete(Socket socket, DataOutputStream out, DataInputStream in) { bound.add(socket); }
                })).start();
                // Either way, the listener must be called with a null socket.
                assertNull(awaitFirst(bound));
                control.close();
                served.close();
            }
        } finally {
            turn.close();
        }
    }

    @Test
    public void udpBindingWithNoServerAnsweringIsReportedAsFailure() throws Exception {
        VideoChatConstants.SERVER_IP = "127.0.0.2";
        try {
            Peer peer = new Peer();
            new UDPConnectionClient(call(B), peer).startConnecting();
            assertFalse(awaitFirst(peer.connected));
        } finally {
            VideoChatConstants.SERVER_IP = "127.0.0.1";
        }
    }

    @Test
    public void udpPathToAnOpponentWhoseAddressDoesNotResolveIsReportedAsFailure() throws Exception {
        Peer peer = new Peer();
        UDPConnectionClient client = new UDPConnectionClient(call(B), peer);
        client.setOpponentIpPort(VideoChatUtils.parseToPublicAddressMsg("no-such-host.invalid:4000,no-such-host.invalid:4000,0001cb03 714e44b4"));
        client.startConnecting();
        assertFalse(awaitFirst(peer.connected));
    }

    @Test
    public void turnAllocatesPermitsAndBindsTheOpponentsConnection() throws Exception {
        // Each failed try raises attempt by one; a sixth failure fails the assertion and ends the
        // test.
        for (int attempt = 1; !relayedOnce(); attempt++) {
            assertTrue("the relayed connection never held", attempt < RELAY_ATTEMPTS);
        }
    }

    /**
     * When more than one coturn serves the port (SO_REUSEPORT, e.g. one left over from another run),
     * a ConnectionBind can reach the process without the allocation and is reset; so the relay
     * tests try the setup again a few times.
     */
    static final int RELAY_ATTEMPTS = 6;

    /**
     * One full relay setup. Binding gives the XOR address. Allocation with permission gives a
     * relay address and a control socket. ConnectionBind then yields a data stream, which a peer
     * writing to the relay address must reach. Returns false when the read is reset, and true when
     * the 23 bytes arrive intact.
     */
    private boolean relayedOnce() throws Exception {
        final List<String> address = new CopyOnWriteArrayList<String>(), relay = new CopyOnWriteArrayList<String>();
        final List<Socket> control = new CopyOnWriteArrayList<Socket>();
        final List<DataInputStream> data = new CopyOnWriteArrayList<DataInputStream>();
        new Thread(new TcpBindingRequestRunnable(new OnBindingRequestListener() {
            public void onComplete(String addresses, InetAddress server, int port) { address.add(addresses); }
        })).start();
        // The third comma-separated field of the binding answer is the hex XOR-mapped address,
        // turned into bytes for the permission.
        byte[] xor = VideoChatUtils.fromHexToByteArray(awaitFirst(address).split(",")[2]);
        new Thread(new TcpAllocationCreatePermissionRequest(xor, new OnAllocationCreatePermissionRequestsListener() {
            public void onComplete(Socket socket, String relayIpPort) { control.add(socket); relay.add(relayIpPort); }
        })).start();
        assertTrue(awaitFirst(relay).matches("127\\.0\\.0\\.1:\\d+"));
        new Thread(new TcpConnectionAttemptConnectToTurnBindRequests(awaitFirst(control), new OnConnectionAttemptBindRequestsListener() {
            public void onComplete(Socket socket, DataOutputStream out, DataInputStream in) { data.add(in); }
        })).start();
        // The peer connects to the relay address only after the bind thread has started listening
        // on the control socket for a ConnectionAttempt.
        Socket peer = new Socket(VideoChatUtils.getRelayIp(relay.get(0)), VideoChatUtils.getRelayPort(relay.get(0)));
        DataInputStream in = awaitFirst(data);
        peer.getOutputStream().write("hello through the relay".getBytes("UTF-8"));
        // 23 is the UTF-8 length of the message written above.
        byte[] got = new byte[23];
        try {
            in.readFully(got);
        } catch (java.io.IOException reset) {
            return false;
        } finally {
            peer.close();
            control.get(0).close();
        }
        assertEquals("hello through the relay", new String(got, "UTF-8"));
        return true;
    }

    @Test
    public void udpClientsConnectOverXmppAndCarryFrames() throws Exception {
        login(QBChatWrapper.getInstance(), A);
        login(bob, B);
        // Both sessions listen for public-address messages, through which each side learns the
        // other's address.
        List<Message> toAlice = listen(QBChatWrapper.getInstance(), Message.Type.qbvideochat_sendPublicAddress);
        List<Message> toBob = listen(bob, Message.Type.qbvideochat_sendPublicAddress);
        Peer alice = new Peer(), bobPeer = new Peer();
        UDPConnectionClient aliceClient = new UDPConnectionClient(call(B), alice);
        aliceClient.startConnecting();
        // Once alice's binding completes, her client sends her public address over XMPP, and bob
        // receives it.
        Message bobGot = awaitFirst(toBob);
        assertEquals(VideoChatTransferProtocol.UDP, VideoChatUtils.getTransferProtocol(bobGot));
        // bob knows alice's address before his own binding; alice learns bob's after hers
        UDPConnectionClient bobClient = new UDPConnectionClient(call(A), bobPeer);
        bobClient.setOpponentIpPort(VideoChatUtils.parseToPublicAddressMsg(bobGot.getBody()));
        bobClient.startConnecting();
        // one JVM holds one QBChatWrapper, so bob's address goes out through the same session
        aliceClient.setOpponentIpPort(VideoChatUtils.parseToPublicAddressMsg(awaitFirst(toAlice).getBody()));
        // Both sides must report success before the receivers start and frames are sent.
        assertTrue(awaitFirst(alice.connected) && awaitFirst(bobPeer.connected));
        alice.receiver.startReceiver();
        bobPeer.receiver.startReceiver();
        // Long frames of 120000 bytes, which span several datagrams on UDP, go in each direction.
        framesArrive(alice, bobPeer, 120000);
        framesArrive(bobPeer, alice, 120000);
        alice.sender.stopSendingData();
        bobPeer.sender.stopSendingData();
        alice.receiver.stopReceiver();
        bobPeer.receiver.stopReceiver();
    }

    @Test
    public void tcpClientsConnectThroughTheRelayAndCarryFrames() throws Exception {
        login(QBChatWrapper.getInstance(), A);
        login(bob, B);
        // The caller listens for the relay address and bob for the public address; tcpPathOnce
        // clears both lists before each try.
        List<Message> relayAddress = listen(QBChatWrapper.getInstance(), Message.Type.qbvideochat_sendTURNRelayAddress);
        List<Message> publicAddress = listen(bob, Message.Type.qbvideochat_sendPublicAddress);
        for (int attempt = 1; !tcpPathOnce(relayAddress, publicAddress); attempt++) {
            assertTrue("the relayed path never held", attempt < RELAY_ATTEMPTS);
        }
    }

    /**
     * One TCP call setup. Alice binds and sends her public address. Bob creates a permission for
     * her XOR address and sends his relay address back. Alice connects to that relay. Returns
     * whether both peers stayed connected through six seconds of main-looper time, and only then
     * checks frames in both directions.
     */
    private boolean tcpPathOnce(List<Message> relayAddress, List<Message> publicAddress) throws Exception {
        relayAddress.clear();
        publicAddress.clear();
        Peer alice = new Peer(), bobPeer = new Peer();
        TcpConnectionClient aliceClient = new TcpConnectionClient(call(B), alice, null);
        aliceClient.startConnecting();
        Message bobGot = awaitFirst(publicAddress);
        assertEquals(VideoChatTransferProtocol.TCP, VideoChatUtils.getTransferProtocol(bobGot));
        TcpConnectionClient bobClient = new TcpConnectionClient(call(A), bobPeer, null);
        bobClient.createPermissionForOpponentXorAddress(VideoChatUtils.fromHexToByteArray(bobGot.getBody().split(",")[2]));
        String relay = awaitFirst(relayAddress).getBody();
        // Alice connects to bob's relay, using the ip and port split out of the message body.
        aliceClient.connectToRelay(VideoChatUtils.getRelayIp(relay), VideoChatUtils.getRelayPort(relay));
        assertTrue(awaitFirst(alice.connected) && awaitFirst(bobPeer.connected));
        // keep-alives flow while nothing else is sent, so the no-data report stays away
        alice.receiver.startReceiver();
        bobPeer.receiver.startReceiver();
        Thread.sleep(600);
        // Advances the Robolectric main-looper clock by 6 s, running any delayed task that falls
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A second onConnected entry on either side means the link was reported again, so the
        // attempt counts as failed.
        boolean held = alice.connected.size() == 1 && bobPeer.connected.size() == 1;
        if (held) {
            framesArrive(alice, bobPeer, 9000);   // the receiver reads 4000 bytes at a time
            framesArrive(bobPeer, alice, 9000);
        }
        alice.sender.stopSendingData();
        bobPeer.sender.stopSendingData();
        alice.receiver.stopReceiver();
        bobPeer.receiver.stopReceiver();
        // Both clients are stopped whether or not the path held, so a retry does not run alongside
        // this attempt's clients.
        aliceClient.stopConnecting();
        bobClient.stopConnecting();
        return held;
    }
}
