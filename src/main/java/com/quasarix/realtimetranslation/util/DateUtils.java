/*
 * Formats elapsed milliseconds as zero-padded hours, minutes and seconds.
 */
package com.quasarix.realtimetranslation.util;

import java.util.Locale;

public class DateUtils {

    /** Milliseconds as HH:mm:ss. */
    public static String getFormatHMS(long millis) {
        long seconds = millis / 1000;
        // 3725000 ms is 3725 s, giving "01:02:05"; hours do not wrap, so 90000 s gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
