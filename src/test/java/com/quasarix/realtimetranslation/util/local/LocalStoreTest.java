/*
 * Checks the local database helpers on the application context: per-user usage counters kept as
 * strings by two helpers, favourites returned newest first, and per-user file history. Each test
 * creates its own helpers, and in every case checked, one user's rows do not show up for another
 * user.
 */
package com.quasarix.realtimetranslation.util.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.quasarix.realtimetranslation.util.entity.CollectEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the free-use gates and the favourites list rest on. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void countersStartAtZeroAndArePerUser() {
        DBCountHelper counts = new DBCountHelper(context);
        // A user with no row reads as "0", not as null or an error.
        assertEquals("0", counts.getTextCount("138"));
        counts.updateTextCount("138", "5");
        assertEquals("an update without a row changes nothing", "0", counts.getTextCount("138"));
        assertFalse(counts.isExists("138"));
        // Counters change only once insert has created the user's row, and a new row reads "0" for
        // counters not yet set.
        counts.insert("138");
        assertEquals("0", counts.getWordFileCount("138"));
        counts.updateTextCount("138", "4");
        counts.updatePdfFileCount("138", "2");
        assertEquals("4", counts.getTextCount("138"));
        assertEquals("2", counts.getPdfFileCount("138"));
        assertEquals("0", counts.getTextCount("139"));

        DBCountNewHelper newCounts = new DBCountNewHelper(context);
        // DBCountNewHelper gets its own insert for the same user, and its PPT and Excel counters
        // follow the same rules.
        newCounts.insert("138");
        newCounts.updatePPTFileCount("138", "2");
        assertEquals("2", newCounts.getPPTFileCount("138"));
        assertEquals("0", newCounts.getExcelFileCount("138"));
    }

    @Test
    public void favouritesListNewestFirstAndRemoveOne() {
        DBCollectHelper collect = new DBCollectHelper(context);
        collect.insert("138", "你好", "hello", "zh-CN", "zh", "en-US", "en");
        collect.insert("138", "谢谢", "thanks", "zh-CN", "zh", "en-US", "en");
        collect.insert("139", "再见", "bye", "zh-CN", "zh", "en-US", "en");
        List<CollectEntity> all = collect.getAll("138");
        assertEquals(2, all.size());
        // "thanks" was inserted after "hello", so it comes first, and the last insert argument is
        // read back as getDstBdLanguageType.
        assertEquals("thanks", all.get(0).getTarget());
        assertEquals("en", all.get(0).getDstBdLanguageType());
        collect.deleteOne(all.get(0).getId());
        assertEquals("hello", collect.getAll("138").get(0).getTarget());
        // Deleting by user id leaves the other user's favourite in place.
        collect.deleteAllByUserId("138");
        assertTrue(collect.getAll("138").isEmpty());
        assertEquals(1, collect.getAll("139").size());
    }

    @Test
    public void fileHistoryPerUser() {
        DBFileHistoryHelper history = new DBFileHistoryHelper(context);
        history.insert("138", "/a.docx", "/a_en.docx", "中文", "英语");
        assertEquals("/a_en.docx", history.getAll("138").get(0).getTarget());
        assertTrue(history.getAll("139").isEmpty());
    }
}
