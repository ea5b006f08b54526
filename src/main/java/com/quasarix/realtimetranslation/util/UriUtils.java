package com.quasarix.realtimetranslation.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** File paths for the Uris the pickers hand back. */
public class UriUtils {

    /**
     * The file behind a file: or media content: Uri; for a content: Uri with none, a copy of its
     * stream in the cache. Null if there is neither.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String path = getDataPath(context, uri);
        if (path == null && uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            path = WordPdfTxtUtil.copyToFile(context, uri, new File(context.getCacheDir(), "picked" + System.currentTimeMillis()));
        }
        return path;
    }

    /** The file behind a file: or media content: Uri, null if it has none. */
    private static String getDataPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
        }
        return path;
    }

    /**
     * The absolute path of a file this app can read behind uri (file: or a provider that gives
     * its _data column), or null: then the caller copies the stream instead.
     */
    public static String getFileFromUri(Context context, Uri uri) {
        try {
            String path = getDataPath(context, uri);
            return path != null && new File(path).canRead() ? path : null;
        } catch (RuntimeException e) {
            // a provider that refuses the _data column
            return null;
        }
    }
}
