package com.quasarix.realtimetranslation.util;

import com.quasarix.realtimetranslation.ZZApplication;

import java.io.File;

/** Paths in the app's cache folder. */
public class FileUtils {

    private static String lastFilePath = "";

    /** An absolute path in the cache folder; it is also remembered as the last file handed out. */
    public static String getCacheFilePath(String name) {
        lastFilePath = new File(ZZApplication.getInstance().getCacheDir(), name).getAbsolutePath();
        return lastFilePath;
    }

    /** The last path handed out by getCacheFilePath, "" before any. */
    public static String getFilePath() {
        return lastFilePath;
    }

    public static void deleteFile2(String path) {
        File file = new File(path);
        if (!path.isEmpty() && file.isFile()) {
            file.delete();
        }
    }
}
