/*
 * Process-wide recorder: callers set the config, output path, limits and listener, then call start
 * and stop. start launches a Take thread that copies those settings. The take opens AudioRecord
 * and the output file, then reads 80 ms chunks until it is stopped or reaches the sample cap.
 * Data, volume, the save outcome and the stop are posted to the main looper in that order.
 * Failures in setup end the take early through onRecordError or onFileSaveFailed, and then no
 * onStopRecording is posted.
 */
package com.quasarix.realtimetranslation.util.idealrecorder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.quasarix.realtimetranslation.ZZApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Records 16-bit little-endian PCM from the platform's AudioRecord into a file on a worker thread.
 * StatusListener hears every step on the main thread (onRecordDataOnWorkerThread excepted). Each
 * take keeps the settings and listener it was started with.
 */
public class IdealRecorder {

    /**
     * One eager instance, so settings made by any caller apply to every later take.
     */
    private static final IdealRecorder INSTANCE = new IdealRecorder();

    /**
     * Defaults to 16 kHz mono 16-bit audio from the microphone.
     */
    private RecordConfig config = new RecordConfig(MediaRecorder.AudioSource.MIC, 16000,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    /**
     * Null until setRecordFilePath runs; a take started with a null path fails to open its file
     * and reports onFileSaveFailed.
     */
    private String filePath;
    /**
     * A 60-second cap, which each take converts to a sample count.
     */
    private long maxRecordTime = 60 * 1000L;
    /**
     * A volume report for every 200 ms of audio.
     */
    private long volumeInterval = 200;
    private StatusListener listener = new StatusListener();
    /**
     * The latest take, kept so start can stop it and wait for it.
     */
    private Take take;

    public static IdealRecorder getInstance() {
        return INSTANCE;
    }

    public static class RecordConfig {
        /**
         * Package-private fields, read directly by Take.
         */
        final int audioSource, sampleRate, channelConfig, audioFormat;

        public RecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }
    }

    public void setRecordFilePath(String path) {
        filePath = path;
    }

    /**
     * Setters change only the fields, so the new values apply from the next start.
     */
    public IdealRecorder setRecordConfig(RecordConfig config) {
        this.config = config;
        return this;
    }

    public IdealRecorder setMaxRecordTime(long ms) {
        maxRecordTime = ms;
        return this;
    }

    public IdealRecorder setVolumeInterval(long ms) {
        volumeInterval = ms;
        return this;
    }

    public void setStatusListener(StatusListener listener) {
        // Null is replaced with a plain StatusListener so a take never calls a null listener.
        this.listener = listener != null ? listener : new StatusListener();
    }

