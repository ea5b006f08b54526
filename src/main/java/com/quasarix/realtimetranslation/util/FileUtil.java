package com.quasarix.realtimetranslation.util;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/** Files as Base64 text and back. */
public class FileUtil {

    /** The file's bytes as Base64, "" if it cannot be read. */
    public static String encodeFileToBase64Binary(File file) {
        try {
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes the Base64 data as a file at path, making its folder. */
    public static void decoderBase64File(String base64, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        } catch (IOException e) {
            file.delete();
        }
    }
}
