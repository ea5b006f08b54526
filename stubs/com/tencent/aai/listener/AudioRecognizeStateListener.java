// Stand-in for com.tencent.aai (listener.AudioRecognizeStateListener) written from its callers.
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

/** Recording state, on the main thread. */
public interface AudioRecognizeStateListener {

    void onStartRecord(AudioRecognizeRequest request);

    void onStopRecord(AudioRecognizeRequest request);

    /** A copy of each chunk read from the data source. */
    void onNextAudioData(short[] audioData, int readBufferLength);

    /** Silence lasted longer than the configured audioFlowSilenceTimeOut. */
    void onSilentDetectTimeOut();

    /** volume is 0..100, from the RMS of the latest chunk. */
    void onVoiceVolume(AudioRecognizeRequest request, int volume);
}
