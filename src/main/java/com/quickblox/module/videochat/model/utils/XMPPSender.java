/*
 * Builds and sends a video chat's call-signalling messages over XMPP to the opponent named in a
 * VideoChatConfig. Each send method picks a message type and attaches one MessageExtension, built
 * by getMessageExtension from the config's extra parameters plus the session id. It then hands the
 * message to sendXMPPMsg, which delivers it through the shared QBChatWrapper instance. sendCallMsg
 * creates and stores the extra parameter map when the config has none, so later messages for that
 * config carry its entries. Delivery failures are logged, never thrown.
 */
package com.quickblox.module.videochat.model.utils;

import com.quickblox.module.chat.QBChatWrapper;
import com.quickblox.module.videochat.model.objects.MessageExtension;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.objects.VideoChatTransferProtocol;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

public class XMPPSender {

	/**
	 * Starts a call. The callType entry is the call type's ordinal plus one, so the first constant
	 * is sent as "1".
	 */
	public static void sendCallMsg(VideoChatConfig conf) {
	    Debugger.logConnection("sendCallMessage");
	    Message message = new Message("", Message.Type.qbvideochat_call);
	    
	    HashMap<String, String> extraParams = conf.getExtraParams();
	    // The map is stored back into conf, so callType also goes out with every later message
	    // built from this config.
	    if (extraParams == null) {
	        extraParams = new HashMap<String, String>();
	        conf.setExtraParams(extraParams);
	    }
	    
        extraParams.put("callType", String.valueOf(conf.getCallType().ordinal() + 1));
	     
	    MessageExtension messageExt = getMessageExtension(extraParams, conf.getSessionId());
	    message.addExtension(messageExt);
	    sendXMPPMsg(message, conf.getOpponentId());
	}

	/**
	 * Accept, reject, cancel, stop and p2p-not-possible differ only in their message type. Each
	 * reuses the config's current extras, which may be null; the extension then holds just the
	 * session id.
	 */
	public static void sendAcceptCallMsg(VideoChatConfig conf) {
	    Debugger.logConnection("sendAcceptCallMessage");
	    Message message = new Message("", Message.Type.qbvideochat_acceptCall);
	    
	    HashMap<String, String> extraParams = conf.getExtraParams();
	    MessageExtension messageExt = getMessageExtension(extraParams, conf.getSessionId());
	    
	    message.addExtension(messageExt);
	    sendXMPPMsg(message, conf.getOpponentId());
	}

	public static void sendRejectCallMsg(VideoChatConfig conf) {
	    Debugger.logConnection("sendRejectCallMsg");
	    Message message = new Message("", Message.Type.qbvideochat_rejectCall);
	    
	    HashMap<String, String> extraParams = conf.getExtraParams();
	    MessageExtension messageExt = getMessageExtension(extraParams, conf.getSessionId());
	    
	    message.addExtension(messageExt);
	    sendXMPPMsg(message, conf.getOpponentId());
	}

	public static void sendCancelCallMsg(VideoChatConfig conf) {
	    Debugger.logConnection("sendCancelCallMsg");
	    Message message = new Message("", Message.Type.qbvideochat_cancelCall);
	    
	    HashMap<String, String> extraParams = conf.getExtraParams();
	    MessageExtension messageExt = getMessageExtension(extraParams, conf.getSessionId());
	    
	    message.addExtension(messageExt);
	    sendXMPPMsg(message, conf.getOpponentId());

	}

	public static void sendStartCallMsg(VideoChatConfig conf) {
	    Debugger.logConnection("sendStartCallMessage");
	    // Unlike the other signals, this is an ordinary chat message with body start_chat,
	    // addressed explicitly to the opponent's id.
	    Message message = new Message("", Message.Type.chat);
	    message.setBody("start_chat");
	    message.setTo(String.valueOf(conf.getOpponentId()));
	    
	    HashMap<String, String> extraParams = conf.getExtraParams();
	    MessageExtension messageExt = getMessageExtension(extraParams, conf.getSessionId());
	    
	    message.addExtension(messageExt);
	    sendXMPPMsg(message, conf.getOpponentId());
	}

