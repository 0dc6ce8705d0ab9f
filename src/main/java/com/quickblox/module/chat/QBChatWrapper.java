/*
 * The application's one chat session: XMPPWrapper's connection and login, plus sending a message to
 * a user through a QBPrivateChat on the live connection.
 */
package com.quickblox.module.chat;

import com.quickblox.module.chat.xmpp.QBPrivateChat;
import com.quickblox.module.chat.xmpp.XMPPWrapper;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class QBChatWrapper extends XMPPWrapper {

    private static final QBChatWrapper instance = new QBChatWrapper();

    private QBPrivateChat privateChat;

    public static QBChatWrapper getInstance() {
        return instance;
    }

    public synchronized void sendMessage(int userId, Message message) throws XMPPException {
        if (privateChat == null || !privateChat.isAuthenticated()) {
            privateChat = registerChat();
        }
        if (privateChat == null) {
            throw new XMPPException("You need to be online to send messages.");
        }
        privateChat.sendMessage(userId, message);
    }
}
