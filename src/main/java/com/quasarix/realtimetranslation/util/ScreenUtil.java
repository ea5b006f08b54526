package com.quasarix.realtimetranslation.util;

import android.content.Context;

/** Screen size, read once. */
public class ScreenUtil {

    private static int screenWidth;

    public static void init(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Dialogs take four fifths of the screen width. */
    public static int getDialogWidth() {
        return screenWidth * 4 / 5;
    }
}
