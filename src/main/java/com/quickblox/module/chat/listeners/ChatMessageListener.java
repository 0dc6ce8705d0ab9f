/*
 * Receives the incoming messages whose type it accepts.
 */
package com.quickblox.module.chat.listeners;

import org.jivesoftware.smack.packet.Message;

public interface ChatMessageListener {

    boolean accept(Message.Type type);

    void processMessage(Message message);
}
