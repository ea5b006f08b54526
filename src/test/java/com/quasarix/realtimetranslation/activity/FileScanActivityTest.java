/*
 * Exercises the document picker. Files of several kinds are written under emulated external
 * storage, the picker is opened for a type code, and the test waits for the scan to finish. It
 * then reads row names and taps one. A tap must finish the activity with RESULT_OK and the file's
 * path in the "data_return" extra; the test reads that path back with WordPdfTxtUtil to prove it
 * points at the written file. Type "3" lists .doc and .docx, "4" PDFs, "9" text files, and "5"
 * matches none of the written files.
 */
package com.quasarix.realtimetranslation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestDocs;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.util.WordPdfTxtUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileScanActivityTest {

    /** Opens the picker for a type and waits until the deep scan reports it is done. */
    private FileScanActivity scan(String type) {
        // The title the tests check follows the type ("Word文件" for "3"), not the "name" extra
        // passed here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileScanActivity.class)
                .putExtra("type", type).putExtra("name", "文档");
        FileScanActivity activity = Robolectric.buildActivity(FileScanActivity.class, intent).setup().get();
        TextView tips = activity.findViewById(R.id.tv_tips);
        // The scan runs off the main thread; waitFor turns the main looper until tv_tips reads
        // "深度检索完成", the text shown once the deep scan is over.
        TestSupport.waitFor(() -> "深度检索完成".contentEquals(tips.getText()));
        RecyclerView list = activity.findViewById(R.id.id_recyclerview);
        // The list has no size by itself under Robolectric. Measuring and laying it out at
        // 1080×1920 creates the child rows that names() and pick() read through getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return activity;
    }

    /**
     * Reads only laid-out children, in list order, so an index here is also the child position
     * pick() taps.
     */
    private static List<String> names(FileScanActivity activity) {
        RecyclerView list = activity.findViewById(R.id.id_recyclerview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Taps the file in the list; returns the path the picker hands back. */
    private static String pick(FileScanActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.id_recyclerview);
        // An unlisted name gives index -1 and a null child, so the test fails with a
        // NullPointerException rather than an assertion message.
        list.getChildAt(names(activity).indexOf(name)).findViewById(R.id.cv_root).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("data_return");
    }

    @Test
    public void scanFindsEachDocumentAndThePickedPathReadsBack() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Files are spread over the root, Download and a nested Documents/deep folder, so the scan
        // must walk subfolders to find them all.
        File txt = TestDocs.txt(new File(root, "Download"), "notes.txt", "hello text 你好");
        File docx = TestDocs.docx(new File(root, "Documents/deep"), "report.docx", "hello docx", "second line");
        File doc = TestDocs.doc(root, "old.doc");
        File pdf = TestDocs.pdf(new File(root, "Download"), "paper.pdf", "hello pdf");
        // A zero-length text file, which the type "9" scan must leave out.
        TestDocs.txt(new File(root, "Download"), "empty.txt", "");

        FileScanActivity words = scan("3");
        assertEquals("Word文件", ((TextView) words.findViewById(R.id.tv_title)).getText().toString());
        // Only old.doc and report.docx count; the .txt and .pdf files are not listed for type "3".
        assertEquals(2, names(words).size());
        assertEquals(doc.getPath(), pick(words, "old.doc"));
        assertTrue(WordPdfTxtUtil.readDoc(doc.getPath()).contains(TestDocs.DOC_TEXT));
        // The first picker has already finished, so a new scan is opened to pick the second Word
        // file.
        String docxPath = pick(scan("3"), "report.docx");
        assertEquals(docx.getPath(), docxPath);
        // readDocx puts each paragraph on its own line, each ending in a newline, even the last.
        assertEquals("hello docx\nsecond line\n", WordPdfTxtUtil.readDocx(docxPath));

        FileScanActivity pdfs = scan("4");
        assertEquals(List.of("paper.pdf"), names(pdfs));
        // trim() removes whitespace the PDF text extraction adds around the content.
        assertEquals("hello pdf", WordPdfTxtUtil.readPdfContent(pick(pdfs, "paper.pdf")).trim());

        FileScanActivity texts = scan("9");
        assertEquals(List.of("notes.txt"), names(texts)); // the empty file is left out
        assertEquals("hello text 你好", WordPdfTxtUtil.readFileContent(pick(texts, "notes.txt")));
        // The result intent can still be read after pick() returned, and it holds the absolute
        // path of notes.txt.
        assertEquals(txt.getPath(), shadowOf(texts).getResultIntent().getStringExtra("data_return"));
    }

    @Test
    public void noFileOfTheTypeShowsTheEmptyViewAndBackLeaves() throws Exception {
        // The name contains ".ppt" but ends in .txt; type "5" must still find nothing and show the
        // empty state.
        TestDocs.txt(Environment.getExternalStorageDirectory(), "slides.ppt.txt", "not a deck");
        FileScanActivity activity = scan("5");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.id_recyclerview).getVisibility());
        // Once the scan is over with no match, the progress bar pb_tips is hidden too.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_tips).getVisibility());

        // Leaving through return_index finishes the activity with RESULT_CANCELED instead of a
        // result.
        activity.findViewById(R.id.return_index).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
