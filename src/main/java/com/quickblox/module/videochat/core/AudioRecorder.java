/*
 * Records the microphone (8 kHz, mono, 16-bit PCM) on its own thread and hands each read buffer to
 * the listener's onMicrophoneDataReceive, which sends it on to the sessions; playAudio plays the
 * opponent's audio in the same format.
 */
package com.quickblox.module.videochat.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.utils.Debugger;

import java.util.Arrays;

/**
 * Start, stop and playAudio lock this object; the record thread reads only the volatile flag and
 * listener, so those fields are its only link to the caller.
 */
public class AudioRecorder {

    private static final int SAMPLE_RATE = 8000;

    /**
     * Declared volatile so that the record thread sees a listener set or cleared from another
     * thread on its next read.
     */
    private volatile OnQBVideoChatListener audioListenCallBack;
    private Thread recordThread;
    private volatile boolean isRecording;
    private AudioTrack audioTrack;

    public void setAudioListenCallBack(OnQBVideoChatListener audioListenCallBack) {
        this.audioListenCallBack = audioListenCallBack;
    }

    public synchronized void startAudioRecorder() {
        // Calling start again while recording does nothing.
        if (isRecording) {
            return;
        }
        isRecording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        });
        recordThread.start();
    }

    public synchronized void stopAudioRecorder() {
        // Clearing the flag ends the read loop after its current read, and the interrupt breaks
        // the 20 ms sleep; the thread releases the recorder itself in its finally block.
        isRecording = false;
        if (recordThread != null) {
            recordThread.interrupt();
            recordThread = null;
        }
    }

    private void record() {
        // At least 640 bytes, which is 320 samples or 40 ms at 8 kHz 16-bit mono; a negative error
        // code from getMinBufferSize also falls back to 640.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 640);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        byte[] buffer = new byte[bufferSize];
        try {
            audioRecord.startRecording();
            while (isRecording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                OnQBVideoChatListener listener = audioListenCallBack;
                if (read > 0 && listener != null) {
                    // Passes a copy trimmed to the bytes read, so the listener can keep it while
                    // the buffer is reused; with no listener, the data is dropped.
                    listener.onMicrophoneDataReceive(Arrays.copyOf(buffer, read));
                } else if (read <= 0) {
                    // Nothing was read, or an error code came back, so pause 20 ms rather than
                    // spin.
                    Thread.sleep(20L);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt from stopAudioRecorder during the sleep ends recording normally.
            Debugger.logConnection("audio recorder stopped");
        } catch (RuntimeException e) {
            // Covers, for example, startRecording throwing IllegalStateException when the recorder
            // did not initialize; the error is logged and the thread ends.
            Debugger.logError(e);
        } finally {
            // Frees the microphone whatever ended the loop.
            audioRecord.release();
        }
    }

    public synchronized void playAudio(byte[] data) {
        // The track is created on the first packet and kept; its buffer is at least as long as
        // that first packet.
        if (audioTrack == null) {
            int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), data.length);
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
        }
        // In stream mode this write blocks until the data is queued, and the lock on this object
        // is held meanwhile.
        audioTrack.write(data, 0, data.length);
    }
}
