/*
 * Owns the XMPP connection to the chat server and the objects derived from it. connect(shortID,
 * password, listener) records the session listener and runs connect-and-login as a background Task
 * on the single-thread scheduler, which also drives periodic presence. Success or failure is
 * reported to every recorded session listener, and disconnects are forwarded to them through a
 * Smack ConnectionListener. registerChat, registerRoom and registerRoster return helpers bound to
 * the current connection or roster, and null before a successful login. The static
 * isLoginOperationRunning flag stops a second login from starting while one is pending; the login's
 * end, success or failure, and disconnect clear it, and disconnect tears the connection down in the
 * background.
 */
package com.quickblox.module.chat.xmpp;

import android.os.Bundle;
import android.util.Log;

import com.quickblox.module.chat.XmppRoom;
import com.quickblox.module.chat.listeners.SessionListener;
import com.quickblox.module.chat.model.PresenceExtension;
import com.quickblox.module.chat.model.QBChatRoster;
import com.quickblox.module.chat.utils.QBChatUtils;
import com.quickblox.module.chat.utils.ThreadTask;
import com.quickblox.module.users.model.QBUser;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.MessageEventNotificationListener;

public class XMPPWrapper {

    private static final String TAG = "XMPPWrapper";

    private static final int POOL_SIZE = 3;

    private static final String LOG_TAG = "XMPPWrapper";

    /**
     * Static, so the flag is shared by all instances. It is set in connect and cleared when the
     * login succeeds or fails, or by disconnect.
     */
    public static boolean isLoginOperationRunning;

    /**
     * Has one thread, so presence runs execute one at a time; Task also hands this scheduler to
     * ThreadTask.
     */
    private final ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(1);

    private XMPPConnection mXMPPConnection;

    private Roster mRoster;

    /**
     * Created only in connect(), so the message-event listener methods need a connection to have
     * been made first; before that this field is null.
     */
    private MessageEventManager mMessageEventManager;

    private ScheduledFuture mSenderHandle;

    private CopyOnWriteArrayList<SessionListener> sessionListeners = new CopyOnWriteArrayList<SessionListener>();

    public void addMessageEventsListener(MessageEventNotificationListener listener) {
        mMessageEventManager.addMessageEventNotificationListener(listener);
    }

    public void removeMessageEventsListener(MessageEventNotificationListener listener) {
        mMessageEventManager.removeMessageEventNotificationListener(listener);
    }

    public QBPrivateChat registerChat(){
        if(isAuthenticated()){
           // Each call builds a new QBPrivateChat on the current connection, each with its own
           // packet listener.
            return new QBPrivateChat(mXMPPConnection);
        }else{
            return null;
        }
    }

    public boolean isAuthenticated() {
        return isConnected() && mXMPPConnection.isAuthenticated();
    }

    public boolean isConnected() {
        return mXMPPConnection != null && mXMPPConnection.isConnected();
    }

    private boolean canStartLogin(String shortID)
    {
        // A null ID or this fixed literal ID is refused.
        if (shortID == null || shortID.equalsIgnoreCase("-1-1161")) {
            return false;
        } else if (!mXMPPConnection.isAuthenticated()) {
            return true;
        }
        return false;
    }

    private void login(final String shortID, final String password) throws XMPPException {
        // connect() must run first: it replaces mXMPPConnection, which canStartLogin then reads.
        // Failure of either step raises the same XMPPException.
        if(connect() && canStartLogin(shortID)){
            mXMPPConnection.login(shortID, password);
        }else {
            throw  new XMPPException("Unable to connect to the server at this time.");
        }
    }

    private boolean connect() throws  XMPPException{
        // Every call replaces mXMPPConnection with a freshly built connection to the chat domain.
        mXMPPConnection = new XMPPConnection(QBChatUtils.getChatServerConfiguration());

        mXMPPConnection.connect();

        if(mXMPPConnection.isConnected()){
            // The event manager and connection listener are bound to this new connection, so they
            // follow it from here on.
            mMessageEventManager = new MessageEventManager(mXMPPConnection);
            mXMPPConnection.addConnectionListener(new ConnectionListener() {
                @Override
                public void connectionClosed() {
                    Log.v("ConnectionListener", "connectionClosed");
                    // Called on Smack's thread; every listener registered through connect gets the
                    // notification.
                    for (SessionListener sessionListener : sessionListeners) {
                        sessionListener.onDisconnect();
                    }
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    Log.v("ConnectionListener", "connectionClosedOnError: " + e.getMessage(), e);
                    for (SessionListener sessionListener : sessionListeners) {
                        sessionListener.onDisconnectOnError(e);
                    }
                }

                @Override
                public void reconnectingIn(int seconds) {
                    Log.v("ConnectionListener", "reconnectingIn: " + seconds);
                }

                @Override
                public void reconnectionSuccessful() {
                    Log.v("ConnectionListener", "reconnectionSuccessful");
                }

                @Override
                public void reconnectionFailed(Exception e) {
                    Log.v("ConnectionListener", "reconnectionFailed: " + e.getMessage(), e);
                }
            });
            return true;
        }else {
            return false;
        }
    }

