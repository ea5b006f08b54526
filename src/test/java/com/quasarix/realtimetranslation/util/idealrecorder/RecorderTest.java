/*
 * Drives IdealRecorder and the two voice-input views over the audio that TestSupport feeds to the
 * microphone, and records each listener callback as a string in events. Callbacks that arrive off
 * the main looper get a "worker:" prefix, so assertions on plain names also check that the
 * callbacks were posted to the main thread. await advances the main looper's clock in 100 ms steps
 * until a condition holds, which lets recording timeouts, long-press delays and posted callbacks
 * run. The singleton recorder is stopped after every test so that no recording carries into the
 * next one.
 */
package com.quasarix.realtimetranslation.util.idealrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The recorder chain on fed audio: 1 s of a 440 Hz tone, then silence, delivered in real time. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    /**
     * Listener callbacks may be added from recorder threads while the test thread reads the list,
     * so a copy-on-write list keeps each read consistent.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        events.clear();
        TestSupport.feedToneToMicrophone();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        IdealRecorder.getInstance().stop();
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            // idleFor also moves the looper's clock forward, so delayed messages such as the
            // max-time stop become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private StatusListener recording(String tag) {
        return new StatusListener() {
            private void on(String event) {
                events.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "worker:") + event);
            }

            @Override public void onStartRecording() { on("start"); }
            @Override public void onRecordData(short[] data, int length) { on("data"); }
            @Override public void onVoiceVolume(int volume) { on("volume " + (volume > 60)); }
            @Override public void onRecordError(int code, String errorMsg) { on("error " + code); }
            // Reports only whether the saved path ends with the expected file name, so the event
            // text does not depend on the cache directory.
            @Override public void onFileSaveSuccess(String path) { on("saved " + path.endsWith(tag)); }
            @Override public void onStopRecording() { on("stop"); }
        };
    }

    @Test
    public void recordsFedAudioAndStopsAtTheMaxTime() throws Exception {
        IdealRecorder recorder = IdealRecorder.getInstance();
        // Stops any recording the singleton may still be running before its configuration is
        // changed.
        recorder.stop();
        String path = FileUtils.getCacheFilePath("take.pcm");
        recorder.setRecordFilePath(path);
        // 16 kHz mono 16-bit PCM takes 32 bytes per millisecond. The recording is capped at 1500
        // ms, and a volume is reported every 200 ms.
        recorder.setRecordConfig(new IdealRecorder.RecordConfig(MediaRecorder.AudioSource.MIC, 16000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT))
                .setMaxRecordTime(1500).setVolumeInterval(200);
        recorder.setStatusListener(recording("take.pcm"));
        recorder.start();
        await(() -> events.contains("stop"));

        assertEquals("start", events.get(0));
        // The first second is the tone and the rest is silence, so at least one volume report is
        // above 60 and at least one is not.
        assertTrue(events.contains("data") && events.contains("volume true") && events.contains("volume false"));
        assertTrue(events.indexOf("saved true") < events.indexOf("stop"));
        assertEquals("stop", events.get(events.size() - 1));
        byte[] pcm = Files.readAllBytes(new File(path).toPath());
        // Worked size: 1500 ms times 32 bytes per ms is 48000 bytes, so the file holds exactly the
        // capped duration.
        assertEquals(1500 * 32, pcm.length);
        // Sample 9 is bytes 18 and 19, assembled little-endian. The tone is expected to start at
        // sample 0 with amplitude 8000, which gives 8000 × sin(2π × 440 × 9 / 16000), about 7999.
        assertEquals((short) (8000 * Math.sin(2 * Math.PI * 440 * 9 / 16000)), (short) ((pcm[18] & 0xff) | (pcm[19] << 8)));
    }

    @Test
    public void withoutThePermissionOnlyAnErrorIsReported() {
        // With RECORD_AUDIO denied, start must report the permission error code and nothing else.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        IdealRecorder.getInstance().setStatusListener(recording(""));
        IdealRecorder.getInstance().start();
        await(() -> !events.isEmpty());
        // A further second of looper time shows that no start, data or stop event follows the
        // error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[error " + IdealConst.RecorderErrorCode.RECORDER_PERMISSION_ERROR + "]", events.toString());
    }

    /**
     * Builds the view through its attribute-set constructor, attaches it to the activity and
     * starts recording with the argument "16k_zh". onResultText fills the caller's one-element
     * array.
     */
    private AudioRecorderProgressRelativeLayout voiceInput(String[] result) {
        AudioRecorderProgressRelativeLayout view = new AudioRecorderProgressRelativeLayout(activity,
                Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
        view.setOnAudioStatusUpdateListener(new AudioRecorderProgressRelativeLayout.OnAudioStatusUpdateListener() {
            @Override public void onStartRecording() { events.add("start"); }
            @Override public void onRecordData(short[] data, int length) { events.add("data"); }
            @Override public void onFileSaveSuccess(String fileUri) { }
            @Override public void onStopRecording() { events.add("stop"); }
            @Override public void onResultText(String text) { result[0] = text; }
        });
        view.startClick("16k_zh");
        return view;
    }

    @Test
    public void voiceInputOkGivesTheRecognisedText() throws Exception {
        TestSupport.login(activity, "13900000051");
        String[] result = new String[1];
        voiceInput(result);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While recording, the progress dialog shows "倾听中" (listening).
        assertEquals("倾听中", ((TextView) dialog.findViewById(R.id.easy_progress_dialog_message)).getText().toString());
        await(() -> events.stream().filter("data"::equals).count() > 16);   // past the tone

        // btn_get ends the recording and sends it for recognition. The dialog message then changes
        // to "识别中" (recognising) until the text comes back.
        dialog.findViewById(R.id.btn_get).performClick();
        assertEquals("识别中", ((TextView) dialog.findViewById(R.id.easy_progress_dialog_message)).getText().toString());
        await(() -> result[0] != null);
        // The fed audio has one voiced stretch lasting one second, so the expected text reports
        // one segment of 1.0 seconds.
        assertEquals("语音1段 1.0秒", result[0]);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void voiceInputCancelUploadsNothing() {
        String[] result = new String[1];
        voiceInput(result);
        await(() -> events.contains("data"));
        // btn_clean dismisses the dialog at once. The recording still reaches stop, and two more
        // seconds pass to show that no result text arrives.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        await(() -> events.contains("stop"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(result[0]);
    }

    @Test
    public void voiceInputBuiltInCodeRecordsAndUploads() throws Exception {
        TestSupport.login(activity, "13900000052");
        String[] result = new String[1];
        // The one-argument constructor builds the view in code, without attributes, and the view
        // is never attached to the activity. Recording and upload are still expected to work the
        // same way.
        AudioRecorderProgressRelativeLayout view = new AudioRecorderProgressRelativeLayout(activity);
        view.setOnAudioStatusUpdateListener(new AudioRecorderProgressRelativeLayout.OnAudioStatusUpdateListener() {
            @Override public void onStartRecording() { events.add("start"); }
            @Override public void onRecordData(short[] data, int length) { }
            @Override public void onFileSaveSuccess(String fileUri) { }
            @Override public void onStopRecording() { }
            @Override public void onResultText(String text) { result[0] = text; }
        });
        view.startClick("16k_zh");
        await(() -> events.contains("start"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get).performClick();
        await(() -> result[0] != null);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void holdToTalkBuiltInCodeRecordsOnLongPress() {
        // Built in code. The long press reaches the listener's checkPermission, which starts
        // recording through startLongClick.
        AudioRecorderProgressButton button = new AudioRecorderProgressButton(activity);
        activity.setContentView(button);
        button.setOnAudioStatusUpdateListener(new AudioRecorderProgressButton.OnAudioStatusUpdateListener() {
            @Override public void onStartRecording() { events.add("start"); }
            @Override public void onRecordData(short[] data, int length) { }
            @Override public void onVoiceVolume(int volume) { }
            @Override public void onRecordError(int code, String errorMsg) { }
            @Override public void onFileSaveFailed(String error) { }
            @Override public void onFileSaveSuccess(String fileUri) { }
            @Override public void onStopRecording() { }
            @Override public void checkPermission() { button.startLongClick(); }
        });
        assertTrue(button.performLongClick());
        await(() -> events.contains("start"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void touch(AudioRecorderProgressButton button, int action) {
        // Down time is 0 and event time is now, at point (10, 10) inside the 200 × 100 button,
        // with meta state 0.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void holdToTalkRecordsAndShowsNoLongPressToast() {
        AudioRecorderProgressButton button = new AudioRecorderProgressButton(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(button, new ViewGroup.LayoutParams(200, 100));
        // Lets the button be laid out at 200 × 100 before any touch is dispatched.
        shadowOf(Looper.getMainLooper()).idle();
        button.setOnAudioStatusUpdateListener(new AudioRecorderProgressButton.OnAudioStatusUpdateListener() {
            @Override public void onStartRecording() { events.add("start"); }
            @Override public void onRecordData(short[] data, int length) { }
            @Override public void onVoiceVolume(int volume) { }
            @Override public void onRecordError(int code, String errorMsg) { events.add("error"); }
            @Override public void onFileSaveFailed(String error) { events.add("failed"); }
            @Override public void onFileSaveSuccess(String fileUri) { events.add("saved"); }
            @Override public void onStopRecording() { events.add("stop"); }
            @Override public void checkPermission() {
                events.add("checkPermission");
                button.startLongClick();
            }
        });

        // A press released at once is too short for a long press and should only show the "请长按使用"
        // (please press and hold) toast.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请长按使用", ShadowToast.getTextOfLatestToast());
        // Clears the toast so the final assertion can check that the long press shows none.
        ShadowToast.reset();

        touch(button, MotionEvent.ACTION_DOWN);
        // Holding down for a second passes the long-press delay, so checkPermission runs and
        // starts recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> events.contains("start"));
        touch(button, MotionEvent.ACTION_UP);
        await(() -> events.contains("stop"));
        // The exact list shows that releasing saves the file before stop, and that no error or
        // save-failure callback fires.
        assertEquals("[checkPermission, start, saved, stop]", events.toString());
        assertEquals("识别中", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.easy_progress_dialog_message)).getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }
}
