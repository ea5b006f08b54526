/*
 * Tests the Word, Pdf and Txt screens, which start FileScanActivity with a type extra ("3", "4"
 * and "9" here), get the chosen path back in data_return, show the file's text and translate it.
 * setUp logs in PHONE, grants storage and sets the zh-CN/zh → en-US/en pair before each test;
 * tearDown resets the static switchContentMode, which the tools test changes. tap clicks through
 * TestSupport.allowNextClick and returns the started intent; pick checks the picker and returns
 * the source text, and translate waits for the target box. Other tests cover the permission
 * prompt, the free-use limit and VIP, logged-out flows, and the copy, share, favourite, speak,
 * language-pick and swap tools.
 */
package com.quasarix.realtimetranslation.activity.filefanyi;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestDocs;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.FileScanActivity;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.SelectLanguageActivity;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.local.DBCollectHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The Word, Pdf and Txt screens: choose a file, read its text, translate it, and the tools on the texts. */
@RunWith(RobolectricTestRunner.class)
public class DocFanYiTest {

    /**
     * Used by setUp and by the favourites check, which reads saved items for this phone.
     */
    private static final String PHONE = "13800000007";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Test files go under Download in external storage, and pick hands the screen their path.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Download");

    @Before
    public void setUp() throws Exception {
        TestSupport.login(app, PHONE);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The language statics outlive each test, so the pair is set again for the [en] results
        // and the swap checks.
        ZZApplication.languageType = "0";
        ZZApplication.leftLanguageType = "zh-CN";
        ZZApplication.leftBDLanguageType = "zh";
        ZZApplication.rightLanguageType = "en-US";
        ZZApplication.rightBDLanguageType = "en";
    }

