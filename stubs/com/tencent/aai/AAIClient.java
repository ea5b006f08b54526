// Stand-in for com.tencent.aai (AAIClient) written from its callers.
package com.tencent.aai;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Plain stand-in for the real-time speech recogniser. A worker thread pulls 16 kHz PCM from the
 * request's data source until stopAudioRecognize/cancelAudioRecognize or the end of the audio. The
 * audio is cut into 100 ms frames; a run of frames with RMS above 500 is a sentence, and a run
 * ended by a quiet frame (or by the stop) is reported as the text "语音<k> <seconds>秒". Every
 * callback arrives on the main thread.
 */
public class AAIClient {
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_SAMPLES = SAMPLE_RATE / 10;
    private static final double VOICE_RMS = 500;
    private static final long JOIN_TIMEOUT_MS = 1000;

    private final Context context;
    private final int appId;
    private final int projectId;
    private final String secretId;
    private final String secretKey;
    private final String token;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Task current;
    private boolean released;

    /**
     * The ids, keys and token are only stored and never read, so any values work here; the real
     * client uses them to sign its requests to the recognition service.
     */
    public AAIClient(Context context, int appid, int projectId, String secretId, String secretKey,
                     String token) {
        this.context = context;
        this.appId = appid;
        this.projectId = projectId;
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
    }

