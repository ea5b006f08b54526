/*
 * Opens the recorder in start() and throws ClientException if it cannot record, then serves PCM
 * from read() until stop() releases it. audioRecord is the only shared state: start sets it, stop
 * clears it first, and read returns -1 once it is null. The listener hears start and stop, and it
 * gets each non-empty read through both onRecordData callbacks.
 */
package com.quasarix.realtimetranslation.fragment;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.exception.ClientException;

import java.util.Arrays;

/**
 * The microphone as the recogniser's audio: 16 kHz mono 16-bit PCM from the platform's AudioRecord.
 * The recogniser calls start, read and stop on its worker thread; each buffer read is also handed
 * to the listener (as a copy, since the listener may use it later on the UI thread).
 */
public class DemoAudioRecordDataSource implements PcmAudioDataSource {

    /**
     * Samples per second. SAMPLE_RATE / 5 is 3200 samples, which is 0.2 s.
     */
    private static final int SAMPLE_RATE = 16000;

    /**
     * Only reported through isSetSaveAudioRecordFiles; no file is written in this class.
     */
    private final boolean isSaveAudioRecordFiles;
    private AudioRecord audioRecord;
    private OnAudioStatusUpdateListener listener;

    public interface OnAudioStatusUpdateListener {
        /** status is the recorder's recording state (AudioRecord.RECORDSTATE_*). */
        void onRecordData(int status, short[] data, int length);

        void onStartRecording();

        void onStopRecording();

        void onRecordData(short[] data, int nReadSize);
    }

    public DemoAudioRecordDataSource(boolean isSaveAudioRecordFiles) {
        this.isSaveAudioRecordFiles = isSaveAudioRecordFiles;
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() throws ClientException {
        // Buffer size in bytes: if min is below 3200, the result is 3200 * 2 = 6400 bytes, which
        // is 3200 16-bit samples or 0.2 s. A larger min is doubled instead.
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, SAMPLE_RATE / 5) * 2);
        } catch (RuntimeException e) {
            // Errors from the AudioRecord constructor reach the recogniser as ClientException.
            throw new ClientException(-10, "AudioRecord: " + e);
        }
        // An uninitialised recorder is never started, so the next check fails and throws.
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording();
        }
        // Released before throwing so the microphone is freed, and audioRecord is left null so
        // read returns -1.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            audioRecord = null;
            throw new ClientException(-11, "AudioRecord did not start");
        }
        if (listener != null) {
            listener.onStartRecording();
        }
    }

    @Override
    public int read(short[] audioPcmData, int length) {
        // The field is read once, so the null check and the read use the same recorder.
        AudioRecord record = audioRecord;
        if (record == null) {
            return -1;
        }
        int n = record.read(audioPcmData, 0, length);
        // Zero or negative results are returned as they are, with no listener call. The copy holds
        // only the n samples read.
        if (n > 0 && listener != null) {
            short[] copy = Arrays.copyOf(audioPcmData, n);
            listener.onRecordData(record.getRecordingState(), copy, n);
            listener.onRecordData(copy, n);
        }
        return n;
    }

    @Override
    public void stop() {
        // Cleared first, so reads after this return -1 and a second stop does nothing.
        AudioRecord record = audioRecord;
        audioRecord = null;
        if (record == null) {
            return;
        }
        try {
            // Only a recorder that is still recording is stopped. An IllegalStateException here is
            // ignored, and release still runs.
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                record.stop();
            }
        } catch (IllegalStateException e) {
            // already stopped
        }
        record.release();
        // Fires only when a recorder was open, so repeated stops notify once.
        if (listener != null) {
            listener.onStopRecording();
        }
    }

    @Override
    public boolean isSetSaveAudioRecordFiles() {
        return isSaveAudioRecordFiles;
    }
}
