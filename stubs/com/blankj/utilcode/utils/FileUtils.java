// Stand-in for com.blankj.utilcode.utils (FileUtils) written from its callers.
package com.blankj.utilcode.utils;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    private FileUtils() {
    }

    /** True when file exists and is a directory. */
    public static boolean isDir(File file) {
        return file != null && file.exists() && file.isDirectory();
    }

    /** The file's length as text, e.g. "512B", "1.50KB", "3.20MB"; "" when there is no such file. */
    public static String getFileSize(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        long size = file.length();
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }
}
