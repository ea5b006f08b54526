package com.quasarix.realtimetranslation.util;

import java.io.File;
import java.io.IOException;

/** Folders and empty files in app storage. */
public class FileSaveUtils {

    /** Makes the folder and its parents; true when it exists afterwards. */
    public boolean mkdir(String dir) {
        File folder = new File(dir);
        return folder.isDirectory() || folder.mkdirs();
    }

    /** Creates the empty file name in dir unless it is there; the file, or null if it cannot be made. */
    public File createFile(String dir, String name) {
        File file = new File(dir, name);
        try {
            if (!file.exists()) {
                mkdir(dir);
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
