/*
 * A presence extension element whose child elements carry named values.
 */
package com.quickblox.module.chat.model;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

public class PresenceExtension extends DefaultPacketExtension {

    public PresenceExtension(String elementName, String namespace) {
        super(elementName, namespace);
    }
}
