/*
 * Robolectric tests for the screen that receives a document from another app through ACTION_SEND
 * or ACTION_VIEW. handIn first asks the package manager which activity the intent resolves to, so
 * the manifest's filters are tested, then builds the screen with that intent made explicit.
 * translate taps the translate button and polls until the result panel is visible. The first test
 * sends a Word file as a content Uri and views a text file by file Uri, then reads the history
 * rows stored under the logged-in phone and the translated files they point to. The second covers
 * an unreadable file, a name built from the MIME type, and the login and VIP gates.
 */
package com.quasarix.realtimetranslation.activity.filefanyi;

import static com.quasarix.realtimetranslation.activity.filefanyi.NewWordFanYiActivityTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestDocs;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.ProgressWebActivity;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.entity.FileTransHistory;
import com.quasarix.realtimetranslation.util.local.DBFileHistoryHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A document another app hands in with ACTION_SEND or ACTION_VIEW is translated by the server. */
@RunWith(RobolectricTestRunner.class)
public class WordFanYiFromWechatQQActivityTest {

    /**
     * The Word MIME type, set on the send intent so the manifest filter and the screen both see a
     * .docx.
     */
    private static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Logs in as this class's own phone number, which the history query below uses.
        TestSupport.login(context, "13800000009");
        TestSupport.resetFileProvider();
        TestSupport.allowNextClick();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetFileProvider();
    }

    /** The intent reaches this screen through the manifest, as another app's would. */
    private WordFanYiFromWechatQQActivity handIn(Intent intent) {
        // resolveActivity returns the activity the system would pick for the implicit intent; a
        // filter that stopped matching fails here.
        assertEquals(WordFanYiFromWechatQQActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setClass makes the same intent explicit so Robolectric can build the screen with it.
        return Robolectric.buildActivity(WordFanYiFromWechatQQActivity.class,
                intent.setClass(context, WordFanYiFromWechatQQActivity.class)).setup().get();
    }

    private static void translate(WordFanYiFromWechatQQActivity activity) {
        activity.findViewById(R.id.btn_file_fanyi).performClick();
        // The result panel becomes visible only after the server has translated the file and it
        // has been saved.
        poll(() -> activity.findViewById(R.id.fl_fanyi_result).getVisibility() == View.VISIBLE);
        TestSupport.allowNextClick();
    }

    private static String tips(WordFanYiFromWechatQQActivity activity) {
        // The selected file's name or path as the screen shows it.
        return ((TextView) activity.findViewById(R.id.tv_select_tips)).getText().toString();
    }

    @Test
    public void documentsSentOrViewedComeBackTranslatedIntoTheAppsFolderAndShowInTheHistory() throws Exception {
        Uri content = FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                TestDocs.docx(context.getCacheDir(), "letter.docx", "你好 &amp; 再见"));
        // The text file lives in the public Download folder and is viewed by file Uri, so the tips
        // show its full path.
        File txt = TestDocs.txt(new File(Environment.getExternalStorageDirectory(), "Download"), "chat.txt", "hi");
        Intent send = new Intent(Intent.ACTION_SEND).setType(DOCX).putExtra(Intent.EXTRA_STREAM, content);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain");
        WordFanYiFromWechatQQActivity sent = handIn(send);
        assertTrue(tips(sent), tips(sent).endsWith(".docx"));
        translate(sent);
        // the Word free use is spent: a non-VIP's next document gets the VIP dialog, also without the splash
        handIn(send).findViewById(R.id.btn_file_fanyi).performClick();
        AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开通VIP会员，解锁功能", ((TextView) vip.findViewById(android.R.id.message)).getText().toString());
        TestSupport.allowNextClick();
        // As a VIP, the text file is translated.
        new SharedPreferencesSettings(context).setPreferenceValue("vipState", "1");
        WordFanYiFromWechatQQActivity viewed = handIn(view);
        assertTrue(tips(viewed), tips(viewed).endsWith(txt.getPath()));
        translate(viewed);
        // The rows for this phone: row 0 is the Word file translated first, row 1 the text file.
        List<FileTransHistory> rows = new DBFileHistoryHelper(context).getAll("13800000009");
        assertEquals(2, rows.size());
        String folder = context.getExternalFilesDir(null).getPath();
        // Both translated files were saved under the app's external files folder.
        assertTrue(rows.get(0).getTarget().startsWith(folder) && rows.get(1).getTarget().startsWith(folder));
        String xml = TestDocs.documentXml(new FileInputStream(rows.get(0).getTarget()));
        // The Word text keeps its "&amp;" and gains the "[en] " prefix in the translated document
        // XML.
        assertTrue(xml, xml.contains("<w:t>[en] 你好 &amp; 再见</w:t>"));
        assertEquals("[en] hi", new String(Files.readAllBytes(new File(rows.get(1).getTarget()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anUnreadableDocumentShowsTheHelpLinkAndTheGatesHold() throws Exception {
        // This file is never written, so the screen cannot read it.
        File gone = new File(Environment.getExternalStorageDirectory(), "gone.pdf");
        WordFanYiFromWechatQQActivity broken = handIn(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gone), "application/pdf"));
        // With no readable file, neither the start panel nor the result panel is shown.
        assertEquals(View.GONE, broken.findViewById(R.id.ll_show_begin_fanyi).getVisibility());
        assertEquals("no result panel to share from", View.GONE, broken.findViewById(R.id.fl_fanyi_result).getVisibility());
        // The help link under the error opens the same help page as the document screen's first
        // link.
        broken.findViewById(R.id.tv_show_result_for_file_path).performClick();
        Intent page = shadowOf(broken).getNextStartedActivity();
        assertEquals(ProgressWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ZZApplication.fileopenUrl, page.getStringExtra("url"));

        Uri slides = FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                TestDocs.txt(context.getCacheDir(), "deck", "slides"));
        WordFanYiFromWechatQQActivity pptx = handIn(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, slides)
                .setType("application/vnd.openxmlformats-officedocument.presentationml.presentation"));
        assertTrue(tips(pptx), tips(pptx).endsWith(".pptx"));

        File txt = TestDocs.txt(context.getCacheDir(), "a.txt", "hi");
        WordFanYiFromWechatQQActivity activity = handIn(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain"));
        // Clearing the token after the screen is built still sends the translate tap to login.
        new SharedPreferencesSettings(context).setPreferenceValue("tokenid", "");
        activity.findViewById(R.id.btn_file_fanyi).performClick();
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // here only Word and PDF have a free use: a non-VIP gets the VIP dialog for a text file
        new SharedPreferencesSettings(context).setPreferenceValue("tokenid", "t");
        // Re-opened because the login tap above went through the gate.
        TestSupport.allowNextClick();
        activity.findViewById(R.id.btn_file_fanyi).performClick();
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
    }
}
