package com.quasarix.realtimetranslation.util;

import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

/** Finds a file's type from its first bytes, whatever its name says. */
public class CheckFileTypeUtil {

    private static final int HEAD_SIZE = 512;

    /**
     * The lower-case type name: mp4, mov, 3gp, rmvb, avi, mkv, flv, wmv, jpg, png, gif, bmp, webp, tif,
     * mp3, wav, pdf, doc, xls, ppt, docx, xlsx, pptx, zip, rar, 7z, or txt for text; "" when the bytes
     * match none of them or the file cannot be read. Never null.
     */
    public static String getFileType(String path) {
        byte[] head = new byte[HEAD_SIZE];
        int n = 0;
        try (FileInputStream in = new FileInputStream(path)) {
            for (int r; n < HEAD_SIZE && (r = in.read(head, n, HEAD_SIZE - n)) > 0; ) {
                n += r;
            }
        } catch (IOException e) {
            return "";
        }
        if (is(head, n, 4, "ftyp")) {
            String brand = n >= 12 ? new String(head, 8, 4, StandardCharsets.ISO_8859_1) : "";
            return brand.equals("qt  ") ? "mov" : brand.startsWith("3g") ? "3gp" : "mp4";
        }
        if (is(head, n, 4, "moov") || is(head, n, 4, "mdat") || is(head, n, 4, "wide")) return "mov";
        if (is(head, n, 0, "RIFF")) {
            return is(head, n, 8, "AVI ") ? "avi" : is(head, n, 8, "WEBP") ? "webp" : is(head, n, 8, "WAVE") ? "wav" : "";
        }
        if (is(head, n, 0, ".RMF")) return "rmvb";
        if (is(head, n, 0, 0x1A, 0x45, 0xDF, 0xA3)) return "mkv";
        if (is(head, n, 0, "FLV")) return "flv";
        if (is(head, n, 0, 0x30, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11)) return "wmv";
        if (is(head, n, 0, 0xFF, 0xD8, 0xFF)) return "jpg";
        if (is(head, n, 0, 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A)) return "png";
        if (is(head, n, 0, "GIF8")) return "gif";
        if (is(head, n, 0, "BM") && n >= 18 && (head[14] == 12 || head[14] == 40 || head[14] == 108 || head[14] == 124)) return "bmp";
        if (is(head, n, 0, "II*\0") || is(head, n, 0, "MM\0*")) return "tif";
        if (is(head, n, 0, "ID3")) return "mp3";
        if (is(head, n, 0, "%PDF")) return "pdf";
        if (is(head, n, 0, "Rar!")) return "rar";
        if (is(head, n, 0, '7', 'z', 0xBC, 0xAF, 0x27, 0x1C)) return "7z";
        if (is(head, n, 0, 0xD0, 0xCF, 0x11, 0xE0, 0xA1, 0xB1, 0x1A, 0xE1)) return officeType(path);
        if (is(head, n, 0, "PK\3\4")) return zipType(path);
        if (is(head, n, 0, 0xFF, 0xFE) || is(head, n, 0, 0xFE, 0xFF)) return "txt";
        for (int i = 0; i < n; i++) {
            if (head[i] == 0) return "";
        }
        return n > 0 ? "txt" : "";
    }

    /** doc, xls or ppt by the main stream of an OLE2 compound file; "" for other OLE2 files. */
    private static String officeType(String path) {
        try (POIFSFileSystem fs = new POIFSFileSystem(new File(path), true)) {
            DirectoryNode root = fs.getRoot();
            if (root.hasEntry("WordDocument")) return "doc";
            if (root.hasEntry("Workbook") || root.hasEntry("Book")) return "xls";
            if (root.hasEntry("PowerPoint Document")) return "ppt";
        } catch (Exception e) {
            // not a readable compound file
        }
        return "";
    }

    /** docx, xlsx or pptx by the Office Open XML part inside a zip; zip for any other zip. */
    private static String zipType(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            if (zip.getEntry("word/document.xml") != null) return "docx";
            if (zip.getEntry("xl/workbook.xml") != null) return "xlsx";
            if (zip.getEntry("ppt/presentation.xml") != null) return "pptx";
        } catch (IOException e) {
            // a damaged zip is still a zip
        }
        return "zip";
    }

    private static boolean is(byte[] head, int n, int at, String magic) {
        return is(head, n, at, magic.chars().toArray());
    }

    private static boolean is(byte[] head, int n, int at, int... magic) {
        if (at + magic.length > n) return false;
        for (int i = 0; i < magic.length; i++) {
            if ((head[at + i] & 0xFF) != magic[i]) return false;
        }
        return true;
    }
}
