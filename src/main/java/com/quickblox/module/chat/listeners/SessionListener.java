/*
 * Receives the outcome of a chat login and the later end of the session.
 */
package com.quickblox.module.chat.listeners;

public interface SessionListener {

    void onLoginSuccess();

    void onLoginError();

    void onDisconnect();

    void onDisconnectOnError(Exception e);
}
