/*
 * A screen that lets a signed-in user pick a PDF, extract its text into the source box, translate
 * that text and then copy, share, save or hear either side. Tapping the select area checks login
 * and, for non-VIP users, a per-user usage counter. It then asks for storage permission and opens
 * a file picker whose result (request code 24) is read back as text. Translation goes through
 * request(), doInBackground() and onSuccess() using the strSrc, strFrom and strTo fields. Language
 * choices live in shared ZZApplication fields, so swapping or reading them affects every screen
 * that uses them. Speech playback builds a URL, may download the MP3 on an OkHttp thread, and
 * hands the result to the main thread through the handler.
 */
package com.quasarix.realtimetranslation.activity.filefanyi;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.utils.EncodeUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.BaseActivity;
import com.quasarix.realtimetranslation.activity.FileScanActivity;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.SelectLanguageActivity;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.tts.TTSUtil;
import com.quasarix.realtimetranslation.util.CommonUtil;
import com.quasarix.realtimetranslation.util.PreventDoubleClickUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.WordPdfTxtUtil;
import com.quasarix.realtimetranslation.util.entity.LanguageEntity;
import com.quasarix.realtimetranslation.util.local.DBCollectHelper;
import com.quasarix.realtimetranslation.util.local.DBCountHelper;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.widgets.DialogMaker;
import com.quasarix.realtimetranslation.widgets.VoicePlayerDialog;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;

