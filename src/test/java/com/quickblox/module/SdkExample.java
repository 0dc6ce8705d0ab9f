package com.quickblox.module;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quickblox.module.chat.QBChatWrapper;
import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.chat.listeners.SessionListener;
import com.quickblox.module.chat.utils.QBChatUtils;
import com.quickblox.module.chat.xmpp.XMPPWrapper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of the SDK part against the loopback servers (bash build/servers.sh start): users 123 and
 * 789 log in to prosody and 123 sends 789 a message. The SDK uses android classes (Handler,
 * Looper), so main() runs the example inside Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    public static void main(String[] args) {
        System.setProperty("java.naming.provider.url", "dns://127.0.0.1");
        System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
        org.junit.runner.Result result = JUnitCore.runClasses(SdkExample.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "example done" : "example failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void login(XMPPWrapper wrapper, int userId) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        wrapper.connect(QBChatUtils.getChatLoginShort(userId), "pass", new SessionListener() {
            public void onLoginSuccess() { done.countDown(); }
            public void onLoginError() { System.out.println("login failed"); }
            public void onDisconnect() { }
            public void onDisconnectOnError(Exception e) { }
        });
        if (!done.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("no login");
        System.out.println("logged in as " + QBChatUtils.getChatLoginFull(userId));
    }

    @Test
    public void run() throws Exception {
        // 1. chat: two users, one message
        QBChatWrapper alice = QBChatWrapper.getInstance();
        XMPPWrapper bob = new XMPPWrapper();
        login(alice, 123);
        login(bob, 789);
        final Message[] got = new Message[1];
        bob.registerChat().addChatMessageListener(new ChatMessageListener() {
            public boolean accept(Message.Type type) { return type == Message.Type.chat; }
            public void processMessage(Message message) { got[0] = message; }
        });
        alice.registerChat().sendMessage(789, "Hello from 123");
        for (int i = 0; i < 100 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();   // listeners run on the main thread
            Thread.sleep(50);
        }
        System.out.println("789 got from " + got[0].getFrom() + ": " + got[0].getBody());
        alice.disconnect();
        bob.disconnect();
    }
}
