/*
 * Chat server domains and the postfixes that turn logins and room names into JIDs. The domains are
 * settings (system properties "qb.chat.domain" and "qb.muc.domain"), pointed at this machine in runs.
 */
package com.quickblox.module.chat;

public class Consts {

    public static final String QB_CHAT_SERVER_DOMAIN = System.getProperty("qb.chat.domain", "localhost");

    public static final String QB_MUC_SERVER_DOMAIN = System.getProperty("qb.muc.domain", "conference." + QB_CHAT_SERVER_DOMAIN);

    public static final String QB_CHAT_JID_POSTFIX = "@" + QB_CHAT_SERVER_DOMAIN;

    public static final String QB_MUC_JID_POSTFIX = "@" + QB_MUC_SERVER_DOMAIN;
}
