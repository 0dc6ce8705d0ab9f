/*
 * A chat room helper for a user, bound to the live connection.
 */
package com.quickblox.module.chat;

import com.quickblox.module.users.model.QBUser;

import org.jivesoftware.smack.XMPPConnection;

public class XmppRoom {

    private final XMPPConnection connection;

    private final QBUser user;

    public XmppRoom(XMPPConnection connection, QBUser user) {
        this.connection = connection;
        this.user = user;
    }
}
