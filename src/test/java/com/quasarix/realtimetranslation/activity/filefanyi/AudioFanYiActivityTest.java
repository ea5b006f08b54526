/*
 * Tests the audio and video translation screens against the test backend, each test with its own
 * phone. pickAndTranslate clicks the select area, checks the GET_CONTENT action and MIME type,
 * answers with a file Uri and waits for the result box to fill. toneWav builds a real WAV, so the
 * recognised source reports one segment of 1.0 s, and that test then checks copy and share. The
 * video test shows the free use is spent after one file while the audio count stays separate. The
 * last test covers the logged-out, empty-input and cancelled-picker cases.
 */
package com.quasarix.realtimetranslation.activity.filefanyi;

import static com.quasarix.realtimetranslation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.util.local.DBCountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Audio and video translation: a picked file is recognised on the server and translated. */
@RunWith(RobolectricTestRunner.class)
public class AudioFanYiActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** 16 kHz mono 16-bit WAV: 1 s of a 440 Hz tone, then 0.5 s of silence. */
    private File toneWav() throws Exception {
        // 24000 samples at 16 kHz give 1.5 s: 16000 tone samples, then 8000 of silence.
        int n = 24000;
        // 44 header bytes plus 2 bytes per 16-bit sample: 44 + 48000 = 48044.
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 + data bytes; then fmt size 16, PCM format 1, 1 channel, 16000 Hz, byte
        // rate 16000×2 = 32000, block align 2, 16 bits, and data size 2n = 48000.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++) {
            // Amplitude 8000 out of a 32767 peak; from sample 16000 on, every sample is 0.
            wav.putShort((short) (i < 16000 ? 8000 * Math.sin(2 * Math.PI * 440 * i / 16000) : 0));
        }
        File file = new File(context.getCacheDir(), "tone.wav");
        // A heap buffer filled to its end, so array() holds exactly the bytes written.
        Files.write(file.toPath(), wav.array());
        return file;
    }

    /** Picks the file in the screen's picker and waits for the translation. */
    private static TextView pickAndTranslate(Activity activity, String type, File file) {
        activity.findViewById(R.id.rl_tip_select).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // Action and type are joined so a mismatch in either shows both in one failure message.
        assertEquals(Intent.ACTION_GET_CONTENT + " " + type, picker.getAction() + " " + picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TextView result = activity.findViewById(R.id.et_dst);
        waitFor(() -> result.length() > 0);
        return result;
    }

    @Test
    public void audioFileIsRecognisedTranslatedCopiedAndShared() throws Exception {
        TestSupport.login(context, "13900000094");
        AudioFanYiActivity activity = Robolectric.buildActivity(AudioFanYiActivity.class).setup().get();
        TextView result = pickAndTranslate(activity, "audio/*", toneWav());
        // The tone lasts 16000 samples, 1.0 s, and the recognised source reports one speech
        // segment of that length.
        assertEquals("语音1段 1.0秒", ((TextView) activity.findViewById(R.id.et_src)).getText().toString());
        // The translation is the source text prefixed with [en].
        assertEquals("[en] 语音1段 1.0秒", result.getText().toString());

        activity.findViewById(R.id.ic_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("[en] 语音1段 1.0秒", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.ic_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the send intent; its text begins with
        // the source, a newline and ---.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("语音1段 1.0秒\n---"));
    }

    @Test
    public void videoFileIsRecognisedAndTranslatedOnceForFree() throws Exception {
        TestSupport.login(context, "13900000095");
        File video = new File(context.getCacheDir(), "clip.mp4");
        // 3000 zero bytes; the source shown for it reports only the size, 3 KB.
        Files.write(video.toPath(), new byte[3000]);
        VideoFanYiActivity activity = Robolectric.buildActivity(VideoFanYiActivity.class).setup().get();
        assertEquals("视频翻译", ((TextView) activity.findViewById(R.id.tv_base_title)).getText().toString());
        assertEquals("[en] 视频 3 KB", pickAndTranslate(activity, "video/*", video).getText().toString());

        // After one translated video, select shows the dialog instead of starting the picker.
        activity.findViewById(R.id.rl_tip_select).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("免费次数已用完", ((TextView) vip.findViewById(android.R.id.message)).getText().toString());
        // The audio count for this phone stays "0", as the assert message says.
        assertEquals("audio files have their own free use", "0", new DBCountHelper(context).getAudioFileCount("13900000095"));
    }

    @Test
    public void loggedOutEmptyInputAndNoFile() throws Exception {
        AudioFanYiActivity activity = Robolectric.buildActivity(AudioFanYiActivity.class).setup().get();
        // Logged out, select opens the login screen.
        activity.findViewById(R.id.rl_tip_select).performClick();
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With no source text, translate stops at a toast.
        activity.findViewById(R.id.tv_fanyi).performClick();
        assertEquals("请输入需要翻译的内容", ShadowToast.getTextOfLatestToast());

        TestSupport.login(context, "13900000096");
        activity.findViewById(R.id.rl_tip_select).performClick();
        // A cancelled picker with no data gives the no-file toast.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("未选择文件", ShadowToast.getTextOfLatestToast());
    }
}
