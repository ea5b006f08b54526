package com.quasarix.realtimetranslation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioRecord;
import android.os.Looper;

import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared by the tests: the backend stand-in, waiting on the UI thread, a signed-in user. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startBackend() {
        BackendServer.start();
    }

    /** Every recording hears 1 s of a 440 Hz tone, then silence, in real time. */
    public static void feedToneToMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Map<AudioRecord, int[]> heard = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                int[] at = heard.computeIfAbsent(record, r -> new int[1]);
                for (int i = 0; i < size; i++, at[0]++) {
                    data[offset + i] = at[0] < 16000 ? (short) (8000 * Math.sin(2 * Math.PI * 440 * at[0] / 16000)) : 0;
                }
                return size;
            }
        });
    }

    /** Lets the next click past the double-tap guard, which reads the wall clock. */
    public static void allowNextClick() {
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.quasarix.realtimetranslation.util.PreventDoubleClickUtil.class, "lastClickTime", 0L);
    }

    /** FileProvider keeps the folders of the first test's app in a static cache; each test has new ones. */
    public static void resetFileProvider() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /** Runs the UI thread until the condition holds (requests finish on worker threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Signs in through the one-key login endpoint and stores the session as the app does. */
    public static String login(Context context, String phone) throws Exception {
        startBackend();
        JSONObject answer = new JSONObject(new SealHttpAction(context)
                .quickLogin(ZZApplication.platSign, "umverify:" + phone, ZZApplication.umeng_App_Key, "1"));
        JSONObject data = answer.getJSONObject("data");
        SharedPreferencesSettings sps = new SharedPreferencesSettings(context);
        sps.setPreferenceValue("tokenid", data.getString("token"));
        JSONObject user = data.getJSONObject("userInfo");
        sps.setPreferenceValue("userPhone", user.getString("userPhone"));
        sps.setPreferenceValue("vipState", user.getString("vipState"));
        return data.getString("token");
    }
}
