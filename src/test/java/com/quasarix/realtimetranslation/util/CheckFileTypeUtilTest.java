/*
 * Checks that CheckFileTypeUtil.getFileType names a file's type from its leading bytes rather than
 * from its extension, and that content it cannot place gives an empty string instead of null. Each
 * file is written into a JUnit TemporaryFolder, which is deleted after the test, and the tests run
 * under Robolectric.
 */
package com.quasarix.realtimetranslation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.quasarix.realtimetranslation.TestDocs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CheckFileTypeUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String type(File file) {
        return CheckFileTypeUtil.getFileType(file.getPath());
    }

    @Test
    public void renamedFilesAreKnownByTheirBytes() throws Exception {
        File dir = tmp.getRoot();
        assertEquals("pdf", type(TestDocs.pdf(dir, "paper.bin", "x")));
        assertEquals("docx", type(TestDocs.docx(dir, "report.zip", "x")));
        assertEquals("doc", type(TestDocs.doc(dir, "old")));
        assertEquals("txt", type(TestDocs.txt(dir, "notes.dat", "plain words")));
        // Bytes 4 to 7 are the "ftyp" box tag of an ISO media file and bytes 8 to 11 are its
        // brand. The brand "isom" is expected to give mp4, and "qt  " on the next line is expected
        // to give mov, even though neither file has an extension.
        assertEquals("mp4", type(TestDocs.write(dir, "clip", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'})));
        assertEquals("mov", type(TestDocs.write(dir, "clip2", new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'q', 't', ' ', ' '})));

        // A PNG without its extension is found by the image scan through its bytes, and only there.
        File png = TestDocs.write(dir, "photo.dat", new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13});
        assertEquals("png", type(png));
        ScanMulThreadUtil scan = new ScanMulThreadUtil(null, null);
        assertNotNull(scan.findSingleFileUpdateUi(png, "8"));
        assertNull(scan.findSingleFileUpdateUi(png, "9"));
    }

    @Test
    public void unknownEmptyOrMissingFilesGiveEmptyTypeNeverNull() throws Exception {
        File dir = tmp.getRoot();
        // Five bytes with no known signature stay unknown even under an .mp4 name, so the
        // extension is not used as a fallback here.
        assertEquals("", type(TestDocs.write(dir, "blob.mp4", new byte[]{1, 0, 2, 0, 3})));
        assertEquals("", type(TestDocs.write(dir, "empty.txt", new byte[0])));
        assertEquals("", type(new File(dir, "missing.pdf")));
    }
}
