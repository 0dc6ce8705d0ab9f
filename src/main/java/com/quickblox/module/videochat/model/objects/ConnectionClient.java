/*
 * A way of building the media path to the opponent.
 */
package com.quickblox.module.videochat.model.objects;

public interface ConnectionClient {

    void startConnecting();

    void stopConnecting();
}
