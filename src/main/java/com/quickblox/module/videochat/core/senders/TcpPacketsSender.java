/*
 * Writes audio, video and suspend markers to a TCP stream, each framed as payload, then type tag,
 * then eight 0xFF separator bytes, the layout TcpPacketsReceiver splits on. Audio and suspend
 * frames go through one single-thread executor and video through another, so each queue is written
 * in the order it was submitted. From construction, a separate thread submits a suspend marker
 * every 250 ms while isSuspendData is true. sendSuspendData switches this on or off and restarts
 * the thread if it has ended; stopSendingData stops it.
 */
package com.quickblox.module.videochat.core.senders;

import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class TcpPacketsSender implements PacketsSender {

    private ThreadPoolExecutor executorServiceAudioData;
    private ThreadPoolExecutor executorServiceVideoData;

    private long countPackage = 0;
    private volatile boolean isSuspendData;

    private Thread sendSuspendDataThread;

    private volatile DataOutputStream dataOutputStream;

    public TcpPacketsSender(DataOutputStream dataOutputStream){
        // one thread each, so frames leave in the order they were handed over
        executorServiceAudioData = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        executorServiceVideoData = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        this.dataOutputStream = dataOutputStream;
        // The flag must be true before the thread below starts, because its loop exits as soon as
        // it reads false.
        isSuspendData = true;
        Debugger.logConnection("TcpPacketsSender starts");
        startSendingSuspendData();
    }

    @Override
    public void sendAudioData (byte[] audioData) {
        Debugger.logSenders("sendAudioData");
        executorServiceAudioData.submit(new TcpVideoAudioSenderRunnable(audioData, DataType.AUDIO));
    }

    @Override
    public void sendVideoData (byte[] videoData, byte videoNumber) {
        Debugger.logSenders("sendVideoData");
        // videoNumber is only logged; the bytes written carry the video tag but no number.
        executorServiceVideoData.submit(new TcpVideoAudioSenderRunnable(videoData, DataType.VIDEO, videoNumber));
    }

    @Override
    public void sendSuspendData(boolean isSuspendData) {
        this.isSuspendData = isSuspendData;
        // The loop ends once the flag turns false, so turning it back on needs a new thread; the
        // isAlive check keeps a second thread from starting while the first still runs.
        if (isSuspendData && !sendSuspendDataThread.isAlive()) {
            startSendingSuspendData();
        }
    }

    @Override
    public void stopSendingData(){
        isSuspendData = false;
        // The interrupt wakes the thread from its 250 ms sleep; the exception is caught inside the
        // loop, which then sees the false flag and exits.
        sendSuspendDataThread.interrupt();
    }

    private void startSendingSuspendData(){
        sendSuspendDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isSuspendData){
                    // Markers share the audio executor, so they are written in turn with audio
                    // frames.
                    executorServiceAudioData.submit(new TcpVideoAudioSenderRunnable(VideoChatUtils.fromHexToByteArray("B3B3FFFFFFFFFFFFFFFF"), DataType.SUSPEND_DATA));
                    try {
                        Thread.sleep(250L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        sendSuspendDataThread.start();
    }

    private class TcpVideoAudioSenderRunnable implements Runnable{

        private byte[] videoAudioData;
        private DataType type;
        private byte videoNumber;

        public TcpVideoAudioSenderRunnable(byte[] videoAudioData, DataType type){
            this.type = type;
            // Framing happens here, on the caller's thread, when the task is created, not when it
            // runs.
            this.videoAudioData = applyAdditionalInfoForDataArray(videoAudioData, type);
        }

        public TcpVideoAudioSenderRunnable(byte[] videoAudioData, DataType type, byte videoNumber){
            this.videoNumber = videoNumber;
            this.type = type;
            this.videoAudioData = applyAdditionalInfoForDataArray(videoAudioData, type);
        }

        public void run(){
            try {
                if (type == DataType.VIDEO){
                    Debugger.logSenders("video Value 1: "+unsignedToBytes(videoNumber));
                }
                dataOutputStream.flush();
                dataOutputStream.write(videoAudioData);

                videoAudioData = null;

                if (type == DataType.VIDEO){
                    Debugger.logSenders("video Value 2: "+unsignedToBytes(videoNumber));
                }
            } catch (IOException e) {
                e.printStackTrace();
                Debugger.logSenders(e.getMessage());
            }
        }

        /**
         * Example: a 100-byte audio frame becomes 100 + 4 + 8 = 112 bytes, while the 10-byte
         * suspend marker gets no tag and becomes 18 bytes.
         */
        private byte[] applyAdditionalInfoForDataArray(byte[] buffer, DataType type){
            byte[] audioVideoIdentifier = new byte[]{};
            switch (type){
                case AUDIO:
                    audioVideoIdentifier = VideoChatUtils.fromHexToByteArray("F5F6F7F8");
                    break;
                case VIDEO:
                    audioVideoIdentifier = VideoChatUtils.fromHexToByteArray("F1F2F3F4");
                    break;
                case SUSPEND_DATA:
                    audioVideoIdentifier = new byte[]{};
                    break;
            }

            byte[] endOfRead = VideoChatUtils.fromHexToByteArray("FFFFFFFFFFFFFFFF");
            byte[] result = new byte[buffer.length+audioVideoIdentifier.length+endOfRead.length];
            System.arraycopy(buffer, 0, result, 0, buffer.length);
            System.arraycopy(audioVideoIdentifier, 0, result, buffer.length, audioVideoIdentifier.length);
            System.arraycopy(endOfRead, 0, result, buffer.length+audioVideoIdentifier.length, endOfRead.length);
            return result;
        }

        private int unsignedToBytes(byte b) {
            // Masks the value to the range 0 to 255 for logging, so (byte) -1 prints as 255.
            return b & 0xFF;
        }
    }
}
