package com.quasarix.realtimetranslation.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Paths in the app's cache folder, and a few plain file operations. */
public class FileUtils {

    /** The app's cache folder, set when the app starts (ZZApplication). */
    public static File cacheDir;

    private static String lastFilePath = "";

    /**
     * An absolute path in the record folder of the cache (made if missing); it is also remembered
     * as the last file handed out. Recordings and decoded replies live there, so clearing a
     * conversation deletes them with the folder.
     */
    public static String getCacheFilePath(String name) {
        File file = new File(new File(cacheDir, "record"), name);
        file.getParentFile().mkdirs();
        lastFilePath = file.getAbsolutePath();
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

    /** Deletes a folder with everything in it (or a single file). */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirWihtFile(child);
            }
        }
        dir.delete();
    }

    public void mkdir(String dir) {
        new File(dir).mkdirs();
    }

    /** Creates an empty file dir/name if there is none. */
    public void createFile(String dir, String name) {
        try {
            new File(dir, name).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes content (UTF-8) to dir/name, after what is there when append. */
    public void writeFile(String dir, String name, String content, boolean append) {
        try (OutputStream out = new FileOutputStream(new File(dir, name), append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
