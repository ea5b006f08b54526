package com.quasarix.realtimetranslation.util;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

/**
 * Reads the text of the documents the translation screens open (Word .doc and .docx, PDF, plain
 * text), and copies a document handed in by another app to a local file. The readers return ""
 * when the file cannot be read.
 */
public class WordPdfTxtUtil {

    /** Text of a Word 97-2003 .doc (Apache POI HWPF). */
    public static String readDoc(String path) {
        try (InputStream in = new FileInputStream(path); WordExtractor extractor = new WordExtractor(in)) {
            return extractor.getText();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Text of a Word 2007+ .docx: the w:t runs of word/document.xml, one line per paragraph. */
    public static String readDocx(String path) {
        StringBuilder text = new StringBuilder();
        try (ZipFile zip = new ZipFile(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(zip.getInputStream(zip.getEntry("word/document.xml")), "UTF-8");
            boolean inText = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    inText = "t".equals(name);
                    if ("tab".equals(name)) {
                        text.append('\t');
                    } else if ("br".equals(name) || "cr".equals(name)) {
                        text.append('\n');
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    inText = false;
                    if ("p".equals(name)) {
                        text.append('\n');
                    }
                } else if (event == XmlPullParser.TEXT && inText) {
                    text.append(parser.getText());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /** Text of a PDF, page after page (PDFBox). */
    public static String readPdfContent(String path) {
        try (PDDocument document = PDDocument.load(new File(path))) {
            return new PDFTextStripper().getText(document);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Text of a plain text file: UTF-8 or UTF-16 with a byte order mark, UTF-8, else GBK. */
    public static String readFileContent(String path) {
        byte[] bytes;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            bytes = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        int b0 = bytes.length > 1 ? bytes[0] & 0xFF : 0, b1 = bytes.length > 1 ? bytes[1] & 0xFF : 0;
        if (b0 == 0xFF && b1 == 0xFE) {
            return new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16LE);
        } else if (b0 == 0xFE && b1 == 0xFF) {
            return new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16BE);
        }
        int bom = bytes.length > 2 && b0 == 0xEF && b1 == 0xBB && (bytes[2] & 0xFF) == 0xBF ? 3 : 0;
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes, bom, bytes.length - bom)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, Charset.forName("GBK"));
        }
    }

    /**
     * Copies what the Uri points at to fileName in the app's external files folder (its files folder
     * when there is no external storage) and returns that file's path; null when it cannot be read.
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri, String fileName) {
        File dir = context.getExternalFilesDir(null);
        return copyToFile(context, uri, new File(dir != null ? dir : context.getFilesDir(), fileName));
    }

    /** Copies what the Uri points at to file and returns its path; null when it cannot be read. */
    static String copyToFile(Context context, Uri uri, File file) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
