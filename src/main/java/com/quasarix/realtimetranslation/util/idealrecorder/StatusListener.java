/*
 * Recorder callback base class whose methods are all empty, so a subclass overrides only the
 * events it needs, as the dialog's anonymous subclass does. Besides the start, data, volume,
 * error, save and stop events, it offers a worker-thread data hook and a hook that receives the
 * whole recording as PCM bytes.
 */
package com.quasarix.realtimetranslation.util.idealrecorder;

public class StatusListener {

    public void onStartRecording() {
    }

    public void onRecordDataOnWorkerThread(short[] data, int length){
    }

    public void onRecordData(short[] data, int length) {
    }

    public void onVoiceVolume(int volume) {
    }

    public void onRecordError(int code, String errorMsg) {
    }

    public void onFileSaveFailed(String error) {
    }

    public void onFileSaveSuccess(String fileUri) {
    }

    public void onStopRecording() {
    }

    /**
     * 录音完成时回调，返回完整的PCM数据
     * @param pcmData 完整的PCM音频数据
     */
    public void onRecordedAllData(byte[] pcmData) {
    }
}
