package com.quasarix.realtimetranslation;

import android.app.Activity;
import android.app.Application;

import com.quasarix.realtimetranslation.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ZZApplication extends Application {

    private static ZZApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static String platSign = "realtimetranslation";
    public static String qudao = "oppo";
    public static String umeng_App_Key = "";
    public static String umeng_one_key_login = "";

    public static String YhXieYi = "https://translate-service.example:8099/pages/user_agreement.html";
    public static String YsXieYi = "https://translate-service.example:8099/pages/privacy.html";
    public static String fileopenUrl = "https://translate-service.example:8099/pages/file_help.html";
    public static String fileopen_other = "https://translate-service.example:8099/pages/file_other_help.html";
    /** The words that lead into the store address at the end of a shared text. */
    public static String shareUrl = "下载实时翻译：";

    /** On until the splash sets it from the server switches, so a start without the splash keeps the free-use checks. */
    public static boolean isShowAd = true;
    public static boolean isJiaMi = false;
    public static String switchRemarkMode = "";
    public static String switchContentMode = "444";

    /** "0" shows the Chinese language names. */
    public static String languageType = "0";

    /** Text translation pair: language tag and Baidu code. */
    public static String leftLanguageType = "zh-CN";
    public static String leftBDLanguageType = "zh";
    public static String rightLanguageType = "en-US";
    public static String rightBDLanguageType = "en";

    /** Live speech recognition pair. */
    public static String leftLanguageTypeAudio = "zh-CN";
    public static String leftBDLanguageTypeAudio = "zh";
    public static String rightLanguageTypeAudio = "en-US";
    public static String rightBDLanguageTypeAudio = "en";

    /** Two-person conversation pair. */
    public static String leftLanguageTypeVoice = "zh-CN";
    public static String leftBDLanguageTypeVoice = "zh";
    public static String rightLanguageTypeVoice = "en-US";
    public static String rightBDLanguageTypeVoice = "en";

    /** Image translation pair. */
    public static String leftLanguageTypeImage = "zh-CN";
    public static String leftBDLanguageTypeImage = "zh";
    public static String rightLanguageTypeImage = "en-US";
    public static String rightBDLanguageTypeImage = "en";

    public static ZZApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileUtils.cacheDir = getCacheDir();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** Started once the user has agreed to the privacy protocol. */
    public void initSDK() {
    }

    /** Dictation runs on the platform's SpeechRecognizer, which needs no set-up. */
    public void initSpeechUtility() {
    }
}
