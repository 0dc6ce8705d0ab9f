/*
 * Receives audio and video datagrams on a background thread and routes each one by its trailing
 * type tag to the inherited parser. setDataSocket must run before startReceiver, which starts the
 * thread that setDataSocket builds. Audio datagrams and whole video frames go straight to
 * parseIncomingData. A video frame that the sender split across several datagrams is rebuilt in
 * the inherited receivedData buffer from the numbered last byte of each datagram, and it is parsed
 * once its shorter final chunk arrives. stopReceiver closes the socket, which makes the blocking
 * receive throw and ends the thread.
 */
package com.quickblox.module.videochat.core.receivers;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.module.videochat.core.senders.PacketsSender;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.PacketsReceiver;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UdpPacketsReceiver extends PacketsReceiver {

    private UDPAudioVideoReceiverRunnable udpAudioVideoReceiverRunnable;
    private Thread udpAudioVideoReceiverThread;

    public UdpPacketsReceiver(OnConnectingClientListener onConnectingClientListener) {
        super(onConnectingClientListener);
        // Audio datagrams end in this eight-byte tag. Whole video frames end in the eight-byte
        // video tag; split chunks share its first seven bytes (videoTypeLength) and carry a packet
        // number as the eighth byte.
        audioIdentifier = "FFFEFDFCFBFAF8F7";
        videoIdentifier = "FFFEFDFCFBFAF9FF";
        audioTypeLength = 8;
        videoTypeLength = 7;
    }

    public void setDataSocket(DatagramSocket dataSocket){
        udpAudioVideoReceiverRunnable = new UDPAudioVideoReceiverRunnable(dataSocket);
        udpAudioVideoReceiverThread = new Thread(udpAudioVideoReceiverRunnable);
    }
    @Override
    public void startReceiver(){
        Debugger.logConnection("startReceivingDataByUdp");
        udpAudioVideoReceiverThread.start();
    }

    @Override
    public void stopReceiver(){
        // Closing the socket unblocks receive with a SocketException, which run catches before
        // returning.
        udpAudioVideoReceiverRunnable.dataSocket.close();
        udpAudioVideoReceiverRunnable.isRunning = false;
    }

    private class UDPAudioVideoReceiverRunnable implements Runnable{

        private DatagramSocket dataSocket;
        private volatile boolean isRunning;
        /**
         * Number of the last split chunk appended to receivedData; it is 0 when no split frame is
         * in progress.
         */
        private byte lastPacketNumber;

        public UDPAudioVideoReceiverRunnable(DatagramSocket dataSocket){
            this.dataSocket = dataSocket;
            isRunning = true;
        }

        @Override
        public void run(){
            // A single 50000-byte buffer is reused for every datagram; it fits the sender's
            // largest datagram, a 49900-byte chunk plus its eight-byte tag.
            byte[] incomingData = new byte[50000];

            DatagramPacket incomingPacket = new DatagramPacket(incomingData, incomingData.length);
            try {

                new Handler(Looper.getMainLooper()).postDelayed(sendErrorTask, 2000);

                while (isRunning) {
                    dataSocket.receive(incomingPacket);
                    // getLength gives the size of this datagram, so the copy keeps only its bytes
                    // and none left over from a longer earlier datagram.
                    byte[] data = new byte[incomingPacket.getLength()];
                    System.arraycopy(incomingPacket.getData(), 0, data, 0, incomingPacket.getLength());

                    sendError = false;

                    // Datagrams of 30 bytes or fewer are skipped.
                    if (data.length > 30){
                        Debugger.logReceivers("incomingData=" + data.length);
                        checkUdpPacket(data);
                    }

                }

        } catch (SocketException e) {
                Debugger.logReceivers(e.getMessage());
            } catch (IOException e) {
                Debugger.logReceivers(e.getMessage());
            }
        }

        private void checkUdpPacket(byte[] incomingData) {
        // Any type other than audio or video falls to the default branch and is dropped.
        PacketsSender.DataType type = detectPacketType(incomingData);
        switch (type){
            case AUDIO:
                parseIncomingData(incomingData);
                break;
            case VIDEO:
                //First or next video packet
                parseVideoPacket(incomingData);
                break;
            default:
                break;
            }
        }

        private void parseVideoPacket(byte[] incomingData) {
            //check with hex
            //check type data (first or next)
            byte[] trailer = new byte[videoTypeLength+1];
            // Takes the last eight bytes. For an unsplit frame they equal the full video tag; for
            // a chunk they are the shared seven bytes plus the chunk number.
            System.arraycopy(incomingData, incomingData.length - videoTypeLength - 1, trailer, 0,
                    trailer.length );
            if (VideoChatUtils.bytesToHex(trailer).equals(videoIdentifier)) {
                parseIncomingData(incomingData);
            } else {
                //part of a frame split into numbered packets
                byte packetNumber = incomingData[incomingData.length-1];
                // Chunks are numbered from 1, so a number no higher than the previous one means a
                // new frame has begun, and whatever was collected is parsed first.
                if (packetNumber <= lastPacketNumber){
                    //numbering restarted, so the collected frame is complete
                    parseIncomingData(receivedData);
                    //cleanup
                    receivedData = new byte[0];
                }
                byte[] before = new byte[receivedData != null ? receivedData.length : 0];
                System.arraycopy(receivedData, 0, before, 0, before.length);
                // Appends this chunk without its eight-byte tag, so receivedData holds only raw
                // frame bytes.
                receivedData = new byte[before.length + incomingData.length - videoTypeLength - 1];
                System.arraycopy(before, 0, receivedData, 0, before.length);
                System.arraycopy(incomingData, 0, receivedData, before.length,
                        incomingData.length - videoTypeLength - 1);
                lastPacketNumber = packetNumber;
                // Example: a 120000-byte frame arrives as chunks 1 and 2 of 49900 bytes and chunk
                // 3 of 20200 bytes. Only chunk 3 is below 49900, so all 120000 bytes are parsed
                // together and the state resets.
                if (incomingData.length - videoTypeLength - 1 < 49900) {
                    //a chunk shorter than the sender's chunk size is the frame's last
                    parseIncomingData(receivedData);
                    receivedData = new byte[0];
                    lastPacketNumber = 0;
                }
            }
        }
    }
}
