/*
 * Checks the list of recovered files under the "androidinforecover" folder of external storage,
 * which has one subfolder per category. Each test writes PNG bytes under a file name whose
 * extension picks the category. It opens FileScanRestoreActivity with a "type" code and a folder
 * "name", waits for the single row and taps it. Video and image rows start a viewer activity with
 * the absolute path in the "path" extra; a document row opens a dialog from the com.tencent.smtt
 * package instead. A folder with no matching file and an unknown type code both end on the empty
 * view.
 */
package com.quasarix.realtimetranslation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

/** The restored-file list: rows per type, their viewers, and the empty view. */
@RunWith(RobolectricTestRunner.class)
public class FileScanRestoreActivityTest {

    /**
     * Every file holds an 8×8 PNG whatever its extension, since the list matches on the name and
     * the image viewer needs bytes that decode. mkdirs creates the category folder on first use.
     */
    private static File file(String folder, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "androidinforecover/" + folder);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * The intent has no component; Robolectric's buildActivity fills in the activity class.
     */
    private static FileScanRestoreActivity open(String type, String name) {
        Intent intent = new Intent().putExtra("type", type).putExtra("name", name);
        return Robolectric.buildActivity(FileScanRestoreActivity.class, intent).setup().get();
    }

    /** Waits for the one row of the list, checks its name and taps it. */
    private static View tapOnlyRow(FileScanRestoreActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.id_recyclerview);
        // Rows load in the background, so the wait needs exactly one child; the category folder
        // must hold just one matching file.
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Once a row exists, the empty view must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.v_empty).getVisibility());
        row.findViewById(R.id.cv_root).performClick();
        return row;
    }

    @Test
    public void videoShowsItsFrameAndPlays() throws Exception {
        File video = file("视频", "clip.mp4");
        // A text file in the same folder that type "1" must not list.
        file("视频", "notes.txt");
        // The shadow retriever returns this frame for the video path at time 0, so the row's icon
        // has a frame to show. The wait below checks that a drawable arrives.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        FileScanRestoreActivity activity = open("1", "视频");
        View row = tapOnlyRow(activity, "clip.mp4");
        // Video rows show the play overlay on their icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon_play).getVisibility());
        TestSupport.waitFor(() -> ((ImageView) row.findViewById(R.id.iv_icon)).getDrawable() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Video.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), next.getStringExtra("path"));
        Activity_Video player = Robolectric.buildActivity(Activity_Video.class, next).setup().get();
        // The shadow records the path handed to the VideoView and its last state; START means
        // playback began during setup().
        ShadowVideoView shadow = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(video.getAbsolutePath(), shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void imageShowsInViewer() throws Exception {
        File image = file("图片", "photo.png");
        // Type "8" with folder "图片" lists the image.
        FileScanRestoreActivity activity = open("8", "图片");
        tapOnlyRow(activity, "photo.png");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Image.class.getName(), next.getComponent().getClassName());
        assertEquals(image.getAbsolutePath(), next.getStringExtra("path"));
        // The viewer loads the picture asynchronously, so the test waits for the ImageView to get
        // a drawable.
        ImageView shown = Robolectric.buildActivity(Activity_Image.class, next).setup().get().findViewById(R.id.iv_image);
        TestSupport.waitFor(() -> shown.getDrawable() != null);
    }

    /** No X5 core here: QbSdk falls back to its own "open with" chooser, offering QQ Browser. */
    @Test
    public void documentOpensTbsReaderChooser() throws Exception {
        file("文档", "letter.docx");
        FileScanRestoreActivity activity = open("3", "文档");
        // The title is "已恢复" followed by the name extra, as the "无" case below also shows.
        assertEquals("已恢复文档", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        View row = tapOnlyRow(activity, "letter.docx");
        TestSupport.waitFor(() -> ((ImageView) row.findViewById(R.id.iv_icon)).getDrawable() != null);
        // Runs the main looper once more after the icon loads so the dialog posted by the tap is
        // showing when it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog chooser = ShadowDialog.getLatestDialog();
        assertNotNull(chooser);
        assertTrue(chooser.isShowing());
        // The chooser is a dialog class from the com.tencent.smtt package rather than a started
        // activity, so no intent is recorded.
        assertTrue(chooser.getClass().getName().startsWith("com.tencent.smtt."));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void folderWithoutFilesOfTheTypeShowsEmptyView() throws Exception {
        // The only file in "录音" is a .txt, which type "1" does not list.
        file("录音", "notes.txt");
        FileScanRestoreActivity activity = open("1", "录音");
        // With no row to wait for, the test sleeps briefly so the background load can finish, then
        // runs the main looper to deliver its result.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.id_recyclerview);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_empty).getVisibility());
        // tips_top is shown for a known type with no files and hidden for the unknown code "11"
        // below.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tips_top).getVisibility());

        FileScanRestoreActivity missing = open("11", "无");
        assertEquals(View.VISIBLE, missing.findViewById(R.id.v_empty).getVisibility());
        assertEquals(View.GONE, missing.findViewById(R.id.tips_top).getVisibility());
        assertEquals("已恢复无", ((TextView) missing.findViewById(R.id.tv_title)).getText().toString());
    }
}
