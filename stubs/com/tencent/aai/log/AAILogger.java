// Stand-in for com.tencent.aai (log.AAILogger) written from its callers.
package com.tencent.aai.log;

import android.util.Log;

public class AAILogger {

    private AAILogger() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
