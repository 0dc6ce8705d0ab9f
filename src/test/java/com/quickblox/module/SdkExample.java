package com.quickblox.module;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quickblox.module.chat.QBChatWrapper;
import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.chat.listeners.SessionListener;
import com.quickblox.module.chat.utils.QBChatUtils;
import com.quickblox.module.chat.xmpp.XMPPWrapper;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.videochat.core.service.QBVideoChatService;
import com.quickblox.module.videochat.core.service.ServiceInteractor;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.CallType;
import com.quickblox.module.videochat.core.senders.PacketsSender;
import com.quickblox.module.videochat.core.stun.connectingClients.UDPConnectionClient;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.PacketsReceiver;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Example of the SDK part against the loopback servers (bash build/servers.sh start): users 123 and
 * 789 log in to prosody and 123 sends 789 a message; then both find their address with a STUN
 * Binding on coturn, exchange it over XMPP and send media frames peer to peer over UDP; last, 123
 * makes a short video call to 789 through QBVideoChatService. The SDK uses android classes (Handler,
 * Looper, Service), so main() runs the example inside Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    public static void main(String[] args) {
        System.setProperty("java.naming.provider.url", "dns://127.0.0.1");
        System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
        org.junit.runner.Result result = JUnitCore.runClasses(SdkExample.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "example done" : "example failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Waits up to 10 s, running the main looper (chat listeners are called on it). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!done.call()) throw new IllegalStateException("timed out");
    }

    static <T> T first(final List<T> list) throws Exception {
        waitFor(new Callable<Boolean>() { public Boolean call() { return !list.isEmpty(); } });
        return list.get(0);
    }

    static void login(XMPPWrapper wrapper, int userId) throws Exception {
        final List<Boolean> done = new CopyOnWriteArrayList<Boolean>();
        wrapper.connect(QBChatUtils.getChatLoginShort(userId), "pass", new SessionListener() {
            public void onLoginSuccess() { done.add(true); }
            public void onLoginError() { done.add(false); }
            public void onDisconnect() { }
            public void onDisconnectOnError(Exception e) { }
        });
        if (!first(done)) throw new IllegalStateException("login failed");
        System.out.println("logged in as " + QBChatUtils.getChatLoginFull(userId));
    }

    static List<Message> listen(XMPPWrapper wrapper, final Message.Type type) {
        final List<Message> got = new CopyOnWriteArrayList<Message>();
        wrapper.registerChat().addChatMessageListener(new ChatMessageListener() {
            public boolean accept(Message.Type t) { return t == type; }
            public void processMessage(Message message) { got.add(message); }
        });
        return got;
    }

    /** One side of the media path: prints what it receives. */
    static class Peer implements OnConnectingClientListener {
        final String name;
        final List<PacketsSender> senders = new CopyOnWriteArrayList<PacketsSender>();
        final List<PacketsReceiver> receivers = new CopyOnWriteArrayList<PacketsReceiver>();
        final List<String> got = new CopyOnWriteArrayList<String>();
        Peer(String name) { this.name = name; }
        public void onConnected(boolean ok, PacketsSender sender, PacketsReceiver receiver) {
            System.out.println(name + " media path connected: " + ok);
            if (ok) { senders.add(sender); receivers.add(receiver); }
        }
        public void onAudioDataReceive(byte[] data) { got.add("audio " + data.length + " bytes"); }
        public void onVideoDataReceive(byte[] data) { got.add("video " + data.length + " bytes"); }
    }

    static VideoChatConfig callWith(int opponentId) {
        VideoChatConfig config = new VideoChatConfig();
        config.setOpponentId(opponentId);
        config.setSessionId(VideoChatUtils.generateSessionId());
        return config;
    }

    @Test
    public void run() throws Exception {
        // 1. chat: two users, one message
        QBChatWrapper alice = QBChatWrapper.getInstance();   // the session call signalling goes through
        XMPPWrapper bob = new XMPPWrapper();
        login(alice, 123);
        login(bob, 789);
        List<Message> chat = listen(bob, Message.Type.chat);
        alice.registerChat().sendMessage(789, "Hello from 123");
        Message message = first(chat);
        System.out.println("789 got from " + message.getFrom() + ": " + message.getBody());

        // 2. media path over UDP: STUN Binding on coturn, addresses over XMPP (XMPPSender), then frames
        List<Message> toAlice = listen(alice, Message.Type.qbvideochat_sendPublicAddress);
        List<Message> toBob = listen(bob, Message.Type.qbvideochat_sendPublicAddress);
        final Peer alicePeer = new Peer("123"), bobPeer = new Peer("789");
        UDPConnectionClient aliceClient = new UDPConnectionClient(callWith(789), alicePeer);
        UDPConnectionClient bobClient = new UDPConnectionClient(callWith(123), bobPeer);
        aliceClient.startConnecting();
        bobClient.startConnecting();   // in one JVM, its address also goes out through 123's session
        String bobsAddress = first(toAlice).getBody(), alicesAddress = first(toBob).getBody();
        System.out.println("789 got 123's address " + alicesAddress + ", 123 got 789's " + bobsAddress);
        bobClient.setOpponentIpPort(VideoChatUtils.parseToPublicAddressMsg(alicesAddress));
        aliceClient.setOpponentIpPort(VideoChatUtils.parseToPublicAddressMsg(bobsAddress));
        first(bobPeer.receivers).startReceiver();
        PacketsSender sender = first(alicePeer.senders);
        sender.sendAudioData(new byte[320]);
        sender.sendVideoData(new byte[80000], (byte) 1);   // longer than one datagram
        waitFor(new Callable<Boolean>() { public Boolean call() { return bobPeer.got.size() == 2; } });
        System.out.println("789 received " + bobPeer.got);

        sender.stopSendingData();
        first(bobPeer.senders).stopSendingData();
        bobPeer.receivers.get(0).stopReceiver();
        alice.disconnect();
        bob.disconnect();
        waitFor(new Callable<Boolean>() { public Boolean call() { return !QBChatWrapper.getInstance().isConnected(); } });

        // 3. a short video call: each user runs a QBVideoChatService, which logs in and signals over
        //    XMPP and builds the media path; 123 calls, 789 answers, a frame goes across, 123 hangs up
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {   // a microphone paced like a real one
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try { Thread.sleep(40); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                return size;
            }
        });
        CallSide caller = new CallSide(123), callee = new CallSide(789);
        VideoChatConfig call = caller.service.callUser(new QBUser(789), CallType.VIDEO_AUDIO, null);
        VideoChatConfig incoming = callee.await(CallState.ON_CALLING);
        System.out.println("789 is called by " + incoming.getOpponentId() + ", session " + incoming.getSessionId());
        callee.service.acceptCall(incoming);
        callee.service.startVideoChat(incoming);   // starts 789's microphone
        caller.await(CallState.ON_ACCEPT_BY_USER);
        caller.service.startVideoChat(call);
        caller.await(CallState.ON_CONNECTED);
        callee.await(CallState.ON_CONNECTED);
        // what a CameraView hands to the listener goes to the service as an intent (Robolectric
        // records it; it is delivered here as Android would)
        ServiceInteractor.INSTANCE.sendVideoData(RuntimeEnvironment.getApplication(), new byte[3000], (byte) 1);
        caller.controller.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);
        System.out.println("789 received a video frame of " + first(callee.video).length + " bytes");
        caller.service.finishVideoChat(call.getSessionId());
        callee.await(CallState.ON_CALL_END);
        System.out.println("call ended on both sides");
        // one process holds both users here: 789's connection (the service's own) is closed too
        Object factory = field(callee.service, "videoChatFactory");
        ((XMPPWrapper) field(factory, "chat")).disconnect();
        QBChatWrapper.getInstance().disconnect();
        ShadowAudioRecord.clearSource();
    }

    /** One user of the call: its service, logged in, and what its listener hears. */
    static class CallSide implements OnQBVideoChatListener {
        final ServiceController<QBVideoChatService> controller = Robolectric.buildService(QBVideoChatService.class).create();
        final QBVideoChatService service = controller.get();
        final List<CallState> states = new CopyOnWriteArrayList<CallState>();
        final List<VideoChatConfig> configs = new CopyOnWriteArrayList<VideoChatConfig>();
        final List<byte[]> video = new CopyOnWriteArrayList<byte[]>();

        CallSide(int userId) throws Exception {
            QBUser user = new QBUser(userId);
            user.setPassword("pass");
            service.setQBVideoChatListener(user, this);
            await(CallState.ON_LOGIN_SUCCESS);
        }

        VideoChatConfig await(final CallState state) throws Exception {
            waitFor(new Callable<Boolean>() { public Boolean call() { return states.contains(state); } });
            return configs.get(states.indexOf(state));
        }

        public void runOnVideoChatStateChangeUI(CallState state, VideoChatConfig config) { configs.add(config); states.add(state); }
        public void onCameraDataReceive(byte[] videoData, byte packetNumber) { }
        public void onMicrophoneDataReceive(byte[] audioData) { }
        public void onOpponentVideoDataReceive(byte[] videoData) { video.add(videoData); }
        public void onOpponentAudioDataReceive(byte[] audioData) { service.playAudio(audioData); }
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
