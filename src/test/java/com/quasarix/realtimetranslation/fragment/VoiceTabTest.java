/*
 * Exercises the voice tab's fragments in a bare AppCompatActivity: live recognition with
 * translation and usage reporting, the hold-to-talk two-person conversation with its stored
 * history, the login and free-count gates, and the older dictation-based conversation page. setUp
 * resets the file provider, gives the audio and voice language fields one pair, starts the
 * microphone tone and gives every media source a 1000 ms length; tearDown restores the static
 * content mode. Each test hosts one fragment through host() and drives it with clicks and touch
 * events, using await to move the looper clock while polling, because recognition, translation and
 * network calls finish asynchronously.
 */
package com.quasarix.realtimetranslation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.util.local.DBCollectHelper;
import com.quasarix.realtimetranslation.util.local.DBCountHelper;
import com.quasarix.realtimetranslation.util.local.DBVoiceChatHelper;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.SyncHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/** The voice tab: live recognition + translation, the two-person conversation, clear; the old conversation page. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTabTest {

    /**
     * Application context shared by the database helpers, the HTTP action and the clipboard; it
     * does not depend on the activity built in setUp.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetFileProvider();
        // Chained assignments give the audio and voice fields the same pair, zh-CN left and en-US
        // right; oldConversationTranslatesADictatedSentence changes the voice fields, and this
        // runs again before every test.
        ZZApplication.leftLanguageTypeAudio = ZZApplication.leftLanguageTypeVoice = "zh-CN";
        ZZApplication.leftBDLanguageTypeAudio = ZZApplication.leftBDLanguageTypeVoice = "zh";
        ZZApplication.rightLanguageTypeAudio = ZZApplication.rightLanguageTypeVoice = "en-US";
        ZZApplication.rightBDLanguageTypeAudio = ZZApplication.rightBDLanguageTypeVoice = "en";
        TestSupport.feedToneToMicrophone();
        // Every media source reports 1000 ms and no preparation delay, so playback from the speak
        // buttons and replayed rows can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ZZApplication.switchContentMode = "444";
    }

    private static void await(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            // Moving the clock 100 ms per poll lets timed main-thread callbacks run while the
            // condition is awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private <T extends Fragment> T host(T fragment) {
        // commitNow attaches at once; idling afterwards runs anything the fragment posted while
        // attaching before the test reads views.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView.Adapter<?> list() {
        // The adapter gives the row count and view types directly, independent of which rows are
        // laid out.
        return ((RecyclerView) activity.findViewById(R.id.mRecyclerView)).getAdapter();
    }

    private long usage() throws Exception {
        // Calls asrRealtimeResultSubmit with "0" on the test thread and reads the long at
        // data.totalTime from the JSON answer; a missing key throws JSONException.
        String answer = new SealHttpAction(context).asrRealtimeResultSubmit("0");
        return new JSONObject(answer).getJSONObject("data").getLong("totalTime");
    }

    /** Holds a conversation button for about 2 s (the tone and some silence), then lets go. */
    private void holdToTalk(View button) throws InterruptedException {
        // Down time 0 and a point at 10,10 inside the view are enough for the button's touch
        // handling to register a press.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Twenty rounds of 100 ms looper time plus 90 ms real sleep give about 2 s on both clocks,
        // so recording threads see real time pass while main-thread timers also fire.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(90);
        }
        // ACTION_UP ends the press, which ends that side's recording.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void liveRecognitionIsTranslatedAndTheTimeReported() throws Exception {
        TestSupport.login(context, "13900000061");
        host(new AudioMainFragment());
        // The live recognition tab is selected when the fragment opens.
        assertTrue(activity.findViewById(R.id.tv_tab_audio).isSelected());
        click(R.id.iv_start_audio);
        // Partial recognition text appears in the live box while recording.
        await(() -> text(R.id.et_recog_result).contains("语音1 1.0秒"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_recording).getVisibility());

        // Finishing switches back to the not-recording layout, copies the recognised text into the
        // source box and starts translation.
        click(R.id.rl_finish_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_not_recording).getVisibility());
        assertEquals("语音1 1.0秒", text(R.id.et_src));
        await(() -> text(R.id.tv_show_result).equals("[en] 语音1 1.0秒"));
        // Waits for the reported usage to turn positive; the checked exception is wrapped so the
        // lambda fits BooleanSupplier.
        await(() -> {
            try {
                return usage() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The result's tools: copy, favourite, share, speak; then clear through the tab's control.
        click(R.id.ic_copy);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy on this page puts the source, a separator line and then the result on the
        // clipboard, unlike the text tab, which copies only the result.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("语音1 1.0秒\n---"));
        click(R.id.ic_collect);
        assertEquals("[en] 语音1 1.0秒", new DBCollectHelper(context).getAll("13900000061").get(0).getTarget());
        click(R.id.ic_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser's inner intent is a SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Mode "5" plus a second of looper time before speaking the result; tearDown resets the
        // mode.
        ZZApplication.switchContentMode = "5";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.tv_speek_dst);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.im_voice_play) != null);
        ShadowDialog.getLatestDialog().dismiss();

        // Clear asks for confirmation; only after the positive button are both boxes empty.
        click(R.id.iv_clear);
        confirmLatestDialog();
        assertEquals("", text(R.id.et_src) + text(R.id.tv_show_result));
    }

    @Test
    public void cancelKeepsTheSourceAndFinishWithNoTextSendsNothing() throws Exception {
        TestSupport.login(context, "13900000062");
        host(new AudioMainFragment());
        click(R.id.iv_start_audio);
        await(() -> text(R.id.et_recog_result).contains("语音1"));
        // Cancelling empties the live box and writes nothing into the source box, so copy then
        // finds nothing.
        click(R.id.tv_cancel_record);
        assertEquals("", text(R.id.et_recog_result) + text(R.id.et_src));
        click(R.id.ic_copy);
        assertEquals("没有可复制的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_not_recording).getVisibility());

        click(R.id.iv_start_audio);
        await(() -> activity.findViewById(R.id.ll_recording).getVisibility() == View.VISIBLE);
        Thread.sleep(300);   // recording, still in the tone: no text yet
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.rl_finish_button);
        // Finishing with no recognised text toasts that text may not be empty and sends no
        // translation.
        assertEquals("文本不能为空", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time later the reported total for this account is still 0.
        assertEquals(0, usage());
    }

    @Test
    public void finishAfterTheRecogniserStoppedByItselfTranslatesTheText() throws Exception {
        TestSupport.login(context, "13900000066");
        // AudioFragment is hosted on its own so its recogniser client field can be reached
        // directly.
        AudioFragment page = host(AudioFragment.newInstance("audio"));
        click(R.id.iv_start_audio);
        await(() -> text(R.id.et_recog_result).contains("语音1 1.0秒"));
        page.aaiClient.stopAudioRecognize();   // the recogniser ends the take itself, as after a long silence
        // isRecording is private and read by reflection; polling waits until the fragment has seen
        // the stop.
        await(() -> !(Boolean) ReflectionHelpers.getField(page, "isRecording"));
        // Finish still moves the text to the source box and translates it after the recogniser has
        // already stopped.
        click(R.id.rl_finish_button);
        assertEquals("语音1 1.0秒", text(R.id.et_src));
        await(() -> text(R.id.tv_show_result).equals("[en] 语音1 1.0秒"));
    }

    @Test
    public void aFailedConversationRequestClosesTheSpeakButtonsDialog() throws Exception {
        TestSupport.login(context, "13900000067");
        host(new ConversationNew2025Fragment());
        // The network fails: requests go to a proxy that refuses them.
        ((OkHttpClient) ReflectionHelpers.getStaticField(SyncHttpClient.class, "client")).connectionPool().evictAll();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        // System properties are JVM-wide, so the finally block removes the proxy even when an
        // assertion fails, keeping later tests on the network.
        try {
            holdToTalk(activity.findViewById(R.id.rl_left_speak_button));
            // The press dialog is still open after release and closes by itself once the request
            // fails.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            for (String scheme : new String[]{"http", "https"}) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    @Test
    public void twoSidedConversationIsSavedListedReplayedAndCleared() throws Exception {
        TestSupport.login(context, "13900000063");
        host(new AudioMainFragment());
        click(R.id.tv_tab_conversation);
        shadowOf(Looper.getMainLooper()).idle();
        // The conversation tab is now selected.
        assertTrue(activity.findViewById(R.id.tv_tab_conversation).isSelected());

        holdToTalk(activity.findViewById(R.id.rl_left_speak_button));
        // Each press adds one row once recognition and translation return.
        await(() -> list().getItemCount() == 1);
        holdToTalk(activity.findViewById(R.id.rl_right_speak_button));
        await(() -> list().getItemCount() == 2);
        // Left speech is translated to en and right speech to zh, and the database keeps the rows
        // in insertion order under the account.
        assertEquals(Arrays.asList("[en] 语音1段 1.0秒", "[zh] 语音1段 1.0秒"), Arrays.asList(
                new DBVoiceChatHelper(context).getAll("13900000063").get(0).getTarget(),
                new DBVoiceChatHelper(context).getAll("13900000063").get(1).getTarget()));
        // View type 0 marks the left speaker's row and 1 the right speaker's.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(list().getItemViewType(0), list().getItemViewType(1)));
        RecyclerView rows = activity.findViewById(R.id.mRecyclerView);
        assertEquals("[zh] 语音1段 1.0秒", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_target)).getText().toString());

        // Tapping a row replays it in the speaking dialog.
        rows.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.im_voice_play) != null);
        ShadowDialog.getLatestDialog().dismiss();

        click(R.id.iv_clear);
        confirmLatestDialog();
        // Confirmed clear empties both the list and the stored rows.
        assertEquals(0, list().getItemCount());
        assertEquals(0, new DBVoiceChatHelper(context).getAll("13900000063").size());
    }

    @Test
    public void loggedOutOpensLoginAndPastTheFreeCountAsksForVip() throws Exception {
        host(new AudioMainFragment());
        click(R.id.iv_start_audio);
        assertStarted(LoginMainActivity.class);
        click(R.id.tv_tab_conversation);
        View left = activity.findViewById(R.id.rl_left_speak_button);
        // performLongClick reaches the press handler without touch events, so the login check runs
        // before any recording.
        left.performLongClick();
        assertStarted(LoginMainActivity.class);

        // With the free counts on, the conversation lets 3 presses through and live recognition 4.
        TestSupport.login(context, "13900000064");
        DBCountHelper counts = new DBCountHelper(context);
        counts.insert("13900000064");
        // Count seeded at "3": the conversation blocks at 3 and raises it to 4, then live
        // recognition blocks at 4 and raises it to 5.
        counts.updateAudioCount("13900000064", "3");
        left.performLongClick();
        assertVipDialog();
        click(R.id.tv_tab_audio);
        click(R.id.iv_start_audio);
        assertVipDialog();
        confirmLatestDialog();
        assertStarted(VipPayActivity.class);
        // Both blocked attempts raised the count, from "3" to "5".
        assertEquals("5", counts.getAudioCount("13900000064"));
    }

    private void assertStarted(Class<?> screen) {
        // The next launch is removed from the queue, so each call checks a separate start.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertVipDialog() {
        // Idles first because the dialog may be shown from posted work.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("开通VIP会员，解锁功能", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void oldConversationTranslatesADictatedSentence() throws Exception {
        TestSupport.login(context, "13900000065");
        // yue-CN on the left is expected unchanged in the recognizer intent.
        ZZApplication.leftLanguageTypeVoice = "yue-CN";
        host(new ConversationNewFragment());
        click(R.id.rl_left_speak_button);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("yue-CN", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("早上好")));
        recognizer.triggerOnResults(results);
        // The dictated sentence is translated, listed and stored.
        await(() -> list().getItemCount() == 1);
        assertEquals("[en] 早上好", new DBVoiceChatHelper(context).getAll("13900000065").get(0).getTarget());
        // The right side now uses yue-CN, showing the right button reads its own field; setUp
        // restores both fields for the next test.
        ZZApplication.leftLanguageTypeVoice = "zh-CN";
        ZZApplication.rightLanguageTypeVoice = "yue-CN";
        click(R.id.rl_right_speak_button);
        assertEquals("yue-CN", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }
}
