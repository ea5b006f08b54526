/*
 * Checks the TTS demo screen against Robolectric's TextToSpeech shadow: an empty field gives a
 * toast, typed text is spoken only once the engine reports a successful init, and destroying the
 * activity shuts the engine down. A second test probes TTSUtil's language check with a listed
 * locale, an unlisted one and a malformed code.
 */
package com.quasarix.realtimetranslation.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import com.quasarix.realtimetranslation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The TTS screen speaks typed text with the phone's engine. */
@RunWith(RobolectricTestRunner.class)
public class TTSDemoActivityTest {

    @Test
    public void speaksTypedTextAndToastsOnEmpty() {
        ActivityController<TTSDemoActivity> controller = Robolectric.buildActivity(TTSDemoActivity.class).setup();
        TTSDemoActivity activity = controller.get();
        // Shadow of the engine created during setup; its init listener is fired by hand below.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

        activity.findViewById(R.id.tv_speak).performClick();
        assertEquals("需要朗读的内容为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_content)).setText("早上好");
        activity.findViewById(R.id.tv_speak).performClick();
        // The click before init speaks nothing; the text is spoken once onInit receives SUCCESS.
        assertNull("the engine is not bound yet", tts.getLastSpokenText());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("早上好", tts.getLastSpokenText());

        controller.destroy();
        // Destroying the activity must shut the engine down.
        assertTrue(tts.isShutdown());
    }

    @Test
    public void speechSupportFollowsTheLanguageTable() {
        // The activity is only built, not taken through create, which is enough for TTSUtil here.
        TTSUtil util = new TTSUtil(Robolectric.buildActivity(TTSDemoActivity.class).get());
        assertTrue(util.isSupportVoiceBaiduByLanguage("en-US"));
        assertFalse(util.isSupportVoiceBaiduByLanguage("ar-SA"));
        assertFalse(util.isSupportVoiceBaiduByLanguage("xx"));
    }
}
