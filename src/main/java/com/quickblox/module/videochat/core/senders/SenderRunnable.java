/*
 * Base of the UDP sender loops: a queue of framed data that the loop sends while isSendData holds,
 * and holds back while isSuspendData does.
 */
package com.quickblox.module.videochat.core.senders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SenderRunnable implements Runnable {

    protected final List<byte[]> videoAudioDatas = Collections.synchronizedList(new ArrayList<byte[]>());

    protected volatile boolean isSuspendData = false;

    protected volatile boolean isSendData = true;
}