	public static void sendFinishVideoChatMsg(VideoChatConfig conf) {
	    Debugger.logConnection("sendFinishVideoChatMessage");
	    Message message = new Message("", Message.Type.qbvideochat_stopCall);
	    
	    HashMap<String, String> extraParams = conf.getExtraParams();
	    MessageExtension messageExt = getMessageExtension(extraParams, conf.getSessionId());
	    
	    message.addExtension(messageExt);
	    sendXMPPMsg(message, conf.getOpponentId());
	}

	/**
	 * The body carries the address text in the three-field form that
	 * VideoChatUtils.parseToPublicAddressMsg reads.
	 */
	public static void sendPublicAddressMsg(String publicAddrMsg, VideoChatConfig conf, VideoChatTransferProtocol videoChatTransferProtocol) {
	    Debugger.logConnection("sendPublicAddressMsg = " + publicAddrMsg);
	    Message message = new Message("", Message.Type.qbvideochat_sendPublicAddress);
	    
	    // A fresh map holding only protocol is used, so the config's other extras are not sent.
	    // The receiver reads the value back with VideoChatUtils.getTransferProtocol, which treats
	    // anything but udp as TCP.
	    HashMap<String, String> extraParams = new HashMap<String, String>(1);
	    if (videoChatTransferProtocol.equals(VideoChatTransferProtocol.UDP)) {
	    	extraParams.put("protocol", "udp");
	    } else {
	    	extraParams.put("protocol", "tcp");
	    }
	    MessageExtension messageExt = getMessageExtension(extraParams, conf.getSessionId());
	    
	    message.addExtension(messageExt);
	    message.setBody(publicAddrMsg);
	    sendXMPPMsg(message, conf.getOpponentId());
	}

	public static void sendP2pIsNotPossibleMsg(VideoChatConfig conf) {
	    Debugger.logConnection("sendP2PIsNotPossibleMessage");
	    Message message = new Message("", Message.Type.qbvideochat_p2pIsNotPossible);
	    
	    HashMap<String, String> extraParams = conf.getExtraParams();
	    MessageExtension messageExt = getMessageExtension(extraParams, conf.getSessionId());
	    
	    message.addExtension(messageExt);
	    sendXMPPMsg(message, conf.getOpponentId());
	}
	
	/**
	 * The relay address travels in the body, together with the config's usual extras and session
	 * id.
	 */
	public static void sendTurnRelayAddressMsg(String address, VideoChatConfig conf) {
	    Debugger.logConnection("sendTurnReplayAddress=" + address);
	    Message message = new Message("", Message.Type.qbvideochat_sendTURNRelayAddress);
	    
	    HashMap<String, String> extraParams = conf.getExtraParams();
	    MessageExtension messageExt = getMessageExtension(extraParams, conf.getSessionId());
	    
	    message.addExtension(messageExt);
        message.setBody(address);
        sendXMPPMsg(message, conf.getOpponentId());
	}

	/**
	 * The extension is named extraParams and gets one value per map entry. sessionID is set last,
	 * so it overrides any extra entry with the same key, and it is present even when extraParams
	 * is null.
	 */
	private static MessageExtension getMessageExtension(HashMap<String, String> extraParams, String sessionID) {
	    MessageExtension messageExt = new MessageExtension("extraParams", "");
	    if (extraParams != null) {
	        for (String key : extraParams.keySet()) {
	            messageExt.setValue(key, extraParams.get(key));
	        }
	    }
	    messageExt.setValue("sessionID", sessionID);
	    return messageExt;
	}

	/**
	 * Any exception during delivery is caught and only its message is logged, so callers cannot
	 * tell whether the message was sent.
	 */
	private static void sendXMPPMsg(final Message msg, int userId) {
	        try {
	            QBChatWrapper.getInstance().sendMessage(userId, msg);
	        } catch (Exception e) {
	            Debugger.logConnection(e.getMessage());
	        }
	}
}
