/*
 * Robolectric tests for the document translation screen, which is opened with a "filetype" extra
 * ("3" Word, "4" PDF, "5" PowerPoint, "9" text in these tests). A file is picked through a chooser
 * around ACTION_GET_CONTENT under request code 1002 and handed back as a content Uri from the
 * app's FileProvider. poll then advances the main looper 5 s at a time until the result shows, so
 * the screen's timed checks fire without real waiting. The tests cover the history list with view
 * and share, files refused for their type, the login and VIP gates, and the help links. poll and
 * read are package-level so WordFanYiFromWechatQQActivityTest can reuse them.
 */
package com.quasarix.realtimetranslation.activity.filefanyi;

import static com.quasarix.realtimetranslation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestDocs;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.FileTransHistoryActivity;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.ProgressWebActivity;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Documents translated by the server from a file picked in the app, and the history. */
@RunWith(RobolectricTestRunner.class)
public class NewWordFanYiActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in and with the click gate open; taps in these tests are each
        // preceded by allowNextClick.
        TestSupport.login(context, "13800000008");
        TestSupport.resetFileProvider();
        TestSupport.allowNextClick();
    }

    @After
    public void tearDown() throws Exception {
        // The FileProvider state is reset again so the next test class starts the same way.
        TestSupport.resetFileProvider();
    }

    static void idle(int seconds) {
        // Moves the main looper's clock forward and runs everything posted within that time, so
        // delayed callbacks fire at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the requests finish and the 5 s poll come round until done holds. */
    static void poll(BooleanSupplier done) {
        // Each attempt advances 5 s and then checks; a 20 s wait for the server therefore takes
        // four attempts.
        waitFor(() -> {
            idle(5);
            return done.getAsBoolean();
        });
    }

    static byte[] read(Context context, Uri uri) throws Exception {
        // Goes through the content resolver, so it reads content Uris from the provider as well as
        // file Uris.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Reads the whole stream; fine for the few bytes these tests write.
            return in.readAllBytes();
        }
    }

    /**
     * The type goes in as a String extra, not an int.
     */
    private NewWordFanYiActivity open(String filetype) {
        return Robolectric.buildActivity(NewWordFanYiActivity.class,
                new Intent(context, NewWordFanYiActivity.class).putExtra("filetype", filetype)).setup().get();
    }

    /** Taps "choose a file" and hands the file back from the platform picker. */
    private void pick(NewWordFanYiActivity activity, File file) {
        activity.findViewById(R.id.rl_tip_select).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The screen starts a chooser, so the GET_CONTENT request sits inside it as EXTRA_INTENT.
        assertEquals(1002, picker.requestCode);
        Intent get = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // A content Uri under the "<package>.provider" authority, the kind a real picker hands
        // back, rather than a plain file Uri.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        // The result must be delivered for the chooser intent, since that is the one that was
        // started for a result.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void docxAndTxtComeBackIntoTheAppsFolderAndShowInTheHistory() throws Exception {
        File docx = TestDocs.docx(context.getCacheDir(), "report.docx", "hello docx");
        File txt = TestDocs.txt(context.getCacheDir(), "notes.txt", "hello text");
        NewWordFanYiActivity activity = null;
        for (File file : new File[]{docx, txt}) {
            // A new screen for each file: "3" for the .docx, "9" for the .txt.
            activity = open(file == docx ? "3" : "9");
            pick(activity, file);
            TextView path = activity.findViewById(R.id.tv_file_path);
            // The path view is filled only once the translated file has been saved.
            poll(() -> path.getText().length() > 0);
            assertTrue(path.getText().toString(), path.getText().toString()
                    .startsWith("翻译后的文件存储位置:" + context.getExternalFilesDir(null).getPath()));
            // Re-opens the gate for the next tap, whether the next file's pick or the history tap.
            TestSupport.allowNextClick();
        }
        activity.findViewById(R.id.tv_history).performClick();
        FileTransHistoryActivity history = Robolectric.buildActivity(FileTransHistoryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Both translations are listed, newest first: notes.txt, translated second, is row 0.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("notes.txt", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // Tapping a row views the translated file; its bytes are the source text with "[en] " in
        // front.
        list.getChildAt(0).performClick();
        Intent view = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("[en] hello text", new String(read(context, view.getData()), "UTF-8"));
        // Row 1 is the Word file; its share button starts a chooser around ACTION_SEND, and the
        // sent stream's document XML holds the translated run.
        list.getChildAt(1).findViewById(R.id.tv_share).performClick();
        Intent send = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String xml = TestDocs.documentXml(context.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue(xml, xml.contains("<w:t>[en] hello docx</w:t>"));
    }

    @Test
    public void aFileThatDoesNotMatchTheChosenTypeIsRefused() throws Exception {
        new SharedPreferencesSettings(context).setPreferenceValue("vipState", "1"); // past the free use
        // Type "4" is chosen, but a .docx is picked.
        NewWordFanYiActivity activity = open("4");
        pick(activity, TestDocs.docx(context.getCacheDir(), "report.docx", "x"));
        // The refusal of a document of another type comes after the click returns, so it is waited
        // for.
        waitFor(() -> "文件格式不符合".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.allowNextClick();
        // A file that is no document at all gets a different toast, which is there at once.
        pick(activity, TestDocs.write(context.getCacheDir(), "photo.png", new byte[]{1}));
        assertEquals("文件格式不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutGoesToLoginAndANonVipPastTheFreeUseGetsTheVipDialog() throws Exception {
        // An empty token counts as logged out: both select and history send the user to login.
        new SharedPreferencesSettings(context).setPreferenceValue("tokenid", "");
        NewWordFanYiActivity activity = open("5");
        activity.findViewById(R.id.rl_tip_select).performClick();
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_history).performClick();
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Any non-empty token lets the tap through here; no server check precedes the chooser.
        new SharedPreferencesSettings(context).setPreferenceValue("tokenid", "t");
        TestSupport.allowNextClick();
        activity.findViewById(R.id.rl_tip_select).performClick();
        // The first pick for this type as a non-VIP still opens the chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        TestSupport.allowNextClick();
        // The second tap for the same type shows the VIP dialog instead.
        activity.findViewById(R.id.rl_tip_select).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开通VIP会员，解锁功能",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The start of the pay screen is posted, so the looper is run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VipPayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // each type has its own free use
        TestSupport.allowNextClick();
        // A Word screen still opens the picker with request code 1002 after the PowerPoint use is
        // spent.
        NewWordFanYiActivity word = open("3");
        word.findViewById(R.id.rl_tip_select).performClick();
        assertEquals(1002, shadowOf(word).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void helpLinksOpenTheHelpPages() throws Exception {
        NewWordFanYiActivity activity = open("3");
        // Type "3" gives the Word title.
        assertEquals("Word翻译", ((TextView) activity.findViewById(R.id.tv_base_title)).getText().toString());
        activity.findViewById(R.id.tv_wechat_qq2).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ZZApplication.fileopenUrl, page.getStringExtra("url"));
        activity.findViewById(R.id.tv_wechat_qq).performClick();
        // The second help link opens the same web screen with the other help URL.
        assertEquals(ZZApplication.fileopen_other, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}