    /** Starts a recognition on a worker thread; a recognition still running is cancelled first. */
    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener,
                                    AudioRecognizeConfiguration configuration) {
        if (released) {
            final ClientException e = new ClientException(-1, "AAIClient is released");
            mainHandler.post(() -> {
                if (resultListener != null) {
                    resultListener.onFailure(request, e, null, null);
                }
            });
            return;
        }
        cancelAudioRecognize();
        AudioRecognizeConfiguration config = configuration != null
                ? configuration : new AudioRecognizeConfiguration.Builder().build();
        Task task = new Task(request, resultListener, stateListener, config);
        synchronized (this) {
            current = task;
        }
        task.start();
    }

    /** Ends the recording; the results of the audio read so far are still reported. */
    public void stopAudioRecognize() {
        Task task = currentTask();
        if (task != null) {
            task.stopRequested = true;
        }
    }

    /** Ends the recording without further results; returns whether a recognition was running. */
    public boolean cancelAudioRecognize() {
        Task task = currentTask();
        if (task == null) {
            return false;
        }
        task.cancelled = true;
        if (Thread.currentThread() != task) {
            try {
                task.join(JOIN_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    public void release() {
        released = true;
        cancelAudioRecognize();
    }

    private synchronized Task currentTask() {
        return current != null && current.isAlive() ? current : null;
    }

    private final class Task extends Thread {
        private final AudioRecognizeRequest request;
        private final AudioRecognizeResultListener resultListener;
        private final AudioRecognizeStateListener stateListener;
        private final AudioRecognizeConfiguration config;
        private final String voiceId = UUID.randomUUID().toString();
        volatile boolean stopRequested;
        volatile boolean cancelled;

        // Sentence cutting, counted in samples.
        private final short[] frame = new short[FRAME_SAMPLES];
        private int frameFill;
        private long samplesSeen;
        private boolean inRun;
        private long runStart;
        private long runSamples;
        private long quietSamples;
        private boolean silenceReported;
        private final List<String> texts = new ArrayList<>();
        private long lastVolumeTime;

        Task(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
             AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration config) {
            super("AAIClient-recognize");
            this.request = request;
            this.resultListener = resultListener;
            this.stateListener = stateListener;
            this.config = config;
        }

        @Override
        public void run() {
            PcmAudioDataSource source = request != null ? request.getPcmAudioDataSource() : null;
            if (source == null) {
                fail(new ClientException(-2, "no pcmAudioDataSource in the request"));
                return;
            }
            try {
                source.start();
            } catch (ClientException e) {
                fail(e);
                return;
            } catch (RuntimeException e) {
                fail(new ClientException(-3, "audio source failed to start: " + e));
                return;
            }
            post(() -> {
                if (stateListener != null) {
                    stateListener.onStartRecord(request);
                }
            });
            short[] buffer = new short[FRAME_SAMPLES];
            ClientException readError = null;
            while (!stopRequested && !cancelled) {
                int n;
                try {
                    n = source.read(buffer, buffer.length);
                } catch (RuntimeException e) {
                    readError = new ClientException(-4, "audio source failed to read: " + e);
                    break;
                }
                if (n <= 0) {
                    break;
                }
                n = Math.min(n, buffer.length);
                onChunk(buffer, n);
            }
            source.stop();
            if (readError != null) {
                fail(readError);
            }
            if (cancelled) {
                post(() -> {
                    if (stateListener != null) {
                        stateListener.onStopRecord(request);
                    }
                });
                return;
            }
            if (frameFill > 0) {
                onFrame(frameFill);
                frameFill = 0;
            }
            if (inRun) {
                endRun();
            }
            final String whole = String.join(" ", texts);
            post(() -> {
                if (stateListener != null) {
                    stateListener.onStopRecord(request);
                }
            });
            postResult(() -> resultListener.onSuccess(request, whole));
        }

        private void onChunk(short[] buffer, int n) {
            final short[] copy = Arrays.copyOf(buffer, n);
            post(() -> {
                if (stateListener != null) {
                    stateListener.onNextAudioData(copy, copy.length);
                }
            });
            long now = SystemClock.uptimeMillis();
            if (now - lastVolumeTime >= config.getMinVolumeCallbackTime()) {
                lastVolumeTime = now;
                final int volume = volumeOf(rms(buffer, 0, n));
                post(() -> {
                    if (stateListener != null) {
                        stateListener.onVoiceVolume(request, volume);
                    }
                });
            }
            for (int i = 0; i < n; i++) {
                frame[frameFill++] = buffer[i];
                if (frameFill == FRAME_SAMPLES) {
                    onFrame(FRAME_SAMPLES);
                    frameFill = 0;
                }
            }
        }

        /** One 100 ms frame (shorter only at the end): voiced frames make runs, a quiet one ends a run. */
        private void onFrame(int length) {
            boolean voiced = rms(frame, 0, length) > VOICE_RMS;
            if (voiced) {
                if (!inRun) {
                    inRun = true;
                    runStart = samplesSeen;
                    runSamples = 0;
                }
                runSamples += length;
                quietSamples = 0;
                silenceReported = false;
            } else {
                if (inRun) {
                    endRun();
                }
                quietSamples += length;
                if (config.isSilentDetectTimeOut() && !silenceReported
                        && quietSamples * 1000 / SAMPLE_RATE >= config.getAudioFlowSilenceTimeOut()) {
                    silenceReported = true;
                    post(() -> {
                        if (stateListener != null) {
                            stateListener.onSilentDetectTimeOut();
                        }
                    });
                    if (config.isSilentDetectTimeOutAutoStop()) {
                        stopRequested = true;
                    }
                }
            }
            samplesSeen += length;
        }

        private void endRun() {
            inRun = false;
            final int seq = texts.size();
            // The text is a made-up label with the sentence number and length in seconds, not
            // recognised speech as the real client gets it from the service: a second run of 24000
            // samples gives 24000 / 16000 = 1.5, so "语音2 1.5秒".
            String text = String.format(Locale.US, "语音%d %.1f秒", seq + 1, runSamples / (double) SAMPLE_RATE);
            texts.add(text);
            final AudioRecognizeResult result = new AudioRecognizeResult(voiceId, text,
                    runStart * 1000 / SAMPLE_RATE, (runStart + runSamples) * 1000 / SAMPLE_RATE);
            // Slice and segment callbacks both get the same finished result once per sentence,
            // after the sentence ends; the real client sends slice results as interim text while
            // the sentence is still being spoken.
            postResult(() -> resultListener.onSliceSuccess(request, result, seq));
            postResult(() -> resultListener.onSegmentSuccess(request, result, seq));
        }

        private void fail(final ClientException e) {
            postResult(() -> resultListener.onFailure(request, e, null, null));
        }

        private void post(Runnable r) {
            mainHandler.post(r);
        }

        /** Results are dropped once the recognition is cancelled (e.g. by release in onDestroy). */
        private void postResult(final Runnable r) {
            mainHandler.post(() -> {
                if (!cancelled && resultListener != null) {
                    r.run();
                }
            });
        }
    }

    private static double rms(short[] data, int from, int length) {
        if (length <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = from; i < from + length; i++) {
            sum += (double) data[i] * data[i];
        }
        return Math.sqrt(sum / length);
    }

    /** 0..100: the RMS in decibels (20·log10), so silence gives 0 and loud speech about 80. */
    private static int volumeOf(double rms) {
        double db = 20 * Math.log10(Math.max(rms, 1));
        return (int) Math.max(0, Math.min(100, db));
    }
}
