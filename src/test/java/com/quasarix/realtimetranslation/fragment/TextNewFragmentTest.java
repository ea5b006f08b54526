/*
 * Checks the older text fragment in a bare AppCompatActivity: typed text is translated for a
 * logged-in user, and dictation through the platform SpeechRecognizer fills the source box. setUp
 * sets the static language pair to en-GB on the left and zh-CN on the right before attaching the
 * fragment.
 */
package com.quasarix.realtimetranslation.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.ZZApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/** The older text page (hosted by no tab): translation and dictation on the platform recognizer. */
@RunWith(RobolectricTestRunner.class)
public class TextNewFragmentTest {

    private AppCompatActivity host;

    @Before
    public void setUp() {
        // The left locale is en-GB, yet the dictation test expects "en-us" in the recognizer
        // intent, so the fragment does not send this field to the recognizer as it stands.
        ZZApplication.leftLanguageType = "en-GB";
        ZZApplication.leftBDLanguageType = "en";
        ZZApplication.rightLanguageType = "zh-CN";
        ZZApplication.rightBDLanguageType = "zh";
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches at once so views are findable when the tests start.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TextNewFragment()).commitNow();
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void translatesTypedText() throws Exception {
        TestSupport.login(host, "13900000062");
        ((EditText) host.findViewById(R.id.et_src)).setText("good morning");
        host.findViewById(R.id.tv_translate).performClick();
        // The result is the source tagged with the right short code, here "[zh] good morning";
        // polling covers the asynchronous reply.
        TestSupport.waitFor(() -> text(R.id.tv_show_result).equals("[zh] good morning"));
    }

    @Test
    public void dictationFillsTheSourceBox() {
        // Granting RECORD_AUDIO up front lets the click go straight to starting recognition.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.findViewById(R.id.iv_audio).performClick();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("en-us", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("good morning")));
        // triggerOnResults hands the bundle to the listener the fragment registered; idling runs
        // any UI update it posts, after which the top result is in the source box.
        recognizer.triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("good morning", text(R.id.et_src));
    }
}