    /** Starts a take; one still running is stopped first. */
    public synchronized boolean start() {
        // stop only raises a flag. join then waits up to one second for the old take to release
        // AudioRecord; after that the new take starts regardless.
        stop();
        if (take != null) {
            try {
                take.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
        take = new Take(config, filePath, maxRecordTime, volumeInterval, listener);
        take.start();
        // Always true, because failures arrive later through the listener.
        return true;
    }

    /** Ends the running take, if any. */
    public synchronized void stop() {
        if (take != null) {
            // The loop sees this flag at its next check, after the current read returns, so it may
            // be up to one chunk late.
            take.running = false;
        }
    }

    private class Take extends Thread {
        /**
         * volatile so a write from the caller's thread is seen by the recording loop.
         */
        volatile boolean running = true;
        private final RecordConfig cfg;
        private final String path;
        private final long maxSamples, volumeSamples;
        private final StatusListener l;

        Take(RecordConfig cfg, String path, long maxMs, long volumeMs, StatusListener l) {
            this.cfg = cfg;
            this.path = path;
            // Any channel config other than CHANNEL_IN_STEREO counts as one channel.
            int channels = cfg.channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
            // Limits are counted in samples across all channels. For example, 60000 ms × 16000 × 1
            // / 1000 gives 960000 samples.
            maxSamples = maxMs * cfg.sampleRate * channels / 1000;
            // For example, 200 ms at 16 kHz gives 3200 samples. The minimum of 1 keeps the check
            // below well-defined when volumeMs is 0.
            volumeSamples = Math.max(1, volumeMs * cfg.sampleRate * channels / 1000);
            this.l = l;
        }

        private void post(Runnable r) {
            // Every post goes to the same main-looper queue, so callbacks run in the order they
            // were posted.
            new Handler(Looper.getMainLooper()).post(r);
        }

        @Override
        public void run() {
            // For example, 16000 × 8 / 100 gives 1280 samples. That is 80 ms for mono, but only 40
            // ms per channel for interleaved stereo.
            int chunk = cfg.sampleRate * 8 / 100;     // 80 ms
            AudioRecord record;
            try {
                // Permission is checked first, so a missing grant is reported as such rather than
                // as a broken recorder.
                if (ContextCompat.checkSelfPermission(ZZApplication.getInstance(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    error(IdealConst.RecorderErrorCode.RECORDER_PERMISSION_ERROR, "no RECORD_AUDIO permission");
                    return;
                }
                int min = AudioRecord.getMinBufferSize(cfg.sampleRate, cfg.channelConfig, cfg.audioFormat);
                // getMinBufferSize is in bytes. At 16 kHz, chunk × 4 is 5120 bytes, room for two
                // chunks of 16-bit samples, and the larger of the two sizes is used.
                record = new AudioRecord(cfg.audioSource, cfg.sampleRate, cfg.channelConfig, cfg.audioFormat,
                        Math.max(min, chunk * 4));
            } catch (Exception e) {
                error(IdealConst.RecorderErrorCode.RECORDER_EXCEPTION_OCCUR, String.valueOf(e));
                return;
            }
            // The constructor can return an uninitialised recorder instead of throwing, and it
            // must still be released.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                error(IdealConst.RecorderErrorCode.RECORDER_PERMISSION_ERROR, "AudioRecord not initialised");
                return;
            }
            OutputStream out;
            try {
                // The file is opened only after the recorder is ready, so a recorder failure
                // creates no file. The buffering batches the small chunk writes.
                out = new BufferedOutputStream(new FileOutputStream(path));
            } catch (Exception e) {
                record.release();
                final String msg = "cannot write " + path;
                post(() -> l.onFileSaveFailed(msg));
                return;
            }
            try {
                // Any throw here is ignored; the recording-state check below catches both a throw
                // and a silent failure to start.
                record.startRecording();
            } catch (IllegalStateException ignored) {
            }
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                record.release();
                close(out);
                error(IdealConst.RecorderErrorCode.RECORDER_PERMISSION_ERROR, "AudioRecord did not start");
                return;
            }
            // onStartRecording is posted only once recording is confirmed.
            post(l::onStartRecording);
            // Decided once per take, by reflection on the listener's class.
            boolean wantAll = wantsAllData();
            ByteArrayOutputStream all = wantAll ? new ByteArrayOutputStream() : null;
            short[] buffer = new short[chunk];
            byte[] bytes = new byte[chunk * 2];
            long samples = 0, volumeAt = 0;
            double squares = 0;
            // Cleared on the first write failure. Recording goes on so listeners still get data,
            // but nothing more is written to the file.
            boolean saved = true;
            while (running && samples < maxSamples) {
                // The read never goes past the cap. With a 1050 ms cap at 16 kHz (16800 samples),
                // after 13 chunks (16640 samples) the last read asks for 160.
                int n = record.read(buffer, 0, (int) Math.min(chunk, maxSamples - samples));
                // A negative count is an error code; a read of 0 simply loops again.
                if (n < 0) {
                    error(IdealConst.RecorderErrorCode.RECORDER_READ_ERROR, "AudioRecord.read " + n);
                    break;
                }
                for (int i = 0; i < n; i++) {
                    // Low byte first makes the data little-endian: the sample 0x1234 is written as
                    // 0x34 then 0x12.
                    bytes[2 * i] = (byte) buffer[i];
                    bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                    squares += (double) buffer[i] * buffer[i];
                }
                if (saved) {
                    try {
                        out.write(bytes, 0, 2 * n);
                    } catch (IOException e) {
                        saved = false;
                    }
                }
                if (all != null) {
                    all.write(bytes, 0, 2 * n);
                }
                samples += n;
                // This callback gets the live buffer, which the next read overwrites. The
                // main-thread callback gets a copy because its post runs later.
                l.onRecordDataOnWorkerThread(buffer, n);
                final short[] copy = Arrays.copyOf(buffer, n);
                post(() -> l.onRecordData(copy, copy.length));
                // The volume is 10·log10(1 + mean square) over the samples since the last report;
                // the 1 keeps silence at 0. Samples of ±1000 give a mean square of 1e6, about 60.
                // Reports can overshoot the interval: with a 3200-sample interval, one comes after
                // three chunks (3840 samples).
                if (samples - volumeAt >= volumeSamples) {
                    final int volume = (int) (10 * Math.log10(1 + squares / (samples - volumeAt)));
                    post(() -> l.onVoiceVolume(volume));
                    volumeAt = samples;
                    squares = 0;
                }
            }
            // Reached after a stop, the cap or a read error; stop can throw if the recorder never
            // ran.
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
            record.release();
            // close flushes the buffer, so a write failure can first show up here.
            saved &= close(out);
            if (saved) {
                post(() -> l.onFileSaveSuccess(path));
            } else {
                post(() -> l.onFileSaveFailed("cannot write " + path));
            }
            // Sent only when the listener overrides onRecordedAllData, and it holds the same bytes
            // the file received.
            if (all != null) {
                final byte[] pcm = all.toByteArray();
                post(() -> l.onRecordedAllData(pcm));
            }
            // Posted last, after the save result and the full data.
            post(l::onStopRecording);
        }

        private boolean close(OutputStream out) {
            try {
                out.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        private void error(final int code, final String msg) {
            post(() -> l.onRecordError(code, msg));
        }

        /** The whole take is kept in memory only for a listener that overrides onRecordedAllData. */
        private boolean wantsAllData() {
            // getMethod finds the most-derived public declaration. Any subclass that overrides the
            // method, including an anonymous one, declares it itself, so the result is true.
            try {
                return l.getClass().getMethod("onRecordedAllData", byte[].class).getDeclaringClass()
                        != StatusListener.class;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    }
}
