/*
 * Picking a file is gated by loggedIn and passFreeCount, then opens ACTION_GET_CONTENT for
 * mimeType. The result is copied to a local file and uploaded by CommonUtil for recognition with
 * the source language's engine. The recognised text arrives in onResultText, fills the source box
 * and runs translate. translate sends the source text with the speech pair's codes, and onSuccess
 * reads the reply through translation. A subclass changes only mimeType, title and the pair of
 * count methods. The static helpers at the end are shared with the image screen.
 */
package com.quasarix.realtimetranslation.activity.filefanyi;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.BaseActivity;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.SelectAudioLanguageActivity;
import com.quasarix.realtimetranslation.util.CommonUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.WordPdfTxtUtil;
import com.quasarix.realtimetranslation.util.local.DBCountHelper;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.widgets.DialogMaker;

import org.json.JSONObject;

import java.io.File;

/**
 * 音频翻译: an audio file (VideoFanYiActivity: a video file) is recognised on the server, its
 * text put in the source box and translated with the speech pair.
 */
public class AudioFanYiActivity extends BaseActivity implements View.OnClickListener, CommonUtil.Audio2TextListener {

    private EditText et_src;
    private TextView et_dst, tv_src, tv_dst;
    /**
     * Set on the UI thread in translate just before the request, and read by doInBackground on the
     * worker thread.
     */
    private String strSrc = "";

    /** The kind of file the picker offers. */
    protected String mimeType() {
        return "audio/*";
    }

    /**
     * Shown as the screen title. A subclass overrides it together with mimeType and the count
     * methods.
     */
    protected String title() {
        return "音频翻译";
    }

    /** The free uses are counted per kind: audio files here, video files in VideoFanYiActivity. */
    protected String getFileCount(DBCountHelper counts, String userPhone) {
        return counts.getAudioFileCount(userPhone);
    }

    protected void updateFileCount(DBCountHelper counts, String userPhone, String count) {
        counts.updateAudioFileCount(userPhone, count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_fanyi);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        ((TextView) findViewById(R.id.tv_base_title)).setText(title());
        // Every listed view shares this activity's single onClick.
        for (int id : new int[]{R.id.iv_left, R.id.rl_tip_select, R.id.ll_select_src, R.id.ll_select_dst,
                R.id.tv_fanyi, R.id.ic_copy, R.id.ic_share}) {
            findViewById(id).setOnClickListener(this);
        }
        et_src = findViewById(R.id.et_src);
        et_dst = findViewById(R.id.et_dst);
        tv_src = findViewById(R.id.tv_src);
        tv_dst = findViewById(R.id.tv_dst);
        initLang();
    }