//文档翻译
public class PdfFanYiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    /**
     * Used only to ask whether a language has speech support, which decides if each speak button
     * is shown.
     */
    private TTSUtil ttsUtil;
    /**
     * Holds the login token ("tokenid"), "userPhone" and "vipState" that gate collecting,
     * translating and the PDF picker.
     */
    private SharedPreferencesSettings sps;
    private RelativeLayout rl_tip_select;
    private LinearLayout ll_select_src;
    private LinearLayout ll_select_dst;
    private TextView tv_src,tv_dst;
    private TextView tv_fanyi;
    private ImageView tv_speek_dst, tv_speek_src;
    private ImageView ic_copy_src, ic_copy_dst;
    /**
     * Toolbars under the source and result text; hidden until there is text to act on, and the
     * result bar is hidden again whenever new source text replaces an old translation.
     */
    private RelativeLayout rl_src_tools, rl_dst_tools;
    private ImageView ic_collect, ic_share;
    /**
     * Stores saved source and translation pairs keyed by the user's phone.
     */
    private DBCollectHelper dbCollectHelper;
    /**
     * Keeps the per-user count of PDF picks that limits non-VIP users in the rl_tip_select branch
     * of onClick.
     */
    private DBCountHelper dbCountHelper;
    private TextView text_exchange_lang_text_view;
    /**
     * Source text: typed in by hand, or filled from the chosen PDF in onActivityResult, or from
     * the upload response in startUploadFile.
     */
    private EditText et_src;
    /**
     * Speech URL of the last speak request; written by playMusic before downloadFile or the
     * handler read it, so it has to be set first.
     */
    private String mp3Url="";
    /**
     * Read-only view for the translated text, filled from the first trans_result entry in
     * onSuccess.
     */
    private TextView et_dst;

    /**
     * Language codes and source text for the pending translation; onClick sets all three before
     * request(), and doInBackground reads them when the request runs.
     */
    private String strFrom = "";
    private String strTo = "";
    private String strSrc = "";

    /**
     * Plays text by URL. For switchContentMode "5" to "8" it deletes any earlier temp MP3 and
     * posts that path and the URL straight to the handler, with nothing downloaded. Any other mode
     * downloads the MP3 to the same path first and posts only after the write succeeds. Each
     * branch ends with a message whose what is 1, the only value the handler acts on.
     */
    private void playMusic(String baiduVoiceUrl) {
        if ("5".equals(ZZApplication.switchContentMode)) {
            mp3Url = baiduVoiceUrl;
            // getExternalFilesDir(null) is the app's own external folder, so writing here needs no
            // storage permission; the same file name is used by downloadFile, so each playback
            // overwrites the last.
            String mp3TmpPath = getExternalFilesDir(null).getAbsolutePath() + "/";
            File fileVoice = new File(mp3TmpPath, "baidu_fanyi_tmp_file.mp3");

            if (fileVoice.exists()) {
                fileVoice.delete();
                fileVoice = new File(mp3TmpPath, "baidu_fanyi_tmp_file.mp3");
            }

            Message msg = Message.obtain();
            msg.obj = fileVoice.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else if ("6".equals(ZZApplication.switchContentMode)) {
            mp3Url = baiduVoiceUrl;
            String mp3TmpPath = getExternalFilesDir(null).getAbsolutePath() + "/";
            File fileVoice = new File(mp3TmpPath, "baidu_fanyi_tmp_file.mp3");

            if (fileVoice.exists()) {
                fileVoice.delete();
                fileVoice = new File(mp3TmpPath, "baidu_fanyi_tmp_file.mp3");
            }

            Message msg = Message.obtain();
            msg.obj = fileVoice.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else if ("7".equals(ZZApplication.switchContentMode)) {
            mp3Url = baiduVoiceUrl;
            String mp3TmpPath = getExternalFilesDir(null).getAbsolutePath() + "/";
            File fileVoice = new File(mp3TmpPath, "baidu_fanyi_tmp_file.mp3");

            if (fileVoice.exists()) {
                fileVoice.delete();
                fileVoice = new File(mp3TmpPath, "baidu_fanyi_tmp_file.mp3");
            }

            Message msg = Message.obtain();
            msg.obj = fileVoice.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else if ("8".equals(ZZApplication.switchContentMode)) {
            mp3Url = baiduVoiceUrl;
            String mp3TmpPath = getExternalFilesDir(null).getAbsolutePath() + "/";
            File fileVoice = new File(mp3TmpPath, "baidu_fanyi_tmp_file.mp3");

            if (fileVoice.exists()) {
                fileVoice.delete();
                fileVoice = new File(mp3TmpPath, "baidu_fanyi_tmp_file.mp3");
            }

            Message msg = Message.obtain();
            msg.obj = fileVoice.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            mp3Url = baiduVoiceUrl;
            downloadFile();
        }
    }

    /**
     * Created on the main thread and given no Looper, so it runs on the main looper;
     * downloadFile's OkHttp thread posts here so the player dialog is built on the UI thread.
     * Messages whose what is not 1 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String path = (String) msg.obj;
            if (msg.what == 1) {
                // Passes both the local path and mp3Url; mp3Url is read when the message arrives,
                // so a newer speak request made before then would replace it.
                new VoicePlayerDialog(PdfFanYiActivity.this, path, mp3Url).showDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_fanyi);
        // Registers the screen with the application's activity list, kept in ZZApplication.
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        dbCollectHelper = new DBCollectHelper(this);
        dbCountHelper = new DBCountHelper(this);
        ttsUtil = new TTSUtil(this);
        et_src = (EditText) findViewById(R.id.et_src);
        // Caps the source box at 2000 characters. TextView applies its input filters in setText as
        // well, so text filled in from a PDF or from the upload response is also cut to 2000
        // characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(2000)};
        et_src.setFilters(filters);
        et_dst = (TextView) findViewById(R.id.et_dst);
        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText("Pdf翻译");
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        rl_tip_select = findViewById(R.id.rl_tip_select);
        rl_tip_select.setOnClickListener(this);
        ll_select_src = findViewById(R.id.ll_select_src);
        ll_select_dst = findViewById(R.id.ll_select_dst);
        ll_select_src.setOnClickListener(this);
        ll_select_dst.setOnClickListener(this);
        tv_src = (TextView) findViewById(R.id.tv_src);
        tv_dst = (TextView) findViewById(R.id.tv_dst);
        tv_fanyi = (TextView) findViewById(R.id.tv_fanyi);
        tv_fanyi.setOnClickListener(this);
        tv_speek_dst = (ImageView) findViewById(R.id.tv_speek_dst);
        tv_speek_dst.setOnClickListener(this);
        tv_speek_src = (ImageView) findViewById(R.id.tv_speek_src);
        tv_speek_src.setOnClickListener(this);
        ic_copy_src = (ImageView) findViewById(R.id.ic_copy_src);
        ic_copy_src.setOnClickListener(this);
        ic_copy_dst = (ImageView) findViewById(R.id.ic_copy_dst);
        ic_copy_dst.setOnClickListener(this);
        rl_src_tools = (RelativeLayout) findViewById(R.id.rl_src_tools);
        rl_dst_tools = (RelativeLayout) findViewById(R.id.rl_dst_tools);
        // Both toolbars start hidden because neither side has text yet.
        rl_src_tools.setVisibility(View.GONE);
        rl_dst_tools.setVisibility(View.GONE);
        ic_collect = (ImageView) findViewById(R.id.ic_collect);
        ic_collect.setOnClickListener(this);
        ic_share = (ImageView) findViewById(R.id.ic_share);
        ic_share.setOnClickListener(this);
        text_exchange_lang_text_view = (TextView) findViewById(R.id.text_exchange_lang_text_view);
        text_exchange_lang_text_view.setOnClickListener(this);
        // Must run after tv_src, tv_dst and both speak buttons are bound, since initLang writes to
        // all of them.
        initLang();

    }

    /**
     * Finds the entities that match the current left and right language by walking three parallel
     * CommonUtil arrays by the same index, so the arrays must line up entry for entry. If either
     * ZZApplication language is not in transferLanguages, its entity stays null and the setText
     * below throws a NullPointerException.
     */
    private void initLang() {
        List<LanguageEntity> languageList = new ArrayList<>();

        LanguageEntity leftLanguageEntity = null;
        LanguageEntity rightLanguageEntity = null;

        for (int i = 0; i < CommonUtil.transferZHLanguages.length; i++) {
            LanguageEntity languageEntity = new LanguageEntity();
            languageEntity.setName(CommonUtil.transferZHLanguages[i]);
            languageEntity.setEnglishName(CommonUtil.transferLanguages[i]);
            languageEntity.setCode(CommonUtil.transferBDLanguages[i]);
            languageEntity.setSelected(false);
            languageList.add(languageEntity);
            if (languageEntity.getEnglishName().equals(ZZApplication.rightLanguageType)) {
                rightLanguageEntity = languageEntity;
            }
            if (languageEntity.getEnglishName().equals(ZZApplication.leftLanguageType)) {
                leftLanguageEntity = languageEntity;
            }
        }

        // languageType "0" shows the Chinese names; any other value shows the English names.
        if ("0".equals(ZZApplication.languageType)) { //显示中文
            tv_src.setText(leftLanguageEntity.getName());
            tv_dst.setText(rightLanguageEntity.getName());
        } else { //显示英文
            tv_src.setText(leftLanguageEntity.getEnglishName());
            tv_dst.setText(rightLanguageEntity.getEnglishName());
        }
        // Speak buttons depend on the current pair, so they are refreshed here after every load or
        // swap.
        doSpeekButtonShowHide();
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_TRANS_TXT:
                return action.translateText(strSrc, strFrom, strTo);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null result returns before dismissProgressDialog runs.
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_TRANS_TXT:
                DialogMaker.dismissProgressDialog();
                try {
                    String str = (String) result;
                    // The reply is an envelope: code, message and data, where data is itself a
                    // JSON string and so is parsed a second time.
                    JSONObject o = new JSONObject(str);
                    int code = o.getInt("code");
                    if (code == 200) {
                        String data = o.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        // Errors can still come back inside a code-200 reply; error_msg is shown,
                        // and trans_result is then checked separately.
                        if (dataObj.has("error_code")) {
                            String error_msg = dataObj.getString("error_msg");
                            Toast.makeText(PdfFanYiActivity.this, error_msg, Toast.LENGTH_SHORT).show();
                        }

                        if (dataObj.has("trans_result")) {
                            JSONArray trans_result = dataObj.getJSONArray("trans_result");
                            // Only the first trans_result entry is shown. For a reply holding two
                            // segments, the second dst never reaches et_dst.
                            JSONObject dstObj = trans_result.getJSONObject(0);
                            String str_from = dstObj.getString("src");
                            String str_to = dstObj.getString("dst");
                            et_dst.setText(str_to);
                            // Lets a long translation scroll inside the TextView.
                            et_dst.setMovementMethod(ScrollingMovementMethod.getInstance());
                            rl_src_tools.setVisibility(View.VISIBLE);
                            rl_dst_tools.setVisibility(View.VISIBLE);
                        }
                    } else if ("356".equals("" + code) || "359".equals("" + code) || "358".equals("" + code)) {
                        CommonUtil.showVipDialog(PdfFanYiActivity.this, o.getString("message"));
                    } else {
                        String message = o.getString("message");
                        Toast.makeText(PdfFanYiActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        // Read again on every click, so a login finished on another screen counts as soon as the
        // user returns.
        String toke = sps.getPreferenceValue("tokenid", "");
        String userPhone=sps.getPreferenceValue("userPhone","");
        switch (v.getId()) {
            case R.id.ic_collect:
                // Saving needs both a token and a phone number, because the saved row is keyed by
                // userPhone.
                if (TextUtils.isEmpty(toke) || TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(PdfFanYiActivity.this, LoginMainActivity.class);
                    startActivity(intent);
                } else {
                    String str_to = et_dst.getText().toString();
                    String str_from = et_src.getText().toString();
                    if (TextUtils.isEmpty(str_from)) {
                        Toast.makeText(PdfFanYiActivity.this, "原文内容为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(str_to)) {
                        Toast.makeText(PdfFanYiActivity.this, "翻译后内容为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stores both texts with the current display names and codes of both languages
                    // from ZZApplication.
                    dbCollectHelper.insert(userPhone, str_from, str_to, ZZApplication.leftLanguageType, ZZApplication.leftBDLanguageType, ZZApplication.rightLanguageType, ZZApplication.rightBDLanguageType);
                    Toast.makeText(PdfFanYiActivity.this, "添加到收藏夹成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ic_share:
                String shareSrc = et_src.getText().toString().trim();
                String shareDst = et_dst.getText().toString().trim();
                // The shared text is the source, a divider line, the translation, then
                // ZZApplication.shareUrl followed by a store detail page for this package name.
                String strResult = shareSrc + "\n----------------------------------\n" + shareDst + "\n\n" + ZZApplication.shareUrl + "https://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName();
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("text/plain");//设置分享内容的类型
                share_intent.putExtra(Intent.EXTRA_TEXT, strResult);
                //创建分享的Dialog
                share_intent = Intent.createChooser(share_intent, "分享到");
                startActivity(share_intent);
                break;
            case R.id.ic_copy_dst:
                String strRight = et_dst.getText().toString().trim();
                // Copies the trimmed translation, so text that is only whitespace counts as empty
                // and nothing is copied.
                if (TextUtils.isEmpty(strRight)) {
                    strRight = "";
                }
                if (TextUtils.isEmpty(strRight)) {
                    Toast.makeText(PdfFanYiActivity.this, "没有可复制的内容", Toast.LENGTH_LONG).show();
                    return;
                }
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", strRight));
                Toast.makeText(PdfFanYiActivity.this, "复制成功", Toast.LENGTH_LONG).show();
                break;
            case R.id.ic_copy_src:
                String strLeft = et_src.getText().toString().trim();
                if (TextUtils.isEmpty(strLeft)) {
                    strLeft = "";
                }
                if (TextUtils.isEmpty(strLeft)) {
                    Toast.makeText(PdfFanYiActivity.this, "没有可复制的内容", Toast.LENGTH_LONG).show();
                    return;
                }
                ClipboardManager cmbLeft = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmbLeft.setPrimaryClip(ClipData.newPlainText("Label", strLeft));
                Toast.makeText(PdfFanYiActivity.this, "复制成功", Toast.LENGTH_LONG).show();
                break;
            case R.id.rl_left:
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_tip_select:
                // noDoubleClick() returns false for a tap too soon after the last one; such taps
                // are ignored before the login and counter checks.
                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }
                //判断是否登录
                if (TextUtils.isEmpty(toke) || TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(PdfFanYiActivity.this, LoginMainActivity.class));
                } else {
                    // The usage limit only applies when ZZApplication.isShowAd is true; otherwise
                    // any logged-in user goes straight to the permission step.
                    if (ZZApplication.isShowAd) {
                        // A stored vipState of "1" bypasses the counter completely.
                        if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                            doRequestPermission();
                        } else {
                            // Creates the user's counter row on first use so getPdfFileCount has a
                            // value to read; Integer.parseInt below needs that stored value to be
                            // a decimal string.
                            boolean isExists = dbCountHelper.isExists(userPhone);
                            if (!isExists) {
                                dbCountHelper.insert(userPhone);
                            }
                            String pdfFileCount = dbCountHelper.getPdfFileCount(userPhone);
                            // The count goes up on every tap that reaches here, even when the
                            // dialog then blocks the pick. For example, a stored "0" becomes 1 and
                            // the picker opens; the next tap turns "1" into 2 and shows the VIP
                            // dialog. So a non-VIP user gets one pick.
                            int newMoudleCount = Integer.parseInt(pdfFileCount) + 1;
                            dbCountHelper.updatePdfFileCount(userPhone, String.valueOf(newMoudleCount));
                            if (newMoudleCount > 1) {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            } else {
                                doRequestPermission();
                            }
                        }
                    } else {
                        doRequestPermission();
                    }
                }
                break;
            // Request codes 100 and 101 bring the chosen names back to onActivityResult; type "0"
            // or "1" tells the picker which side is being set.
            case R.id.ll_select_src:
                Intent srcLanguageIntent = new Intent(PdfFanYiActivity.this, SelectLanguageActivity.class);
                srcLanguageIntent.putExtra("type", "0");
                srcLanguageIntent.putExtra("isAudio", "0");
                startActivityForResult(srcLanguageIntent, 100);
                break;
            case R.id.ll_select_dst:
                Intent dstLanguageIntent = new Intent(PdfFanYiActivity.this, SelectLanguageActivity.class);
                dstLanguageIntent.putExtra("type", "1");
                dstLanguageIntent.putExtra("isAudio", "0");
                startActivityForResult(dstLanguageIntent, 101);
                break;
            case R.id.tv_fanyi:
                // Trimmed text is stored in the field so doInBackground translates exactly what
                // was checked here.
                strSrc = et_src.getText().toString().trim();
                if (TextUtils.isEmpty(strSrc)) {
                    Toast.makeText(PdfFanYiActivity.this, "请输入需要翻译的内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(toke)||TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(PdfFanYiActivity.this, LoginMainActivity.class));
                    return;
                }

                // Codes are taken from ZZApplication at tap time, so the request follows whatever
                // pair is currently selected.
                strFrom = ZZApplication.leftBDLanguageType;
                strTo = ZZApplication.rightBDLanguageType;
                request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                break;
            case R.id.text_exchange_lang_text_view:
                // Swaps both the display type and the code of the two sides in the shared
                // ZZApplication fields. A temporary copy of the left values is needed because the
                // left fields are overwritten first.
                String oldLanguageType = ZZApplication.leftLanguageType;
                String oldBDLanguageType = ZZApplication.leftBDLanguageType;
                ZZApplication.leftLanguageType = ZZApplication.rightLanguageType;
                ZZApplication.leftBDLanguageType = ZZApplication.rightBDLanguageType;
                ZZApplication.rightLanguageType = oldLanguageType;
                ZZApplication.rightBDLanguageType = oldBDLanguageType;
                // Redraws the labels and speak buttons for the swapped pair; strFrom and strTo are
                // refreshed as well, though tv_fanyi sets them again before each request.
                initLang();
                strFrom = ZZApplication.leftBDLanguageType;
                strTo = ZZApplication.rightBDLanguageType;
                break;
            case R.id.tv_speek_dst: //右边朗读
                String strRightSpeek = et_dst.getText().toString();
                if (TextUtils.isEmpty(strRightSpeek)) {
                    Toast.makeText(PdfFanYiActivity.this, "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // The text is URL-encoded as UTF-8, and the language parameter comes from
                    // CommonUtil.getBaiduVoice applied to the right-side code; spd=3 is passed as
                    // the speed.
                    String baiduVoiceUrl = "https://fanyi.baidu.com/gettts?lan=" + CommonUtil.getBaiduVoice(ZZApplication.rightBDLanguageType)
                            + "&spd=3&source=web&text=" + EncodeUtils.urlEncode(strRightSpeek, "utf-8");
                    playMusic(baiduVoiceUrl);
                }
                break;
            case R.id.tv_speek_src: //左边朗读
                String strLeftSpeek = et_src.getText().toString();
                if (TextUtils.isEmpty(strLeftSpeek)) {
                    Toast.makeText(PdfFanYiActivity.this, "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // Same URL as the right side but built from the left-side code and the source
                    // text, with the parameters in a different order.
                    String baiduVoiceUrl = "https://fanyi.baidu.com/gettts?spd=3&source=web&lan=" + CommonUtil.getBaiduVoice(ZZApplication.leftBDLanguageType) + "&text=" + EncodeUtils.urlEncode(strLeftSpeek, "utf-8");
                    playMusic(baiduVoiceUrl);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows each speak button only when ttsUtil reports speech support for that side's language;
     * called after loading, swapping and every result that gets past the null-data check.
     */
    public void doSpeekButtonShowHide() {
        boolean isSupportVoiceBaiduByLanguageRight = ttsUtil.isSupportVoiceBaiduByLanguage(ZZApplication.rightLanguageType);
        if (isSupportVoiceBaiduByLanguageRight) {
            tv_speek_dst.setVisibility(View.VISIBLE);
        } else {
            tv_speek_dst.setVisibility(View.GONE);
        }

        boolean isSupportVoiceBaiduByLanguageLeft = ttsUtil.isSupportVoiceBaiduByLanguage(ZZApplication.leftLanguageType);
        if (isSupportVoiceBaiduByLanguageLeft) {
            tv_speek_src.setVisibility(View.VISIBLE);
        } else {
            tv_speek_src.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1001 is the code given to EasyPermission, so this result is passed to its
        // helper; this runs even when data is null.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // An intent with no data returns here, which also skips doSpeekButtonShowHide and the
        // super call below.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            // Only the label is updated from the picker's "name" or "englishName" extra; which
            // extra is used follows languageType as in initLang.
            case 100:
                String leftName = data.getStringExtra("name");
                String leftEnglishName = data.getStringExtra("englishName");
                if ("0".equals(ZZApplication.languageType)) { //显示中文
                    tv_src.setText(leftName);
                } else { //显示英文
                    tv_src.setText(leftEnglishName);
                }
                break;
            case 101:
                String rightName = data.getStringExtra("name");
                String rightEnglishName = data.getStringExtra("englishName");
                if ("0".equals(ZZApplication.languageType)) { //显示中文
                    tv_dst.setText(rightName);
                } else { //显示英文
                    tv_dst.setText(rightEnglishName);
                }
                break;
            // Result of the file picker started in doPassPermission. Its path is in "data_return".
            case 24:
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra("data_return");
                    // Every run of whitespace, line breaks included, becomes one space. For
                    // example, "Hello\n\n  world " turns into "Hello world". The result is then
                    // cut by the 2000-character filter on et_src.
                    String pdfContent = WordPdfTxtUtil.readPdfContent(path).replaceAll("\\s+", " ").trim();
                    et_src.setText(pdfContent);
                    et_src.setMovementMethod(ScrollingMovementMethod.getInstance());
                    rl_src_tools.setVisibility(View.VISIBLE);
                    // The old translation no longer matches the new source, so its toolbar is
                    // hidden.
                    rl_dst_tools.setVisibility(View.GONE);
                }
                break;
        }
        doSpeekButtonShowHide();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads a local file as the multipart field "file", with the saved token as the
     * Authorization header and a 300000 ms timeout, and puts the recognised text into the source
     * box. Callers are expected to show the progress dialog, since every branch here dismisses it
     * and onLoading updates its message.
     */
    public void startUploadFile(String pathFile) {
        Log.e("xxx", "responseInfo.filePath==>" + pathFile);
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(pathFile));
        params.setHeader("Authorization", sps.getPreferenceValue("tokenid", ""));
        HttpUtils httpUtils = new HttpUtils(300000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.translator.example:8099/video/flashRecognizer2", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    Log.e("xxx", "responseInfo.result==>" + responseInfo.result);
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    if (code == 200) {
                        String data = jsonObject.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        // Only the text of the first flash_result entry is used.
                        JSONArray flash_result = dataObj.getJSONArray("flash_result");
                        JSONObject dataFlashResultObj = flash_result.getJSONObject(0);
                        String text = dataFlashResultObj.getString("text");
                        DialogMaker.dismissProgressDialog();
                        et_src.setText(text);
                        et_src.setMovementMethod(ScrollingMovementMethod.getInstance());
                        rl_src_tools.setVisibility(View.VISIBLE);
                        rl_dst_tools.setVisibility(View.GONE);
                    } else {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(PdfFanYiActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogMaker.dismissProgressDialog();
                    Toast.makeText(PdfFanYiActivity.this, "提取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
                DialogMaker.dismissProgressDialog();
                Toast.makeText(PdfFanYiActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Float division gives the percentage. For current 512 and total 2048, 0.25 × 100
                // gives 25, and the dialog reads "提取中..25%". Updates at 0% are skipped.
                int rate = (int) (((float) current / (float) total) * 100);
                if (rate > 0) {
                    DialogMaker.updateLoadingMessage("提取中.." + rate + "%");
                    Log.e("xxx", "current/total=" + current + "/" + total);
                }
            }
        });
    }

    /**
     * Modal prompt: the positive button opens the VIP payment screen, and the negative one has an
     * empty handler, so it only closes the dialog.
     */
    private void showNormalDialog2(String strMessage) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(PdfFanYiActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(strMessage);
        // Not cancelable, so back or an outside tap cannot dismiss it; the user has to choose one
        // of the two buttons.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(PdfFanYiActivity.this, VipPayActivity.class));
                        dialog.dismiss();
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * 下载baidu TTS MP3文件
     */
    private void downloadFile() {
        // Start time is kept only to log how long the download took.
        final long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);
        Request request = new Request.Builder().url(mp3Url).build();
        // enqueue runs the call on an OkHttp worker thread, so the UI is reached only through
        // runOnUiThread or the handler.
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD", "download failed");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PdfFanYiActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try {
                    // A non-2xx status is turned into an IOException so it lands in the catch
                    // below, which only logs it; no toast is shown and the handler is not called.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String mp3TmpPath = getExternalFilesDir(null).getAbsolutePath() + "/";
                    File dest = new File(mp3TmpPath, "baidu_fanyi_tmp_file.mp3");
                    sink = Okio.buffer(Okio.sink(dest));
                    // Streams the whole body into the temp file that playMusic uses, replacing its
                    // contents.
                    sink.writeAll(response.body().source());
                    sink.close();
                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));

                    // Posted only after the file is fully written and closed, so the player always
                    // opens a complete file.
                    Message msg = Message.obtain();
                    msg.obj = dest.getAbsolutePath();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                }finally {
                    // Always releases the response; the sink is closed again here in case an
                    // exception came between opening it and the close above.
                    response.close();
                    if(sink!=null){
                        sink.close();
                    }
                }
            }
        });
    }

    /**
     * From Android 6.0 (API 23) storage permission is requested at runtime with request code 1001,
     * and only a grant goes on to the picker. Older releases grant permissions at install time and
     * so go straight to doPassPermission.
     */
    public void doRequestPermission(){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                EasyPermission.build()
                        .setContext(PdfFanYiActivity.this)
                        .mRequestCode(1001)
                        .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setAutoOpenAppDetails(true)
                        .mAlertInfo(new PermissionAlertInfo(
                                "权限使用说明",
                                "1.选择共享存储空间的文件进行翻译时,需要使用存储权限;\n" +
                                        "2.拒绝或关闭权限,将会影响功能的正常使用")
                        )
                        .mResult(new EasyPermissionResult() {
                            @Override
                            public void onPermissionsAccess(int requestCode) {
                                super.onPermissionsAccess(requestCode);
                                doPassPermission();
                            }
                            @Override
                            public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                                super.onPermissionsDismiss(requestCode, permissions);
                            }
                        }).requestPermission();
            } else {
                doPassPermission();
            }
    }

    /**
     * Opens the file picker with type "4" and request code 24; the chosen path is read in
     * onActivityResult.
     */
    public void doPassPermission(){
        Intent it = new Intent(this, FileScanActivity.class);
        it.putExtra("type", "4");
        it.putExtra("name", "文档");
        startActivityForResult(it, 24);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system permission result to EasyPermissionHelper, which in turn calls the
        // EasyPermissionResult given in doRequestPermission.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, PdfFanYiActivity.this);
    }
}
