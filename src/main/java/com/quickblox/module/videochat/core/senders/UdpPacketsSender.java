/*
 * Sends audio and video to the opponent as UDP datagrams, each payload followed by an eight-byte
 * type tag and no separator. setOpponentIpPort must succeed before any other method is called,
 * because it creates the audio and video runnables and starts a thread for each. The send methods
 * only tag the data and append it to the runnable's inherited videoAudioDatas list. Each thread
 * waits until isSuspendData is cleared, then sends list entries oldest first, sleeping 5 ms
 * whenever the list is empty, until isSendData is cleared. Video frames larger than 49900 bytes
 * are split into numbered chunks that UdpPacketsReceiver reassembles.
 */
package com.quickblox.module.videochat.core.senders;

import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UdpPacketsSender implements PacketsSender {

    /**
     * Largest payload per datagram; the receiver uses the same 49900 to recognise the last chunk
     * of a frame.
     */
    private static final int udpPacketLength = 49900;
    /**
     * Packet number 0 marks an unsplit video frame, and split chunks are numbered from 1.
     */
    private static final byte NO_PACKET = 0;

    private UdpVideoAudioSenderRunnable audioSenderRunnable;
    private UdpVideoAudioSenderRunnable videoSenderRunnable;

    private Thread audioDataThread;
    private Thread videoDataThread;

    private DatagramSocket datagramSocket;

    public UdpPacketsSender(DatagramSocket datagramSocket){
        Debugger.logConnection("UdpPacketsSender starts");
        this.datagramSocket = datagramSocket;
    }

    /** Starts sending to the opponent; false, with nothing started, if its address doesn't resolve. */
    public boolean setOpponentIpPort(String address, String port){
        InetAddress opponentAddress;
        int opponentPort;
        try {
            opponentAddress = InetAddress.getByName(address);
            // A non-numeric port throws NumberFormatException out of this method before any
            // runnable is created.
            opponentPort = Integer.parseInt(port);
            videoSenderRunnable = new UdpVideoAudioSenderRunnable(opponentAddress,opponentPort);
            audioSenderRunnable = new UdpVideoAudioSenderRunnable(opponentAddress,opponentPort);
            startVideoAudioSend();
        } catch (UnknownHostException e) {
            Debugger.logConnection(e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public void sendAudioData(byte[] audioData) {
        Debugger.logSenders("sendAudioDataUdp");
        audioSenderRunnable.videoAudioDatas.add(applyAdditionalInfoForDataArray(audioData, DataType.AUDIO, NO_PACKET));
    }

    @Override
    public void sendVideoData(byte[] videoData, byte videoNumber) {
        Debugger.logSenders("sendVideoDataUdp");
        // A frame of 49900 bytes or less goes out as one datagram with the full video tag.
        if (videoData.length > udpPacketLength){
            int last; int count = 0;
            // Cuts full 49900-byte chunks while more bytes follow, and the remaining 1 to 49900
            // bytes become the final chunk. Example: 120000 bytes gives chunks 1 and 2 of 49900
            // bytes and chunk 3 of 20200 bytes.
            for (last = 0; (last + udpPacketLength) < videoData.length; last += udpPacketLength) {
                byte[] chunk = new byte[udpPacketLength];
                System.arraycopy(videoData, last, chunk, 0, udpPacketLength);
                ++count;
                videoSenderRunnable.videoAudioDatas.add(applyAdditionalInfoForDataArray(chunk, DataType.VIDEO, (byte) count));
            }
            byte[] lastChunk = new byte[videoData.length - last];
           System.arraycopy(videoData, last, lastChunk, 0, lastChunk.length);
            videoSenderRunnable.videoAudioDatas.add(applyAdditionalInfoForDataArray(lastChunk, DataType.VIDEO, (byte) ++count));
        }
        else {
            videoSenderRunnable.videoAudioDatas.add(applyAdditionalInfoForDataArray(videoData, DataType.VIDEO, NO_PACKET));
        }
    }
    @Override
    public void sendSuspendData(boolean isSuspendData) {
        // run checks isSuspendData only before its send loop begins, so this flag gates when
        // sending starts.
        audioSenderRunnable.isSuspendData = isSuspendData;
        videoSenderRunnable.isSuspendData = isSuspendData;
    }

    @Override
    public void stopSendingData(){
        // Clearing isSendData ends each thread's send loop after its current send or sleep;
        // entries still in the lists are not sent.
        audioSenderRunnable.isSendData = false;
        videoSenderRunnable.isSendData = false;
        audioSenderRunnable.isSuspendData = true;
        videoSenderRunnable.isSuspendData = true;
    }

    /**
     * Example: a 100-byte audio frame becomes 108 bytes, and video chunk 3 ends in the seven-byte
     * prefix followed by the byte 3.
     */
    private byte[] applyAdditionalInfoForDataArray(byte[] buffer, DataType type, byte packetNumber){
        byte[] audioVideoIdentifier = new byte[]{};
        switch (type){
            case AUDIO:
                audioVideoIdentifier = VideoChatUtils.fromHexToByteArray("FFFEFDFCFBFAF8F7");
                break;
            case VIDEO:
                if (packetNumber == 0) {
                    audioVideoIdentifier = VideoChatUtils.fromHexToByteArray("FFFEFDFCFBFAF9FF");
                } else {
                    audioVideoIdentifier = new byte[8];
                    byte[] videoIdentifierTemp = VideoChatUtils.fromHexToByteArray("FFFEFDFCFBFAF9");
                    System.arraycopy(videoIdentifierTemp, 0, audioVideoIdentifier, 0, videoIdentifierTemp.length);
                    audioVideoIdentifier[audioVideoIdentifier.length - 1] = packetNumber;
                }
                break;
        }
        byte[] result = new byte[buffer.length+audioVideoIdentifier.length];
        System.arraycopy(buffer, 0, result, 0, buffer.length);
        System.arraycopy(audioVideoIdentifier, 0, result, buffer.length, audioVideoIdentifier.length);
        return result;
    }

    private void startVideoAudioSend(){
        videoDataThread = new Thread(videoSenderRunnable);
        videoDataThread.start();
        audioDataThread = new Thread(audioSenderRunnable);
        audioDataThread.start();
    }

   private class UdpVideoAudioSenderRunnable extends SenderRunnable{

        private InetAddress opponentAddress;
        private int opponentPort;

        public UdpVideoAudioSenderRunnable(InetAddress opponentAddress, int opponentPort){
            this.opponentAddress = opponentAddress;
            this.opponentPort = opponentPort;
        }

        public void run(){
            while (isSuspendData){
                VideoChatUtils.fromHexToByteArray("B3B3FFFFFFFFFFFFFFFF");
            }
            while (isSendData) {
                if (videoAudioDatas.isEmpty()) {
                    try {
                        Thread.sleep(5L);
                    } catch (InterruptedException e) {
                        // An interrupt during the idle sleep ends the thread.
                        return;
                    }
                    continue;
                }
                // Sends the oldest entry and then removes it; a failed send is only logged in
                // sendVideoAudioData, and the entry is still removed.
                sendVideoAudioData(videoAudioDatas.get(0));
                videoAudioDatas.remove(0);
            }
        }

        protected void sendVideoAudioData(byte[] videoAudioData) {
            DatagramPacket outgoingPacket =
                    new DatagramPacket(videoAudioData, videoAudioData.length, opponentAddress, opponentPort);
            try {
                datagramSocket.send(outgoingPacket);
            } catch (IOException e) {
                Debugger.logSenders(e.getMessage());
            }
        }
    }
}
