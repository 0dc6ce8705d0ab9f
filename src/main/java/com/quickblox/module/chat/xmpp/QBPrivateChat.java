/*
 * Sends one-to-one chat messages over an existing XMPP connection and hands incoming messages to
 * registered listeners. The constructor attaches a packet listener for every Message packet on the
 * connection. Each arriving message is offered to every listener whose accept() takes its type,
 * and processMessage then runs on the Android main thread through a Handler. Sending turns a user
 * id into the full login JID through QBChatUtils and refuses to send unless the connection is both
 * connected and authenticated.
 */
package com.quickblox.module.chat.xmpp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.chat.utils.QBChatUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.MessageEventManager;

public class QBPrivateChat {

    private Handler handler;
    private XMPPConnection xmppConnection;
    /**
     * Capacity is 15; ArrayBlockingQueue.add throws IllegalStateException once it is full. Its
     * iterator is weakly consistent, so notifyListeners can iterate while listeners are being
     * added or removed.
     */
    private BlockingQueue<ChatMessageListener> chatMessageListeners = new ArrayBlockingQueue<ChatMessageListener>(15);

    private PacketListener mMessageListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            Message message = (Message) packet;
            notifyListeners(message);
        }
    };

    /**
     * Every instance attaches its own packet listener, so each one created on the same connection
     * receives every message.
     */
    protected QBPrivateChat(XMPPConnection connection) {
        handler = new Handler(Looper.getMainLooper());
        xmppConnection = connection;
        xmppConnection.addPacketListener(mMessageListener, new PacketTypeFilter(Message.class));
    }

    public synchronized void addChatMessageListener(ChatMessageListener listener) {
        // The contains check together with synchronized keeps each listener in the queue at most
        // once.
        if (!chatMessageListeners.contains(listener)) {
            chatMessageListeners.add(listener);
        }
        Log.d("VideoChat","messageListenerCount: "+chatMessageListeners.size());
    }

    public synchronized void removeChatMessageListener(ChatMessageListener listener) {
        chatMessageListeners.remove(listener);
    }

    private void notifyListeners(final Message message) {
        Log.d("QBChatService", "notifyListeners messageListenersCount=" + chatMessageListeners.size());
        // Runs on the thread that delivered the packet; only the accept() filter runs here, before
        // anything is posted.
        for (final ChatMessageListener listener : chatMessageListeners) {
            if (listener.accept(message.getType())) {
                Log.d("VideoChat", "notifyListeners == true");
                notifyListenerInUIThread(message,listener);
            }
        }
    }

    private void notifyListenerInUIThread(final Message message, final ChatMessageListener listener){
        // Posting to the main Looper lets listeners touch the UI and lets the packet thread return
        // at once; the same Message object goes to every accepting listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.processMessage(message);
            }
        });
    }

    public void sendMessage(int userId, String text) throws XMPPException{
        //send message to full jid, not long jid
        String jid = QBChatUtils.getChatLoginFull(userId);
        Message message = new Message(jid, Message.Type.chat);
        message.setBody(text);
        sendMessage(message);
    }

    public void sendMessage(int userId, final Message message) throws XMPPException {
        String jid = QBChatUtils.getChatLoginFull(userId);
        Log.d("MESSAGE_", "sendXMPPMsg2");
        message.setTo(jid);
        sendMessage(message);
    }

    public void sendMessage(int userId, final String text, final boolean requestDeliverNotification,
                             final boolean requestDisplayNotification) throws XMPPException{
        String jid = QBChatUtils.getChatLoginFull(userId);
        Message message = new Message(jid, Message.Type.chat);
        // Only the delivered and displayed requests come from the caller; the offline and
        // composing requests are always false.
        MessageEventManager.addNotificationsRequests(message, false, requestDeliverNotification, requestDisplayNotification, false);
        message.setBody(text);
        sendMessage(message);
    }

    public void sendMessage(final Message message) throws XMPPException
    {
        // When not authenticated the message is not queued; the caller gets an XMPPException
        // instead.
        if(isAuthenticated()){
            Log.d("MESSAGE_", "sendXMPPMsg3");
            xmppConnection.sendPacket(message);
        }else{
            throw new XMPPException("You need to be online to send messages.");
        }
    }

    public boolean isAuthenticated()
    {
        // isConnected runs first, so a null connection returns false here instead of throwing.
        return isConnected() && xmppConnection.isAuthenticated();
    }

    public boolean isConnected() {
        return xmppConnection != null && xmppConnection.isConnected();
    }
}
