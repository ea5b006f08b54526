/*
 * Tests WordPdfTxtUtil's readers on text in non-UTF-8 encodings and on files that are not what the
 * reader expects. It also tests copying a content URI into the app's external files directory.
 * Each reader is expected to give an empty string on bad or missing input instead of throwing.
 */
package com.quasarix.realtimetranslation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import com.quasarix.realtimetranslation.TestDocs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class WordPdfTxtUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void textFilesInOtherEncodingsAndBrokenFiles() throws Exception {
        File dir = tmp.getRoot();
        File gbk = TestDocs.write(dir, "gbk.txt", "中文文本".getBytes(Charset.forName("GBK")));
        assertEquals("中文文本", WordPdfTxtUtil.readFileContent(gbk.getPath()));
        // The leading U+FEFF is a byte-order mark that becomes FF FE when written as UTF-16LE, and
        // the expected text has it removed.
        File utf16 = TestDocs.write(dir, "u16.txt", "\uFEFF你好".getBytes("UTF-16LE"));
        assertEquals("你好", WordPdfTxtUtil.readFileContent(utf16.getPath()));

        File broken = TestDocs.txt(dir, "broken", "not a document");
        assertEquals("", WordPdfTxtUtil.readDoc(broken.getPath()));
        assertEquals("", WordPdfTxtUtil.readDocx(broken.getPath()));
        assertEquals("", WordPdfTxtUtil.readPdfContent(broken.getPath()));
        assertEquals("", WordPdfTxtUtil.readFileContent(new File(dir, "missing.txt").getPath()));
    }

    @Test
    public void aSharedDocumentIsCopiedToALocalFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File shared = TestDocs.docx(tmp.getRoot(), "shared.docx", "from another app");
        String path = WordPdfTxtUtil.getPathFromInputStreamUri(context, Uri.fromFile(shared), "openfile1.docx");
        // The copy is placed under the given name in getExternalFilesDir(null). Reading it back
        // gives the document's paragraph followed by a newline.
        assertEquals(new File(context.getExternalFilesDir(null), "openfile1.docx").getPath(), path);
        assertEquals("from another app\n", WordPdfTxtUtil.readDocx(path));
        // A URI for a file that does not exist gives null instead of a path.
        assertNull(WordPdfTxtUtil.getPathFromInputStreamUri(context, Uri.fromFile(new File(tmp.getRoot(), "gone")), "x.pdf"));
    }
}
