/*
 * The video chat's side of the chat part: login logs the user in (through the application's chat
 * session, QBChatWrapper; a second user in the same process gets a connection of its own to hear
 * its calls on) and listens there for the qbvideochat_* messages. createVideoChat places a call,
 * stopCalling cancels it. Incoming signalling is told apart by its message type and routed by its
 * session id: a call becomes a new config for the listener, accept and reject are reported, cancel
 * and stop end the session in the service that made this factory, and the media path's messages
 * go to the session.
 */
package com.quickblox.module.videochat.core;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.module.chat.QBChatWrapper;
import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.chat.listeners.SessionListener;
import com.quickblox.module.chat.utils.QBChatUtils;
import com.quickblox.module.chat.xmpp.XMPPWrapper;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.videochat.core.service.QBVideoChatService;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.CallType;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;
import com.quickblox.module.videochat.model.utils.XMPPSender;

import org.jivesoftware.smack.packet.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QBVideoChatFactory {

    /** Made in the service's onCreate right after it publishes itself, so this is that service. */
    private final QBVideoChatService service = QBVideoChatService.getService();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds both placed and received calls by session id; the signalling thread and the
     * application's threads both update it.
     */
    private final Map<String, VideoChatConfig> calls = new ConcurrentHashMap<String, VideoChatConfig>();

    private volatile OnQBVideoChatListener qbVideoChatListener;
    private XMPPWrapper chat;
    /**
     * Turns true only after a successful login has registered signallingListener.
     */
    private volatile boolean isAddedMsgListener;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private volatile boolean isSpeaking;

    /**
     * accept filters by the type name's prefix, so only qbvideochat_* messages reach processSignal
     * and all other chat messages are left alone.
     */
    private final ChatMessageListener signallingListener = new ChatMessageListener() {
        @Override
        public boolean accept(Message.Type type) {
            return type.name().startsWith("qbvideochat_");
        }

        @Override
        public void processMessage(Message message) {
            processSignal(message);
        }
    };

    public QBVideoChatFactory(OnQBVideoChatListener qbVideoChatListener) {
        this.qbVideoChatListener = qbVideoChatListener;
    }

    public boolean isAddedMsgListener() {
        return isAddedMsgListener;
    }

    public void login(QBUser qbUser) {
        // When the shared QBChatWrapper connection is already up, for another user, this login
        // gets its own XMPPWrapper; otherwise it uses the shared one.
        final XMPPWrapper chat = QBChatWrapper.getInstance().isConnected() ? new XMPPWrapper() : QBChatWrapper.getInstance();
        this.chat = chat;
        // The signalling listener is added only on success. A login error is posted as a state,
        // and disconnects are only logged.
        chat.connect(QBChatUtils.getChatLoginShort(qbUser), qbUser.getPassword(), new SessionListener() {
            @Override
            public void onLoginSuccess() {
                chat.registerChat().addChatMessageListener(signallingListener);
                isAddedMsgListener = true;
                onState(CallState.ON_LOGIN_SUCCESS, null);
            }

            @Override
            public void onLoginError() {
                onState(CallState.ON_LOGIN_ERROR, null);
            }

            @Override
            public void onDisconnect() {
            }

            @Override
            public void onDisconnectOnError(Exception e) {
                Debugger.logError(e);
            }
        });
    }

    public void setQbVideoChatListener(OnQBVideoChatListener qbVideoChatListener) {
        this.qbVideoChatListener = qbVideoChatListener;
    }

    public VideoChatConfig createVideoChat(Integer userId, CallType callType, HashMap<String, String> extraParams) {
        VideoChatConfig config = new VideoChatConfig();
        config.setOpponentId(userId);
        config.setSessionId(VideoChatUtils.generateSessionId());
        config.setCallType(callType);
        config.setExtraParams(extraParams);
        // The config is stored under its fresh session id before the call goes out, so the
        // opponent's accept or reject finds it. This returned instance is the one to pass to
        // QBVideoChat, because sessions are looked up by identity through calls.get(sessionId).
        calls.put(config.getSessionId(), config);
        XMPPSender.sendCallMsg(config);
        return config;
    }

    public void stopCalling(VideoChatConfig config) {
        // Removed before the cancel is sent; later signals for this session then find no config
        // and are ignored.
        calls.remove(config.getSessionId());
        XMPPSender.sendCancelCallMsg(config);
    }

    public void setSpeaking(boolean isSpeaking) {
        this.isSpeaking = isSpeaking;
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    private void processSignal(Message message) {
        // The lookups run before the switch, so config and videoChat may both be null in any case
        // below.
        String sessionId = VideoChatUtils.getSessionID(message);
        VideoChatConfig config = calls.get(sessionId);
        QBVideoChat videoChat = QBVideoChat.getVideoChat(config);
        Debugger.logConnection("signal " + message.getType() + " session " + sessionId + " known: " + (config != null));
        switch (message.getType()) {
            case qbvideochat_call:
                config = new VideoChatConfig();
                config.setOpponentId(VideoChatUtils.getSenderId(message.getFrom()));
                config.setSessionId(sessionId);
                HashMap<String, String> extraParams = VideoChatUtils.getExtraParams(
                        message.getExtensions().iterator().next().toXML());
                // callType travels one-based, so "1" gives VIDEO_AUDIO and "2" gives AUDIO. A
                // repeated call with the same id replaces the stored config.
                config.setCallType(CallType.values()[Integer.parseInt(extraParams.get("callType")) - 1]);
                config.setExtraParams(extraParams);
                calls.put(sessionId, config);
                onState(CallState.ON_CALLING, config);
                break;
            case qbvideochat_acceptCall:
                if (config != null) {
                    onState(CallState.ON_ACCEPT_BY_USER, config);
                }
                break;
            case qbvideochat_rejectCall:
            case qbvideochat_cancelCall:
            case qbvideochat_stopCall:
                // Ends only known sessions. The session is marked as ended by the opponent before
                // finishing, so it sends no finish back. Finishing goes through the service when
                // one exists, and to the session directly otherwise.
                if (config == null) {
                    break;
                }
                calls.remove(sessionId);
                if (videoChat != null) {
                    videoChat.setEndedByOpponent();
                    if (service != null) {
                        service.finishVideoChat(sessionId);
                    } else {
                        videoChat.finishVideoChat();
                    }
                }
                // A stopCall posts no state of its own here.
                if (message.getType() == Message.Type.qbvideochat_rejectCall) {
                    onState(CallState.ON_REJECTED_BY_USER, config);
                } else if (message.getType() == Message.Type.qbvideochat_cancelCall) {
                    onState(CallState.ON_CANCELED_CALL, config);
                }
                break;
            default:
                // Media-path messages go to the session. When the call is known but has no session
                // yet, for example before accept, they are kept for connect; messages for unknown
                // sessions are dropped.
                if (videoChat != null) {
                    videoChat.processSignal(message);
                } else if (config != null) {
                    QBVideoChat.keepEarlySignal(config, message);
                }
                break;
        }
    }

    /**
     * config is null for the login states.
     */
    private void onState(final CallState state, final VideoChatConfig config) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnQBVideoChatListener listener = qbVideoChatListener;
                if (listener != null) {
                    listener.runOnVideoChatStateChangeUI(state, config);
                }
            }
        });
    }
}
