/*
 * Exercises the XMPP chat wrapper against a local XMPP server with two accounts: identity helpers,
 * login and disconnect callbacks, presence broadcasts, room presence with custom properties, and
 * private messages with event notifications. Each test logs a wrapper in through login(). That
 * call starts an asynchronous connect, then uses await() to pump the Robolectric main looper until
 * the recorded Session hears an event. Callbacks posted to the main thread only run during that
 * pumping. The wrappers a and b are per-instance fields, and tearDown disconnects both after every
 * test.
 */
package com.quickblox.module.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.chat.listeners.SessionListener;
import com.quickblox.module.chat.utils.QBChatUtils;
import com.quickblox.module.chat.xmpp.QBPrivateChat;
import com.quickblox.module.chat.xmpp.XMPPWrapper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.MessageEventNotificationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.MessageEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat part against prosody on 127.0.0.1 (build/servers.sh start): users 123-456 and 789-456. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The two user ids the tests log in as; identitiesAreBuiltAndParsed shows how an id becomes a
     * login.
     */
    static final int A = 123, B = 789;

    /**
     * JUnit builds a new ChatTest for every test method, so each test starts with two fresh,
     * unconnected wrappers.
     */
    private final XMPPWrapper a = new XMPPWrapper(), b = new XMPPWrapper();

    @After
    public void tearDown() {
        // This runs even when a test fails midway, so a session left open by a failed test does
        // not stay connected into the next one.
        a.disconnect();
        b.disconnect();
    }

    /** Records what a SessionListener hears. */
    static class Session implements SessionListener {
        /**
         * A copy-on-write list, because callbacks may add to it from another thread while the test
         * thread reads it in await().
         */
        final List<String> events = new CopyOnWriteArrayList<String>();
        public void onLoginSuccess() { events.add("success"); }
        public void onLoginError() { events.add("error"); }
        public void onDisconnect() { events.add("disconnect"); }
        public void onDisconnectOnError(Exception e) { events.add("disconnectOnError"); }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round. A round idles the main looper, so posted
        // callbacks run, and then sleeps 50 ms. 200 rounds give the bound. The final assertTrue
        // repeats the check, so a condition still false after the loop fails the test.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    static Session login(XMPPWrapper w, int userId, String password) throws Exception {
        final Session s = new Session();
        w.connect(QBChatUtils.getChatLoginShort(userId), password, s);
        // Waits for the first session event of any kind, so the helper returns on success and on
        // error alike. Callers read events to tell which one it was.
        await(new Callable<Boolean>() { public Boolean call() { return !s.events.isEmpty(); } });
        return s;
    }

    @Test
    public void identitiesAreBuiltAndParsed() {
        // The short login is the id followed by -456, and the full JID adds @localhost.
        // parseQBUser reads the numeric id back out of a full JID that has a resource.
        assertEquals("123-456", QBChatUtils.getChatLoginShort(A));
        assertEquals("123-456@localhost", QBChatUtils.getChatLoginFull(A));
        assertEquals(123, QBChatUtils.parseQBUser("123-456@localhost/Smack"));
        // Room JIDs get the 456_ prefix. Per this expectation, a space becomes an underscore and é
        // and ! are dropped, so "Café room!" gives 456_Caf_room.
        assertEquals("456_Caf_room@conference.localhost", QBChatUtils.getRoomJid("Caf\u00e9 room!"));
        assertEquals("lobby", QBChatUtils.parseRoomName("456_lobby@conference.localhost", "456"));
        assertEquals("bob", QBChatUtils.parseRoomOccupant("456_lobby@conference.localhost/bob"));
        // A room JID without a resource part yields null rather than an empty occupant name.
        assertNull(QBChatUtils.parseRoomOccupant("456_lobby@conference.localhost"));
    }

    @Test
    public void loginGivesHelpersAndDisconnectIsReported() throws Exception {
        // Before any login these getters return null, so the helpers depend on an authenticated
        // connection.
        assertNull(a.registerChat());
        assertNull(a.registerRoster(null));
        final Session s = login(a, A, "pass");
        assertEquals("success", s.events.get(0));
        assertTrue(a.isAuthenticated());
        assertNotNull(a.registerChat());
        assertNotNull(a.registerRoom(null));
        assertNotNull(a.registerRoster(null));
        // Disconnect is reported asynchronously through onDisconnect, so the test waits for it
        // before checking state. Afterwards registerRoom returns null again.
        a.disconnect();
        await(new Callable<Boolean>() { public Boolean call() { return s.events.contains("disconnect"); } });
        assertFalse(a.isConnected());
        assertNull(a.registerRoom(null));
    }

    @Test
    public void wrongPasswordGivesLoginError() throws Exception {
        // Comparing the whole list checks that a wrong password gives exactly one onLoginError and
        // no success callback.
        assertEquals("[error]", login(a, A, "wrong").events.toString());
        assertFalse(a.isAuthenticated());
        // the failed attempt doesn't hold later ones back
        assertEquals("[success]", login(a, A, "pass").events.toString());
        assertTrue(a.isAuthenticated());
    }

    @Test
    public void presenceOnceEveryFewSecondsAndToARoom() throws Exception {
        login(a, A, "pass");
        // a second resource of the same user sees the presence a sends
        ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        // TLS is turned off for this loopback connection.
        cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection probe = new XMPPConnection(cfg);
        probe.connect();
        probe.login("123-456", "pass", "probe");
        final List<Presence> seen = new CopyOnWriteArrayList<Presence>();
        probe.addPacketListener(new PacketListener() {
            public void processPacket(Packet p) {
                // Keeps only presence coming from a's resource, taken here to end in /Smack, or
                // from the room nickname alice used later in the test.
                if (p.getFrom() != null && p.getFrom().endsWith("/Smack") || String.valueOf(p.getFrom()).contains("/alice")) {
                    seen.add((Presence) p);
                }
            }
        }, new PacketTypeFilter(Presence.class));
        try {
            a.sendPresence("at the pool");
            await(new Callable<Boolean>() { public Boolean call() {
                // Waits until the latest recorded presence carries the status just sent. Earlier
                // presences from login may also be in the list.
                return !seen.isEmpty() && "at the pool".equals(seen.get(seen.size() - 1).getStatus()); } });
            seen.clear();
            // Starts automatic presence with the argument 1. The wait for at least two presences
            // shows it repeats rather than sending once.
            a.allowAutoSendPresence(1);
            await(new Callable<Boolean>() { public Boolean call() { return seen.size() >= 2; } });
            a.stopAutoSendPresence();
            // The first pause lets a presence already in flight arrive before the list is cleared.
            // The next 1.5 s must then pass with nothing seen, which shows the timer stopped.
            Thread.sleep(1500);
            seen.clear();
            Thread.sleep(1500);
            assertTrue(seen.isEmpty());

            // The probe joins the room first, so it receives the presence the room relays for
            // alice.
            new MultiUserChat(probe, "456_lobby@conference.localhost").join("probe");
            // a is in the room (the SDK sends presence updates to rooms it is in; joining is not its job)
            Field field = XMPPWrapper.class.getDeclaredField("mXMPPConnection");
            field.setAccessible(true);
            new MultiUserChat((XMPPConnection) field.get(a), "456_lobby@conference.localhost").join("alice");
            seen.clear();
            Map<String, String> props = new HashMap<String, String>();
            props.put("status_key", "busy");
            // Sends available presence to the room given by its short name "lobby" under the
            // nickname alice, with one custom property.
            a.sendPresenceToRoom(Presence.Type.available, "lobby", "alice", props);
            await(new Callable<Boolean>() { public Boolean call() {
                for (Presence p : seen) {
                    // The custom properties travel in an x extension under the SDK's presence
                    // namespace. The check looks for the key as an XML element holding its value.
                    PacketExtension x = p.getExtension("x", "http://chat.quickblox.com/presence_extension");
                    if (p.getFrom().equals("456_lobby@conference.localhost/alice") && x != null
                            && x.toXML().contains("<status_key>busy</status_key>")) {
                        return true;
                    }
                }
                return false; } });
        } finally {
            probe.disconnect();
        }
    }

    @Test
    public void privateMessageReachesAcceptingListenerOnMainThreadWithEvents() throws Exception {
        login(a, A, "pass");
        login(b, B, "pass");
        final List<Message> got = new CopyOnWriteArrayList<Message>();
        final List<Message> refused = new CopyOnWriteArrayList<Message>();
        QBPrivateChat chatB = b.registerChat();
        chatB.addChatMessageListener(new ChatMessageListener() {
            // Accepts only chat-type messages, and asserts it runs on the main looper, so the
            // wrapper must hand messages over to the main thread.
            public boolean accept(Message.Type type) { return type == Message.Type.chat; }
            public void processMessage(Message m) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got.add(m);
            }
        });
        chatB.addChatMessageListener(new ChatMessageListener() {
            // accept returns false, so processMessage must never be called here and refused must
            // stay empty.
            public boolean accept(Message.Type type) { return false; }
            public void processMessage(Message m) { refused.add(m); }
        });
        final List<String> delivered = new CopyOnWriteArrayList<String>();
        // a listens for jabber:x:event notifications, so it hears the delivered and displayed
        // answers b sends below.
        a.addMessageEventsListener(new MessageEventNotificationListener() {
            public void deliveredNotification(String from, String id) { delivered.add(id); }
            public void displayedNotification(String from, String id) { delivered.add("displayed " + id); }
            public void composingNotification(String from, String id) { }
            public void offlineNotification(String from, String id) { }
            public void cancelledNotification(String from, String id) { }
        });

        // Sends to user id B with both trailing flags true. The received message's event extension
        // then asks for delivered and displayed, but not composing.
        a.registerChat().sendMessage(B, "hello from A", true, true);
        await(new Callable<Boolean>() { public Boolean call() { return !got.isEmpty(); } });
        Message m = got.get(0);
        assertEquals("hello from A", m.getBody());
        assertTrue(m.getFrom().startsWith("123-456@localhost"));
        // The extension in the incoming message is the request: its flags say which notifications
        // the sender wants back.
        MessageEvent request = (MessageEvent) m.getExtension("x", "jabber:x:event");
        assertTrue(request.isDelivered() && request.isDisplayed() && !request.isComposing());
        assertTrue(refused.isEmpty());

        // b answers with a delivered and a displayed notification
        for (boolean displayed : new boolean[]{false, true}) {
            // The first pass sends a delivered notification and the second a displayed one. Each
            // carries the original packet id, so a's listener can match it.
            Message note = new Message();
            MessageEvent event = new MessageEvent();
            event.setDelivered(!displayed);
            event.setDisplayed(displayed);
            event.setPacketID(m.getPacketID());
            note.addExtension(event);
            chatB.sendMessage(A, note);
        }
        // delivered stores bare ids for delivery and ids prefixed with "displayed " for display,
        // so both entries must be present.
        final String id = m.getPacketID();
        await(new Callable<Boolean>() { public Boolean call() {
            return delivered.contains(id) && delivered.contains("displayed " + id); } });
    }
}
