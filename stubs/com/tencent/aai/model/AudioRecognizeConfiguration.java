// Stand-in for com.tencent.aai (model.AudioRecognizeConfiguration) written from its callers.
package com.tencent.aai.model;

/** Silence detection and volume reporting of one recognition. */
public class AudioRecognizeConfiguration {
    private final boolean silentDetectTimeOut;
    private final boolean silentDetectTimeOutAutoStop;
    private final int audioFlowSilenceTimeOut;
    private final int minVolumeCallbackTime;
    private final boolean compress;

    private AudioRecognizeConfiguration(Builder builder) {
        silentDetectTimeOut = builder.silentDetectTimeOut;
        silentDetectTimeOutAutoStop = builder.silentDetectTimeOutAutoStop;
        audioFlowSilenceTimeOut = builder.audioFlowSilenceTimeOut;
        minVolumeCallbackTime = builder.minVolumeCallbackTime;
        compress = builder.compress;
    }

    public boolean isSilentDetectTimeOut() {
        return silentDetectTimeOut;
    }

    public boolean isSilentDetectTimeOutAutoStop() {
        return silentDetectTimeOutAutoStop;
    }

    public int getAudioFlowSilenceTimeOut() {
        return audioFlowSilenceTimeOut;
    }

    public int getMinVolumeCallbackTime() {
        return minVolumeCallbackTime;
    }

    public static class Builder {
        private boolean silentDetectTimeOut = true;
        private boolean silentDetectTimeOutAutoStop = true;
        private int audioFlowSilenceTimeOut = 5000;
        private int minVolumeCallbackTime = 80;
        private boolean compress;

        /** Whether long silence is reported (onSilentDetectTimeOut). */
        public Builder setSilentDetectTimeOut(boolean enable) {
            silentDetectTimeOut = enable;
            return this;
        }

        /** Whether long silence also stops the recognition (only with setSilentDetectTimeOut(true)). */
        public Builder setSilentDetectTimeOutAutoStop(boolean enable) {
            silentDetectTimeOutAutoStop = enable;
            return this;
        }

        /** Milliseconds of silence that count as long silence. */
        public Builder audioFlowSilenceTimeOut(int ms) {
            audioFlowSilenceTimeOut = ms;
            return this;
        }

        /** Least milliseconds between two onVoiceVolume calls. */
        public Builder minVolumeCallbackTime(int ms) {
            minVolumeCallbackTime = ms;
            return this;
        }

        /**
         * The compress flag is kept but never read, so audio is handled the same either way; in
         * the real SDK it selects compressed audio upload.
         */
        public Builder isCompress(boolean compress) {
            this.compress = compress;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return new AudioRecognizeConfiguration(this);
        }
    }
}
