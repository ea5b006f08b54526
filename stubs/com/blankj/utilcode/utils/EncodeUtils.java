// Stand-in for com.blankj.utilcode.utils (EncodeUtils) written from its callers.
package com.blankj.utilcode.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtils {

    private EncodeUtils() {
    }

    /** URL-encodes input in the given charset; an unknown charset gives input unchanged. */
    public static String urlEncode(String input, String charset) {
        if (input == null) {
            return "";
        }
        try {
            return URLEncoder.encode(input, charset);
        } catch (UnsupportedEncodingException e) {
            return input;
        }
    }
}
