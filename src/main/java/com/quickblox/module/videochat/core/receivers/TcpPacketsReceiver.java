/*
 * Receives a TCP byte stream of audio and video frames on a background thread and cuts it into
 * packets for the inherited parser. setDataSocket must be called before startReceiver, because it
 * builds the runnable and the thread that startReceiver starts. The runnable appends each read to
 * a carry-over buffer and splits that buffer at every run of eight 0xFF bytes. Each piece still
 * ends in its four-byte type tag and is passed to parseIncomingData, while bytes after the last
 * separator wait for the next read. stopReceiver closes the socket, which ends the blocking read
 * and the loop.
 */
package com.quickblox.module.videochat.core.receivers;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.PacketsReceiver;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

public class TcpPacketsReceiver extends PacketsReceiver {

    private TcpAudioVideoReceiverRunnable tcpAudioVideoReceiverRunnable;
    private Thread tcpAudioVideoReceiverThread;

    public TcpPacketsReceiver(OnConnectingClientListener onConnectingClientListener) {
        super(onConnectingClientListener);
        // These four-byte tags match the ones TcpPacketsSender appends just before its eight-byte
        // separator.
        audioIdentifier = "F5F6F7F8";
        videoIdentifier = "F1F2F3F4";
        audioTypeLength = 4;
        videoTypeLength = 4;
    }

    public void setDataSocket(Socket dataSocket, DataInputStream dataInputStream){
        // Each call replaces both the runnable and the thread, and a Thread can be started only
        // once, so every new socket needs a fresh call before startReceiver.
        tcpAudioVideoReceiverRunnable = new TcpAudioVideoReceiverRunnable(dataSocket, dataInputStream);
        tcpAudioVideoReceiverThread = new Thread(tcpAudioVideoReceiverRunnable);
    }

    @Override
    public void startReceiver(){
        Debugger.logReceivers("startTcpReceiver");
        tcpAudioVideoReceiverThread.start();
    }
    @Override
    public void stopReceiver(){
        Debugger.logReceivers("stopTcpReceiver");
        try {
            // Closing comes first so that a read blocked in run throws IOException and the loop
            // ends, even while the thread cannot see the flag change.
            tcpAudioVideoReceiverRunnable.dataSocket.close();
            tcpAudioVideoReceiverRunnable.isRunning = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class TcpAudioVideoReceiverRunnable implements Runnable{

        private static final int PACKET_SEPARATOR_LENGTH = 8;
        private static final int NOT_FOUND = -1;

        private volatile Socket dataSocket;
        private DataInputStream dataInputStream;
        /**
         * Holds bytes that have been read but not yet followed by a separator; it starts empty and
         * carries over from one read to the next.
         */
        private byte[] previousReceivedData;
        private volatile boolean isRunning;

        public TcpAudioVideoReceiverRunnable(Socket dataSocket, DataInputStream dataInputStream){
            this.dataInputStream = dataInputStream;
            this.dataSocket = dataSocket;
            isRunning = true;
            previousReceivedData = new byte[]{};
        }

        @Override
        public void run(){

            // The inherited sendErrorTask is posted to the main thread to run five seconds after
            // receiving starts; each successful read below sets sendError to false.
            new Handler(Looper.getMainLooper()).postDelayed(sendErrorTask, 5000);

            while (isRunning){
                byte[] buffer = new byte[4000];
                int count;
                try {
                    // read may return fewer than 4000 bytes, so one packet can span several reads;
                    // -1 means the peer closed the stream and ends the loop.
                    count = dataInputStream.read(buffer);
                    if (count != -1){
                        sendError = false;
                        divideIntoVideoAudioPackets(buffer, count);
                    } else {
                        isRunning = false;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    isRunning = false;
                }
            }

        }

        /**
         * Appends the new bytes to the carry-over and extracts every complete packet. Example:
         * carry-over [A] plus read [B, eight 0xFF, C] gives [A, B, eight 0xFF, C]; the separator
         * is found at 2, [A, B] is parsed, and [C] is kept.
         */
        private void divideIntoVideoAudioPackets(byte[] buffer, int count) {
            // Any exception from splitting or parsing is swallowed here, so the read loop in run
            // keeps going.
            try {
                int separatorPosition = 0;
                //separate packages depending on last 8 bytes (FF)
                int previousReceivedDataLength = previousReceivedData.length;
                previousReceivedData = Arrays.copyOf(previousReceivedData, previousReceivedData.length+count);
                System.arraycopy(buffer, 0, previousReceivedData, previousReceivedDataLength, count);
                Debugger.logReceivers("before cycle: " + count);
                while (separatorPosition != NOT_FOUND) {
                    separatorPosition = findPackageSeparatorPosition(previousReceivedData);
                    if (separatorPosition == NOT_FOUND) {
                        break;
                    }
                    byte[] audioVideoBuffer = Arrays.copyOfRange(previousReceivedData, 0, separatorPosition);
                    parseIncomingData(audioVideoBuffer);
                    // Drops the parsed packet together with its eight separator bytes, so the next
                    // search starts on the remaining data.
                    previousReceivedData = Arrays.copyOfRange(previousReceivedData,
                            separatorPosition + PACKET_SEPARATOR_LENGTH, previousReceivedData.length);
                }
                Debugger.logReceivers("after cycle: " + count);
                System.gc();
            } catch (Exception ignored){
            }
        }

        /**
         * find the position of the "Separator Ping Package"
         * {255,255,255,255,255,255,255,255} in the buffer
         */
        public int findPackageSeparatorPosition(byte[] buffer) {
            // Counts consecutive -1 bytes (0xFF), and any other byte resets the count. Example:
            // 0xFF at indices 3 to 10 reaches a count of 8 at index 10, which gives 10 + 1 - 8 =
            // 3, the start of the run. In a longer run only the first eight bytes count, so the
            // extra 0xFF bytes stay at the front of the remainder.
            byte length = 0;
            int position;
            for (position = 0; position < buffer.length; position++) {
                if (buffer[position] == -1) {
                    length++;
                    if (length == PACKET_SEPARATOR_LENGTH) {
                        return position + 1 - PACKET_SEPARATOR_LENGTH;
                    }
                } else {
                    length = 0;
                }
            }
            return NOT_FOUND;
        }
    }
}
