package com.quasarix.realtimetranslation.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.quasarix.realtimetranslation.util.CommonUtil;

/**
 * The platform's text-to-speech engine. Text asked for before the engine is bound is spoken once
 * it is ready.
 */
public class TTSUtil implements TextToSpeech.OnInitListener {

    private final TextToSpeech textToSpeech;
    private boolean ready;
    private String pending;

    public TTSUtil(Context context) {
        textToSpeech = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready && pending != null) {
            speak(pending);
            pending = null;
        }
    }

    /** Speaks text, replacing whatever is being spoken. */
    public void speak(String text) {
        if (!ready) {
            pending = text;
            return;
        }
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts");
    }

    /** Stops speaking and releases the engine. */
    public void onRelaseSpeek() {
        textToSpeech.stop();
        textToSpeech.shutdown();
    }

    /** Whether the language (a tag from CommonUtil.transferLanguages, e.g. "en-US") can be spoken. */
    public boolean isSupportVoiceBaiduByLanguage(String languageType) {
        for (int i = 0; i < CommonUtil.transferLanguages.length; i++) {
            if (CommonUtil.transferLanguages[i].equals(languageType)) {
                return "1".equals(CommonUtil.supportVoiceBaiduLanguages[i]);
            }
        }
        return false;
    }
}
