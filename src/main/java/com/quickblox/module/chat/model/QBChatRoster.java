/*
 * The contact list of the logged-in user, bound to the live connection's roster.
 */
package com.quickblox.module.chat.model;

import org.jivesoftware.smack.Roster;

public class QBChatRoster {

    private final Roster roster;

    private final QBRosterListener listener;

    public QBChatRoster(Roster roster, QBRosterListener listener) {
        this.roster = roster;
        this.listener = listener;
    }

    public interface QBRosterListener {
    }
}
