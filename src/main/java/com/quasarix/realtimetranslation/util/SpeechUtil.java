/*
 * Runs one-shot dictation on Android's SpeechRecognizer, held in static fields shared by the whole
 * app. init must run before startDictation, because the recognizer is created only there. Each
 * start installs a new listener, so only the latest callback hears the outcome. Results and errors
 * both end in dictationResults, with an error reported as "".
 */
package com.quasarix.realtimetranslation.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/** Dictation on the platform's speech recognizer; the result comes back on the UI thread. */
public class SpeechUtil {

    /** The dictation language, as "zh_cn", "en_us", "yue-CN", ... */
    public static String language = "zh_cn";

    private static SpeechRecognizer recognizer;

    /**
     * The context the recognizer was made with, compared by identity in init.
     */
    private static Context recognizerContext;

    /** Makes the recognizer once per application (again if the application was started anew). */
    public static void init(Context context) {
        // The application context is used so the recognizer outlives the activity that calls init.
        Context app = context.getApplicationContext();
        if (recognizer == null || recognizerContext != app) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(app);
            recognizerContext = app;
        }
    }

    /** Listens once; the callback gets the best text, "" when nothing was recognised. */
    public static void startDictation(final SpeechCallback callback) {
        // Only onResults and onError report back; the other callbacks are left empty, so partial
        // results and volume are ignored.
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // The recognizer orders its candidates best first, so entry 0 is taken.
                callback.dictationResults(texts == null || texts.isEmpty() ? "" : texts.get(0));
            }

            @Override
            public void onError(int error) {
                // Every error code collapses to "", so the caller cannot tell no speech from a
                // failure.
                callback.dictationResults("");
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Underscores become hyphens for the language tag: "zh_cn" is sent as "zh-cn", while
        // "yue-CN" passes through unchanged.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.replace('_', '-'));
        recognizer.startListening(intent);
    }

    public interface SpeechCallback {
        void dictationResults(String result);
    }
}
