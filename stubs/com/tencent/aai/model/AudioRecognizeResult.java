// Stand-in for com.tencent.aai (model.AudioRecognizeResult) written from its callers.
package com.tencent.aai.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Text of one sentence, with its times in milliseconds from the start of the audio. */
public class AudioRecognizeResult {
    private final String voiceId;
    private final String text;
    private final long startTime;
    private final long endTime;

    public AudioRecognizeResult(String voiceId, String text, long startTime, long endTime) {
        this.voiceId = voiceId;
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public String getText() {
        return text;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getResultJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("voice_id", voiceId);
            obj.put("text", text);
            obj.put("start_time", startTime);
            obj.put("end_time", endTime);
        } catch (JSONException e) {
            // Only plain values are put.
        }
        return obj.toString();
    }
}