    public void connect(final String shortID, final String password, SessionListener sessionListener){
        // The listener is recorded even when a login is already running, so it still receives that
        // login's result; listeners accumulate across calls, each one once. The list may be added to
        // here while a background callback walks it.
        sessionListeners.addIfAbsent(sessionListener);
        if (isLoginOperationRunning) {
            return;
        }
        isLoginOperationRunning = true;
        new Task(null) {

            @Override
            public void performInAsync() {
                // This Smack flag is global and turns on debug output for all connections.
                Connection.DEBUG_ENABLED = true;
                try {
                    login(shortID, password);
                    isLoginOperationRunning = false;
                    mRoster = mXMPPConnection.getRoster();
                    if(mRoster != null){
                        // In manual mode, incoming subscription requests are not accepted
                        // automatically and are left to the application.
                        mRoster.setSubscriptionMode(Roster.SubscriptionMode.manual);
                    }
                    for (SessionListener sessionListener : sessionListeners) {
                        sessionListener.onLoginSuccess();
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                    isLoginOperationRunning = false;
                    for (SessionListener sessionListener : sessionListeners) {
                        sessionListener.onLoginError();
                    }
                }
            }
        };
    }

    public void disconnect(){
        // The flag is cleared at once, so a new connect can start before the background disconnect
        // finishes.
        isLoginOperationRunning = false;
        if(isConnected()){
            new Task(null) {
                @Override
                public void performInAsync() {
                    mXMPPConnection.disconnect();
                    // Nulling these makes isConnected and isAuthenticated return false and the
                    // register methods return null.
                    mXMPPConnection = null;
                    mRoster = null;
                }
            };
        }
    }

    public QBChatRoster registerRoster(QBChatRoster.QBRosterListener listener){
        // mRoster is set only after a successful login, so before that this returns null.
        if(mRoster != null){
            return new QBChatRoster(mRoster, listener);
        }else{
            return null;
        }
    }

    public void allowAutoSendPresence(final int timeout){
        Runnable sender = new Runnable() {
            @Override
            public void run() {
                sendPresence();
            }
        };

        // The first send happens after timeout seconds and then every timeout seconds, so 30 sends
        // at 30 s, 60 s, 90 s and so on. A timeout of zero or less makes scheduleAtFixedRate throw
        // IllegalArgumentException.
        mSenderHandle = mScheduler.scheduleAtFixedRate(
                sender,
                timeout,
                timeout,
                TimeUnit.SECONDS);
    }

    public void stopAutoSendPresence() {
        if (mSenderHandle != null && !mSenderHandle.isCancelled()) {
            // cancel(true) also interrupts a send that is in progress.
            mSenderHandle.cancel(true);
        }
    }

    public void sendPresence() {
        sendPresence(null);
    }

    public void sendPresenceToRoom(Presence.Type type, String roomName, String nickname, Map<String, String> propertyList) {
        if (!isAuthenticated()) {
            return;
        }
        Presence presence = new Presence(type);
        // The address is the room JID with the nickname as its resource: room "My room" and
        // nickname "bob" give "<appId>_My_room" plus the MUC postfix plus "/bob".
        presence.setTo(QBChatUtils.getRoomJid(roomName) + '/' + nickname);

        PresenceExtension extension = new PresenceExtension("x", "http://chat.quickblox.com/presence_extension");
        // Each map entry becomes a value in the "x" extension; propertyList must not be null.
        Set<String> keys = propertyList.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            extension.setValue(key,propertyList.get(key));
        }
        presence.addExtension(extension);

        mXMPPConnection.sendPacket(presence);
    }

    public void sendPresence(String status) {
        // It returns silently when not authenticated, so scheduled runs do nothing after a
        // disconnect instead of failing.
        if (!isAuthenticated()) {
            return;
        }
        Presence presence = new Presence(Presence.Type.available);
        if (status != null) {
            presence.setStatus(status);
        }

        mXMPPConnection.sendPacket(presence);
    }

    public XmppRoom registerRoom(QBUser feedUser){
        if(isAuthenticated()){
            return new XmppRoom(mXMPPConnection, feedUser);
        }else{
            return null;
        }
    }

    /**
     * Binds every background task of this wrapper to the same single-thread scheduler.
     */
    abstract class Task extends ThreadTask {
        public Task(Bundle params) {
            super(params, mScheduler);
        }
    }

}
