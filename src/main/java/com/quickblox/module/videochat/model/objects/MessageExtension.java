/*
 * The extension that carries a call message's parameters as child elements.
 */
package com.quickblox.module.videochat.model.objects;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

public class MessageExtension extends DefaultPacketExtension {

    public MessageExtension(String elementName, String namespace) {
        super(elementName, namespace);
    }
}
