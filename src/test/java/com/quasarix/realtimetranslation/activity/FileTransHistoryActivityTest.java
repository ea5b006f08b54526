/*
 * Checks one signed-in user's history of translated documents, kept in DBFileHistoryHelper. A
 * stored row that belongs to another phone number must leave the list empty with the loading view
 * shown. Once the user has a row whose files are not on disk, tapping it must show "文件不存在" and
 * start no activity. A new activity is built after each insert because the checks follow setup()
 * directly.
 */
package com.quasarix.realtimetranslation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.util.local.DBFileHistoryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Translated documents of the signed-in user; the row-open and share paths run in NewWordFanYiActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class FileTransHistoryActivityTest {

    /**
     * Robolectric's application context, shared by the sign-in, both database helpers and the
     * activities.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void noHistoryShowsAnEmptyListAndAMissingFileIsNotHandedOn() throws Exception {
        TestSupport.login(context, "13800000010");
        // This row belongs to 13900000000, so it must not appear for the signed-in 13800000010.
        new DBFileHistoryHelper(context).insert("13900000000", "/x/a.txt", "/x/b.txt", "中文", "英语");
        FileTransHistoryActivity empty = Robolectric.buildActivity(FileTransHistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.loading).getVisibility());
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Neither /x path exists on disk, so tapping this row must stop at the missing-file toast.
        new DBFileHistoryHelper(context).insert("13800000010", "/x/a.txt", "/x/gone.txt", "中文", "英语");
        FileTransHistoryActivity history = Robolectric.buildActivity(FileTransHistoryActivity.class).setup().get();
        ((RecyclerView) history.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(history).getNextStartedActivity());
    }
}
