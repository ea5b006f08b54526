// Stand-in for com.tencent.aai (config.ClientConfiguration) written from its callers.
package com.tencent.aai.config;

/** Timeouts of the recognition connection, in milliseconds (kept; the stand-in has no connection). */
public class ClientConfiguration {
    private static int audioRecognizeConnectTimeout = 3000;
    private static int audioRecognizeWriteTimeout = 5000;

    private ClientConfiguration() {
    }

    public static void setAudioRecognizeConnectTimeout(int timeout) {
        audioRecognizeConnectTimeout = timeout;
    }

    public static void setAudioRecognizeWriteTimeout(int timeout) {
        audioRecognizeWriteTimeout = timeout;
    }
}