    private void initLang() {
        tv_src.setText(languageName(ZZApplication.leftLanguageTypeAudio));
        tv_dst.setText(languageName(ZZApplication.rightLanguageTypeAudio));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_tip_select:
                // Login is checked first, so a signed-out user goes to the login screen without
                // using a free try. The free count goes up when the picker opens, not when a file
                // is chosen.
                if (loggedIn(this) && passFreeCount()) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType(mimeType());
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 1002);
                }
                break;
            case R.id.ll_select_src:
            case R.id.ll_select_dst:
                boolean src = v.getId() == R.id.ll_select_src;
                Intent intent = new Intent(this, SelectAudioLanguageActivity.class);
                intent.putExtra("type", src ? "0" : "1");
                intent.putExtra("isAudio", "1");
                // Both return codes only refresh the labels, because the picker writes the chosen
                // language into ZZApplication itself.
                startActivityForResult(intent, src ? 100 : 101);
                break;
            case R.id.tv_fanyi:
                translate();
                break;
            case R.id.ic_copy:
                String result = et_dst.getText().toString().trim();
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(this, "没有可复制的内容", Toast.LENGTH_SHORT).show();
                } else {
                    ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("Label", result));
                    Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ic_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared text is the source, a dashed line, the translation, a blank line,
                // then the shareUrl words followed by the store link built from the package name.
                share.putExtra(Intent.EXTRA_TEXT, et_src.getText().toString().trim() + "\n----------------------------------\n"
                        + et_dst.getText().toString().trim() + "\n\n" + ZZApplication.shareUrl
                        + "https://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName());
                startActivity(Intent.createChooser(share, "分享到"));
                break;
        }
    }

    /** While the free-use checks are on, a user who is not VIP has one free file of each kind. */
    private boolean passFreeCount() {
        SharedPreferencesSettings sps = new SharedPreferencesSettings(this);
        // The value is trimmed, so " 1" also counts as VIP.
        if (!ZZApplication.isShowAd || "1".equals(sps.getPreferenceValue("vipState", "").trim())) {
            return true;
        }
        String userPhone = sps.getPreferenceValue("userPhone", "");
        DBCountHelper counts = new DBCountHelper(this);
        // A user with no row gets one first, so that the parseInt below has a stored count to
        // read.
        if (!counts.isExists(userPhone)) {
            counts.insert(userPhone);
        }
        // If the stored count is "0", current becomes 1 and the pick is allowed. The next try
        // reads "1", gets 2 and is refused. The raised count is saved even on a refused try.
        int current = Integer.parseInt(getFileCount(counts, userPhone)) + 1;
        updateFileCount(counts, userPhone, String.valueOf(current));
        if (current > 1) {
            CommonUtil.showVipDialog(this, "免费次数已用完");
            return false;
        }
        return true;
    }

    private void translate() {
        strSrc = et_src.getText().toString().trim();
        // Login is checked only when there is text to translate.
        if (TextUtils.isEmpty(strSrc)) {
            Toast.makeText(this, "请输入需要翻译的内容", Toast.LENGTH_SHORT).show();
        } else if (loggedIn(this)) {
            DialogMaker.showProgressDialog(this, "翻译中..", false);
            request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 || requestCode == 101) {
            initLang();
        } else if (requestCode == 1002) {
            // A cancelled pick gives a null intent or a null URI, and both end with this toast.
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                Toast.makeText(this, "未选择文件", Toast.LENGTH_SHORT).show();
                return;
            }
            // The content URI is copied to a readable local file. For a last segment
            // "primary:Music/a.mp3" the copy is named "media_a.mp3", and a null segment becomes
            // "media_null".
            String path = WordPdfTxtUtil.getPathFromInputStreamUri(this, uri,
                    "media_" + new File(String.valueOf(uri.getLastPathSegment())).getName());
            if (path == null) {
                Toast.makeText(this, "文件读取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both boxes are cleared so that the previous text and translation do not sit beside
            // the new file's result.
            et_src.setText("");
            et_dst.setText("");
            CommonUtil commonUtil = new CommonUtil();
            commonUtil.setAudio2TextListener(this);
            commonUtil.startUploadFile(this, path, true, engine());
        }
    }

    /** The recognition engine of the source language; Chinese where it has none. */
    private static String engine() {
        // transferLanguages and asrLanguages are read as parallel arrays by index. An empty engine
        // entry does not end the search, which then falls through to the default.
        for (int i = 0; i < CommonUtil.transferLanguages.length; i++) {
            if (CommonUtil.transferLanguages[i].equals(ZZApplication.leftLanguageTypeAudio)
                    && !CommonUtil.asrLanguages[i].isEmpty()) {
                return CommonUtil.asrLanguages[i];
            }
        }
        return "16k_zh";
    }

    @Override
    public void onResultText(String text) {
        // An empty recognition arrives as this resource string, so it is compared here to tell it
        // apart from real text, and nothing is translated.
        if (text.equals(getString(R.string.audio_reco_empty))) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            return;
        }
        et_src.setText(text);
        // A recognised result goes straight into translation with no extra tap.
        translate();
    }

    @Override
    public void onResultFail(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // The speech pair's short codes are sent, not the tags. With the defaults that is "zh" to
        // "en".
        return requestCode == SealHttpAction.REQUEST_CODE_TRANS_TXT ? action.translateText(strSrc, ZZApplication.leftBDLanguageTypeAudio,
                ZZApplication.rightBDLanguageTypeAudio) : null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        // translation has already shown any error, and a null result leaves the previous
        // translation in place.
        String dst = translation(this, result);
        if (dst != null) {
            et_dst.setText(dst);
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        DialogMaker.dismissProgressDialog();
        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
    }

    // ---- shared with ImageFanYiActivity ----

    /** Signed in (tokenid and userPhone), else the login screen opens. */
    static boolean loggedIn(Activity activity) {
        SharedPreferencesSettings sps = new SharedPreferencesSettings(activity);
        if (TextUtils.isEmpty(sps.getPreferenceValue("tokenid", "")) || TextUtils.isEmpty(sps.getPreferenceValue("userPhone", ""))) {
            activity.startActivity(new Intent(activity, LoginMainActivity.class));
            return false;
        }
        return true;
    }

    /** The Chinese or English name of a language tag, as ZZApplication.languageType asks. */
    static String languageName(String languageType) {
        for (int i = 0; i < CommonUtil.transferLanguages.length; i++) {
            if (CommonUtil.transferLanguages[i].equals(languageType)) {
                // Only languageType "0" gives the Chinese name at the same index. Otherwise the
                // tag itself is the label, such as "en-US", and an unknown tag comes back
                // unchanged.
                return "0".equals(ZZApplication.languageType) ? CommonUtil.transferZHLanguages[i] : languageType;
            }
        }
        return languageType;
    }

    /**
     * The data of a server reply with code 200; otherwise the VIP dialog (356/358/359) or the
     * server's message, and null.
     */
    static JSONObject replyData(Activity activity, Object result) {
        try {
            JSONObject o = new JSONObject((String) result);
            // getInt also accepts a code sent as the string "200".
            int code = o.getInt("code");
            if (code == 200) {
                // data is read as a string and parsed again, which handles it both as a nested
                // object and as a JSON-encoded string.
                return new JSONObject(o.getString("data"));
            } else if (code == 356 || code == 358 || code == 359) {
                CommonUtil.showVipDialog(activity, o.getString("message"));
            } else {
                Toast.makeText(activity, o.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Unparseable replies show nothing and yield null.
            e.printStackTrace();
        }
        return null;
    }

    /** The translation in a reply of request 80, or null after showing what went wrong. */
    static String translation(Activity activity, Object result) {
        JSONObject jo = replyData(activity, result);
        if (jo == null) {
            return null;
        }
        // A 200 reply can still carry the translator's own error_code and error_msg inside data,
        // and these are shown as a toast.
        if (jo.has("error_code")) {
            Toast.makeText(activity, jo.optString("error_msg"), Toast.LENGTH_SHORT).show();
            return null;
        }
        // Only the first trans_result entry counts. For [{"src":"你好","dst":"Hello"}] the result is
        // "Hello", and any further entries are ignored.
        return jo.has("trans_result") ? jo.optJSONArray("trans_result").optJSONObject(0).optString("dst") : null;
    }
}
