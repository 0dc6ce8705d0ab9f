/*
 * Builds and parses the XMPP identifiers the chat module uses. It creates connection
 * configurations for the chat and multi-user-chat domains, user logins of the form
 * "<userId>-<appId>" plus a JID postfix, and room JIDs of the form "<appId>_<normalized name>"
 * plus a MUC postfix. The parse helpers take these strings apart again by splitting on "/", "@",
 * "-" and "_", so they expect the layout the builders produce.
 */
package com.quickblox.module.chat.utils;

import com.quickblox.core.QBSettings;
import com.quickblox.module.chat.Consts;
import com.quickblox.module.users.model.QBUser;

import java.text.Normalizer;
import java.util.Date;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.DelayInformation;

public class QBChatUtils {

    public static String getChatServerDomain() {
        return Consts.QB_CHAT_SERVER_DOMAIN;
    }

    public static String getMucServerDomain(){
        return  Consts.QB_MUC_SERVER_DOMAIN;
    }

    public static ConnectionConfiguration getMucServerConfiguration() {
        return new ConnectionConfiguration(getMucServerDomain());
    }

    public static ConnectionConfiguration getChatServerConfiguration() {
        return new ConnectionConfiguration(getChatServerDomain());
    }

    //Parse message time
    public static Date parseTime(Packet packet){
        // The delay extension is looked up by its "jabber:x:delay" namespace; a packet without it
        // yields null instead of a timestamp.
        DelayInformation delay = (DelayInformation) packet.getExtension("jabber:x:delay");
        if(delay != null){
            return delay.getStamp();
        }else{
           return null;
        }
    }

    public static String parseJid(String jid){
        // Keeps only the text before the first "/", so "12-34@host/res" becomes "12-34@host"; a
        // JID with no "/" comes back unchanged.
        return jid.split("/")[0];
    }

    public static int parseQBUser(String jid){
        // Takes the text before the first "-" of the bare JID, so "12-34@host/res" gives 12; a
        // non-numeric prefix throws NumberFormatException.
        return Integer.parseInt(parseJid(jid).split("-")[0]);
    }

    public static String getChatLoginShort(final QBUser user){
        String chatLoginShort = null;
        if(user != null){
            String appId = QBSettings.getInstance().getApplicationId();
            // For example, user id 12 and application id "34" give "12-34"; a null user leaves the
            // result null.
            chatLoginShort = String.format("%s-%s", user.getId(), appId);
        }
        return chatLoginShort;
    }

    public  static  String getChatLoginShort(int userId){
        return  getChatLoginShort(new QBUser(userId));
    }

    public static String getChatLoginFull(final QBUser user){
        return getChatLoginShort(user) + Consts.QB_CHAT_JID_POSTFIX;
    }

    public static String getChatLoginFull(int userId){
        return getChatLoginFull(new QBUser(userId));
    }

    public static String parseRoomOccupant(String jid){
        if(jid.contains("/")){
            // Returns only the segment after the first "/", so "room@muc/nick" gives "nick"; any
            // later "/" segments are dropped.
            return jid.split("/")[1];
        }else{
            return null;
        }
    }

    public static String parseRoomName(String jid, String appId){
        // Three cases, chosen by where appId occurs. If it is absent, the result is the local part
        // before "@". If it is at the start, the result is the text after the first "_", so
        // "34_lobby@muc" with appId "34" gives "lobby". Otherwise the result is everything before
        // the character that precedes appId.
        int appIdIndex = jid.indexOf(appId);
        if(appIdIndex == -1){
           return jid.split("@")[0];
        }else if(appIdIndex == 0){
            return  jid.split("@")[0].split("_", 2)[1];
        }else{
            return jid.substring(0, appIdIndex - 1);
        }
    }

    public static String getNormalizedRoomName(String roomName){
        //special symbols:
        String asciiName;
        //replace all spaces
        roomName = roomName.replaceAll(" ", "_");

        //remove all other symbols
        roomName = roomName.replaceAll("[\\W]|\uFFFD", "");

        //convert utf-8 to ascii
        asciiName = Normalizer.normalize(roomName, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

        // Prefixes the application id, e.g. "34_My_room", which is the prefix parseRoomName
        // removes.
        return String.format("%s_%s", QBSettings.getInstance().getApplicationId(), asciiName);
    }

    public static String getRoomJid(String roomName){
        return getNormalizedRoomName(roomName) + Consts.QB_MUC_JID_POSTFIX;
    }

}
