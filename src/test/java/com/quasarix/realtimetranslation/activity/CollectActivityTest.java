/*
 * Drives the favourites list and its detail screen against the local database and a signed-in
 * user. Each test signs in as one phone number and seeds three rows, two for that user and one for
 * another. It then builds CollectActivity through Robolectric and inspects the RecyclerView,
 * dialogs, toasts and started intents. Rows are written before the activity is built, since every
 * check follows setup() directly. Speech tests set ZZApplication.switchContentMode to "5" and give
 * the media player a fake duration; tearDown restores the shared static mode.
 */
package com.quasarix.realtimetranslation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.util.local.DBCollectHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Favourites: the signed-in user's list, remove with confirm, detail and share, speech. */
@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

    /**
     * Robolectric's application context, shared by the sign-in, the database helper and the
     * activities.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private DBCollectHelper db;

    /**
     * Signing in stores the token and phone in preferences. The row for 13900000000 belongs to
     * someone else and must never appear in this user's list.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.login(context, "13800000004");
        db = new DBCollectHelper(context);
        db.insert("13800000004", "你好", "hello", "zh-CN", "zh", "en-US", "en");
        db.insert("13800000004", "谢谢", "thanks", "zh-CN", "zh", "en-US", "en");
        db.insert("13900000000", "再见", "bye", "zh-CN", "zh", "en-US", "en");
    }

    @After
    public void tearDown() {
        // switchContentMode is static, so mode "5" from a speech test would otherwise carry into
        // whichever test runs next.
        ZZApplication.switchContentMode = "444";
    }

    private CollectActivity open() {
        return Robolectric.buildActivity(CollectActivity.class).setup().get();
    }

    /**
     * getChildAt only sees rows that are laid out, so this relies on the requested position being
     * on screen after setup().
     */
    private View row(CollectActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return list.getChildAt(position);
    }

    @Test
    public void listsTheUsersFavouritesNewestFirst() {
        CollectActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Two, not three: the third seeded row belongs to 13900000000.
        assertEquals(2, list.getAdapter().getItemCount());
        // "thanks" was inserted second yet sits at row 0, so the latest entry comes first and
        // "hello" lands at row 1.
        assertEquals("thanks", ((TextView) row(activity, 0).findViewById(R.id.tv_dst)).getText().toString());
        // With entries present the view with id loading is hidden; the empty-list test shows it
        // doubles as the empty view.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void noFavouritesShowsTheEmptyView() {
        // Removing this user's rows before opening leaves only the other user's entry, which must
        // still give an empty list.
        db.deleteAllByUserId("13800000004");
        CollectActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void removeAsksThenRemoves() {
        CollectActivity activity = open();
        // The first dialog is cancelled with the negative button, so both rows must still be in
        // the database afterwards.
        row(activity, 0).findViewById(R.id.iv_remove).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work posted by the button click before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db.getAll("13800000004").size());

        // Row 0 is still "thanks"; confirming removes it, leaving "hello" as the user's only row.
        row(activity, 0).findViewById(R.id.iv_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", db.getAll("13800000004").get(0).getTarget());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("从收藏夹中移除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailShowsAndSharesBothTexts() {
        CollectActivity activity = open();
        // Row 1 is the oldest entry, "你好"/"hello". The detail screen is built from the intent the
        // list started, so this checks the extras it carries.
        row(activity, 1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        CollectDetailActivity detail = Robolectric.buildActivity(CollectDetailActivity.class, opened).setup().get();
        assertEquals("你好", ((TextView) detail.findViewById(R.id.tv_src)).getText().toString());
        assertEquals("hello", ((TextView) detail.findViewById(R.id.tv_dst)).getText().toString());

        // Share wraps an ACTION_SEND in a chooser. Its text starts with the source, a newline and
        // a dashed separator, with the target after it.
        detail.findViewById(R.id.ic_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("你好\n---") && text.contains("hello"));
    }

    /** The Baidu page is out of reach, so mode "5" speaks through the app's TTS endpoint. */
    @Test
    public void playSpeaksThroughTheAppsTtsEndpoint() throws Exception {
        // Mode "5" routes playback through the app's own TTS request. The provider reports a 1000
        // ms duration with no preparation delay for any source, so the player can prepare.
        ZZApplication.switchContentMode = "5";
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CollectActivity activity = open();
        row(activity, 0).findViewById(R.id.iv_player).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View icon = ShadowDialog.getLatestDialog().findViewById(R.id.im_voice_play);
        // The request completes on a worker thread, so waitFor keeps running the main looper until
        // the dialog's play icon appears.
        TestSupport.waitFor(() -> icon.getVisibility() == View.VISIBLE);
        // The clip is saved under the app's external files dir. The test checks its first four
        // bytes for a RIFF header rather than trusting the .mp3 name.
        File clip = new File(activity.getExternalFilesDir(null), "baidu_fanyi_tmp_file.mp3");
        assertEquals("RIFF", new String(Files.readAllBytes(clip.toPath()), 0, 4, "US-ASCII"));
    }

    @Test
    public void detailSpeaksEachSideAndTextOverTheCapIsDropped() {
        ZZApplication.switchContentMode = "5";
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A target of 90 'x' characters, made by replacing the NULs of a new char[90]. Inserted
        // last, this entry is row 0 and is the one opened below.
        db.insert("13800000004", "长", new String(new char[90]).replace('\0', 'x'), "zh-CN", "zh", "en-US", "en");
        CollectActivity activity = open();
        row(activity, 0).performClick();
        CollectDetailActivity detail = Robolectric.buildActivity(CollectDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Advances the looper clock one second so the detail screen's delayed start-up work runs
        // before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Speaking the one-character source opens the play dialog; the wait below lasts until its
        // request finishes.
        detail.findViewById(R.id.tv_speek_src).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View icon = ShadowDialog.getLatestDialog().findViewById(R.id.im_voice_play);
        TestSupport.waitFor(() -> icon.getVisibility() == View.VISIBLE);

        // Advances two more seconds of looper time before the target side is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        detail.findViewById(R.id.tv_speek_dst).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For the long target, the most recent dialog must not be left showing after the tap.
        assertTrue("over 100 characters in mode 5: dismissed", !ShadowDialog.getLatestDialog().isShowing());
    }
}
