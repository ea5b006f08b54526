/*
 * Holds parallel per-language tables that callers index by a language's position. It also maps
 * Baidu codes to speech voices and shows the VIP offer dialog. Its one instance method uploads an
 * audio file with an engine name and the stored token, then reports the text or error through the
 * listener, which must be set first.
 */
package com.quasarix.realtimetranslation.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.widgets.DialogMaker;

import org.json.JSONObject;

import java.io.File;

/** The language tables, the VIP dialog and the audio-to-text upload the screens share. */
public class CommonUtil {

    /*
     * Parallel tables, one column per language: Chinese name, language tag (the key kept in
     * ZZApplication), Baidu code, Baidu speech ("1"), dictation engine rank (0 = none), image
     * translation ("1") and the cloud recognition engine ("" = none).
     */
    public static String[] transferZHLanguages = {"中文(普通话)", "粤语", "中文(繁体)", "英语(美国)", "英语(英国)",
            "日语", "韩语", "法语", "西班牙语", "德语", "俄语", "泰语", "葡萄牙语", "阿拉伯语", "意大利语",
            "越南语", "马来语", "印尼语", "土耳其语"};
    /**
     * Index i in every table describes the same language (19 entries). Callers find a tag's index
     * here and read the other tables at that index, so all tables must keep this order and length.
     */
    public static String[] transferLanguages = {"zh-CN", "yue-CN", "zh-HK", "en-US", "en-GB",
            "ja-JP", "ko-KR", "fr-FR", "es-ES", "de-DE", "ru-RU", "th-TH", "pt-PT", "ar-SA", "it-IT",
            "vi-VN", "ms-MY", "id-ID", "tr-TR"};
    /**
     * Both English variants share "en".
     */
    public static String[] transferBDLanguages = {"zh", "yue", "cht", "en", "en",
            "jp", "kor", "fra", "spa", "de", "ru", "th", "pt", "ara", "it",
            "vie", "may", "id", "tr"};
    /**
     * For example, "ar-SA" is index 13 here and reads "0", so TTSUtil reports no speech for it;
     * "tr-TR" at index 18 is also "0".
     */
    public static String[] supportVoiceBaiduLanguages = {"1", "1", "1", "1", "1",
            "1", "1", "1", "1", "1", "1", "1", "1", "0", "1",
            "1", "1", "1", "0"};
    public static String[] supportVoiceKeDaXunFeiLanguages = {"1", "2", "3", "1", "1",
            "1", "1", "1", "1", "1", "1", "1", "1", "1", "0",
            "0", "0", "0", "0"};
    public static String[] supportImageBaiduLanguages = {"1", "0", "1", "1", "1",
            "1", "1", "1", "1", "1", "1", "0", "1", "0", "1",
            "0", "0", "0", "0"};
    /**
     * French, Spanish, Russian and Italian (indexes 7, 8, 10, 14) have no engine; Cantonese and
     * traditional Chinese both use "16k_yue".
     */
    public static String[] asrLanguages = {"16k_zh", "16k_yue", "16k_yue", "16k_en", "16k_en",
            "16k_ja", "16k_ko", "", "", "16k_de", "", "16k_th", "16k_pt", "16k_ar", "",
            "16k_vi", "16k_ms", "16k_id", "16k_tr"};

    private static final String AUDIO_2_TEXT_URL = "https://api.translate-service.example:8099/video/flashRecognizer2";

    /**
     * Every upload callback reports through this, so it must be set before startUploadFile.
     */
    private Audio2TextListener audio2TextListener;

    /** The speech voice for a Baidu language code. */
    public static String getBaiduVoice(String bdLanguageType) {
        // "en" becomes "uk" and "yue" becomes "cte"; any other code is returned unchanged, e.g.
        // "jp" gives "jp".
        if ("en".equals(bdLanguageType)) {
            return "uk";
        } else if ("yue".equals(bdLanguageType)) {
            return "cte";
        }
        return bdLanguageType;
    }

    /** The server said the user must be VIP: offer the VIP page. */
    public static void showVipDialog(final Context context, String message) {
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick a
        // button.
        new AlertDialog.Builder(context)
                .setTitle("开通VIP会员，解锁功能")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("去开通", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, VipPayActivity.class));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void setAudio2TextListener(Audio2TextListener listener) {
        this.audio2TextListener = listener;
    }

    /**
     * Uploads an audio or video file for recognition with the given engine ("16k_zh", ...) and
     * reports the text on the UI thread. With showProgress the upload shows its percentage.
     */
    public void startUploadFile(final Context context, String filePath, final boolean showProgress, String language) {
        // Multipart body: the file itself and the engine name.
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(filePath));
        params.addBodyParameter("engine", language);
        // The raw stored token, "" when logged out.
        params.setHeader("Authorization", new SharedPreferencesSettings(context).getPreferenceValue("tokenid", ""));
        if (showProgress) {
            DialogMaker.showProgressDialog(context, "提取中..", false);
        }
        // 1000 * 60 * 5 = 300000 ms, a five-minute timeout for long uploads.
        new HttpUtils(1000 * 60 * 5).send(HttpRequest.HttpMethod.POST, AUDIO_2_TEXT_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // A missing code makes getInt throw, which is reported as "提取失败".
                    if (object.getInt("code") != 200) {
                        audio2TextListener.onResultFail(object.getString("message"));
                        return;
                    }
                    // "data" is a JSON string nested inside the reply; only the first flash_result
                    // entry's text is used.
                    String text = new JSONObject(object.getString("data"))
                            .getJSONArray("flash_result").getJSONObject(0).getString("text");
                    // Whitespace-only recognition is replaced by the audio_reco_empty message.
                    if (text.trim().isEmpty()) {
                        text = context.getString(R.string.audio_reco_empty);
                    }
                    audio2TextListener.onResultText(text);
                } catch (Exception e) {
                    audio2TextListener.onResultFail("提取失败");
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // total > 0 avoids dividing by zero; e.g. 512 of 2048 bytes shows "提取中..25%".
                if (showProgress && total > 0) {
                    DialogMaker.updateLoadingMessage("提取中.." + (int) (current * 100 / total) + "%");
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // The progress dialog is dismissed on failure too, then the library's message is
                // passed on.
                DialogMaker.dismissProgressDialog();
                audio2TextListener.onResultFail(msg);
            }
        });
    }

    public interface Audio2TextListener {
        void onResultText(String text);

        void onResultFail(String error);
    }
}