    @After
    public void tearDown() {
        // Sets switchContentMode to "444" after every test, undoing the "5" the tools test sets.
        ZZApplication.switchContentMode = "444";
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap past the double-tap guard; returns the screen the tap opened, or null. */
    private static Intent tap(Activity a, int id) {
        TestSupport.allowNextClick();
        a.findViewById(id).performClick();
        // getNextStartedActivity removes and returns the next started intent, or null, so a
        // blocked tap returns null.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The picker the screen opened hands back the file; returns the source box. */
    private static String pick(Activity a, Intent picker, String type, File file) {
        assertEquals(FileScanActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(type, picker.getStringExtra("type"));
        // The screen reads the path from data_return, and the source tools become visible after
        // that.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data_return", file.getPath()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_src_tools).getVisibility());
        return text(a, R.id.et_src);
    }

    private static String translate(Activity a) {
        a.findViewById(R.id.tv_fanyi).performClick();
        TestSupport.waitFor(() -> !text(a, R.id.et_dst).isEmpty());
        return text(a, R.id.et_dst);
    }

    @Test
    public void wordAsksForStorageThenReadsDocxAndDoc() throws Exception {
        // Denied first, so choosing a file must ask for permission.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        WordFanYiActivity a = open(WordFanYiActivity.class);
        assertEquals("Word翻译", text(a, R.id.tv_base_title));
        tap(a, R.id.rl_tip_select);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, i.e. PERMISSION_GRANTED for each requested permission, and
        // the screen then starts the picker.
        a.onRequestPermissionsResult(1001, asked.requestedPermissions, new int[asked.requestedPermissions.length]);

        File docx = TestDocs.docx(dir, "Report.DOCX", "hello docx", "second line");
        // The upper-case .DOCX extension is still read, and the two paragraphs are joined with a
        // space.
        assertEquals("hello docx second line", pick(a, shadowOf(a).getNextStartedActivity(), "3", docx));
        assertEquals("[en] hello docx second line", translate(a));
        new SharedPreferencesSettings(app).setPreferenceValue("vipState", "1"); // past the free use
        assertEquals(TestDocs.DOC_TEXT, pick(a, tap(a, R.id.rl_tip_select), "3", TestDocs.doc(dir, "old.doc")));
        // After a new file the target tools are hidden until it is translated.
        assertEquals(View.GONE, a.findViewById(R.id.rl_dst_tools).getVisibility());
    }

    @Test
    public void pdfReadsAndTranslates() throws Exception {
        PdfFanYiActivity a = open(PdfFanYiActivity.class);
        File pdf = TestDocs.pdf(dir, "paper.pdf", "hello pdf");
        // Pdf opens the picker with type "4".
        assertEquals("hello pdf", pick(a, tap(a, R.id.rl_tip_select), "4", pdf));
        assertEquals("[en] hello pdf", translate(a));
    }

    @Test
    public void txtReadsAndTranslatesAndAnEmptyFileAsksForText() throws Exception {
        TextFanYiActivity a = open(TextFanYiActivity.class);
        File txt = TestDocs.txt(dir, "notes.txt", "hello text\n你好");
        // The line break in the file is shown as a space.
        assertEquals("hello text 你好", pick(a, tap(a, R.id.rl_tip_select), "9", txt));
        assertEquals("[en] hello text 你好", translate(a));

        // An empty file leaves the source empty, so translate stops at the toast.
        assertEquals("", pick(a, tap(a, R.id.rl_tip_select), "9", TestDocs.txt(dir, "empty.txt", "")));
        a.findViewById(R.id.tv_fanyi).performClick();
        assertEquals("请输入需要翻译的内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolsCopyShareFavouriteSpeakPickAndSwap() throws Exception {
        TextFanYiActivity a = open(TextFanYiActivity.class);
        // Speaking an empty source only toasts.
        a.findViewById(R.id.tv_speek_src).performClick();
        assertEquals("需要朗读的内容为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_src)).setText("早上好");
        translate(a);

        a.findViewById(R.id.ic_copy_dst).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("[en] 早上好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // tap returns the chooser; its EXTRA_INTENT is the send intent.
        Intent share = tap(a, R.id.ic_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("早上好\n---"));
        a.findViewById(R.id.ic_collect).performClick();
        assertEquals("添加到收藏夹成功", ShadowToast.getTextOfLatestToast());
        // The favourite is stored for PHONE with the translated target text.
        assertEquals("[en] 早上好", new DBCollectHelper(app).getAll(PHONE).get(0).getTarget());

        ZZApplication.switchContentMode = "5";
        // A 1000 ms clip with no preparation delay, so the player is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap(a, R.id.tv_speek_dst);
        // Lets the speak dialog show; the play icon becomes visible while it plays, then the
        // dialog is closed.
        shadowOf(Looper.getMainLooper()).idle();
        View playing = ShadowDialog.getLatestDialog().findViewById(R.id.im_voice_play);
        TestSupport.waitFor(() -> playing.getVisibility() == View.VISIBLE);
        ShadowDialog.getLatestDialog().dismiss();

        Intent picker = tap(a, R.id.ll_select_dst);
        assertEquals("1", picker.getStringExtra("type"));
        // A real picker is built from the screen's own intent, and its result is fed back as if
        // returned.
        Activity languages = Robolectric.buildActivity(SelectLanguageActivity.class, picker).setup().get();
        ((EditText) languages.findViewById(R.id.et_search)).setText("阿拉伯语");
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) languages.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        shadowOf(a).receiveResult(picker, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        assertEquals("阿拉伯语", text(a, R.id.tv_dst));
        // With Arabic as target, the speak button is hidden.
        assertEquals("no Arabic voice", View.GONE, a.findViewById(R.id.tv_speek_dst).getVisibility());

        // Swap exchanges the two names and sets the left BD code to ara; the source speak button
        // is now hidden.
        a.findViewById(R.id.text_exchange_lang_text_view).performClick();
        assertEquals("阿拉伯语", text(a, R.id.tv_src));
        assertEquals("中文(普通话)", text(a, R.id.tv_dst));
        assertEquals(View.GONE, a.findViewById(R.id.tv_speek_src).getVisibility());
        assertEquals("ara", ZZApplication.leftBDLanguageType);
    }

    @Test
    public void pastTheFreeUseOnlyVipChoosesAFile() {
        PdfFanYiActivity a = open(PdfFanYiActivity.class);
        // The first choose opens the picker as the free use; the second starts nothing and shows
        // the VIP dialog.
        assertEquals("one free use", "4", tap(a, R.id.rl_tip_select).getStringExtra("type"));
        assertNull(tap(a, R.id.rl_tip_select));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开通VIP会员，解锁功能", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's queued work start VipPayActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VipPayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // As VIP, choose opens FileScanActivity again.
        new SharedPreferencesSettings(app).setPreferenceValue("vipState", "1");
        assertEquals(FileScanActivity.class.getName(), tap(a, R.id.rl_tip_select).getComponent().getClassName());
    }

    @Test
    public void loggedOutGoesToLogin() {
        // An empty tokenid counts as logged out, so select and translate both open the login
        // screen.
        new SharedPreferencesSettings(app).setPreferenceValue("tokenid", "");
        WordFanYiActivity a = open(WordFanYiActivity.class);
        assertEquals(LoginMainActivity.class.getName(), tap(a, R.id.rl_tip_select).getComponent().getClassName());
        ((EditText) a.findViewById(R.id.et_src)).setText("你好");
        assertEquals(LoginMainActivity.class.getName(), tap(a, R.id.tv_fanyi).getComponent().getClassName());
    }
}
