/*
 * Translates text typed into, or extracted from, a Word document, and shows the result beside the
 * source with copy, share, favourite and read-aloud tools for each side. Translation goes through
 * the base activity's request cycle: tv_fanyi fills strSrc, strFrom and strTo, request() leads to
 * doInBackground, and onSuccess parses the reply into et_dst. The language pair lives in static
 * ZZApplication fields, which initLang renders and the swap button exchanges in place. Importing a
 * document passes a login check, a VIP or usage-count gate and a storage-permission request, then
 * FileScanActivity returns a path under request code 24. Read-aloud builds a speech URL and either
 * hands it to VoicePlayerDialog directly or first downloads it to a temp MP3, with both paths
 * ending in the same Handler message.
 */
package com.quasarix.realtimetranslation.activity.filefanyi;

import android.Manifest;
import android.app.Activity;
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

/**
 * The activity is its own click listener for every button, so onClick dispatches on the view id.
 * The base activity supplies request(), which drives the doInBackground, onSuccess and onFailure
 * overrides below.
 */
public class WordFanYiActivity extends BaseActivity implements View.OnClickListener {


    private EditText et_src;
    private TextView et_dst;
    private RelativeLayout rl_src_tools, rl_dst_tools;
    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private TextView tv_base_title;
    private SharedPreferencesSettings sps;
    private DBCollectHelper dbCollectHelper;
    private DBCountHelper dbCountHelper;
    private TextView tv_fanyi;
    // 语言选择部分
    private TextView tv_src;
    private TextView tv_dst;
    private LinearLayout ll_select_src;
    private LinearLayout ll_select_dst;
    private TTSUtil ttsUtil;
    //交换语言的按钮
    private TextView text_exchange_lang_text_view;
    /**
     * These are the inputs read by doInBackground for the text translation request. tv_fanyi sets
     * all three just before calling request(), and the swap button refreshes strFrom and strTo.
     */
    private String strSrc = "", strFrom = "", strTo = "";
    private ImageView tv_speek_dst;
    private ImageView tv_speek_src;
    private ImageView ic_collect;
    private ImageView ic_share;
    private ImageView ic_copy_src;
    private ImageView ic_copy_dst;
    private RelativeLayout rl_tip_select;

    /**
     * Holds the last speech URL. playMusic sets it before downloadFile reads it, and the handler
     * passes it on to VoicePlayerDialog.
     */
    private String mp3Url = "";

    /**
     * In the four listed switchContentMode values, nothing is downloaded. Any old temp MP3 is
     * deleted, and the handler gets that path, where no file now exists, together with mp3Url. In
     * every other mode, downloadFile fetches the URL first and posts the same what=1 message once
     * the file is written.
     */
    private void playMusic(String url) {
        if ("5".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;
            String mp3TmpPath = getExternalFilesDir(null).getAbsolutePath() + "/";
            File fileVoice = new File(mp3TmpPath, "baidu_fanyi_tmp_file.mp3");
            // Deleting first means a clip from an earlier playback is never left at the path
            // handed to the dialog. The new File object only names the same path again and does
            // not create a file.
            if (fileVoice.exists()) {
                fileVoice.delete();
                fileVoice = new File(mp3TmpPath, "baidu_fanyi_tmp_file.mp3");
            }
            Message msg = Message.obtain();
            msg.obj = fileVoice.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else if ("6".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;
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
            mp3Url = url;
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
            mp3Url = url;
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
            mp3Url = url;
            downloadFile();
        }


    }

    /**
     * A Handler built without a Looper binds to the thread that constructs it, here the main
     * thread during field initialisation. This lets downloadFile's OkHttp callback thread show the
     * dialog safely. msg.obj is cast to String before what is checked, so any message posted here
     * must carry a String or null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String mpPath = (String) msg.obj;
            if (msg.what == 1) {
                new VoicePlayerDialog(WordFanYiActivity.this, mpPath, mp3Url).showDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_fanyi);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);

        dbCollectHelper = new DBCollectHelper(this);
        dbCountHelper = new DBCountHelper(this);
        ttsUtil = new TTSUtil(this);

        et_src = (EditText) findViewById(R.id.et_src);
        // The length filter also applies to text set from code, so document text placed by
        // onActivityResult is cut at 2000 characters as well.
        et_src.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});//限制输入框的最大长度
        et_dst = (TextView) findViewById(R.id.et_dst);
        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText("Word翻译");

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);

        rl_tip_select = (RelativeLayout) findViewById(R.id.rl_tip_select);
        rl_tip_select.setOnClickListener(this);

        // 语言选择部分
        ll_select_src = (LinearLayout) findViewById(R.id.ll_select_src);
        ll_select_dst = (LinearLayout) findViewById(R.id.ll_select_dst);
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
        // Both tool rows stay hidden until there is content. Document import reveals the source
        // row, and a successful translation reveals both rows.
        rl_src_tools.setVisibility(View.GONE);
        rl_dst_tools.setVisibility(View.GONE);

        ic_collect = (ImageView) findViewById(R.id.ic_collect);
        ic_collect.setOnClickListener(this);
        ic_share = (ImageView) findViewById(R.id.ic_share);
        ic_share.setOnClickListener(this);

        //交换两栏的语言
        text_exchange_lang_text_view = (TextView) findViewById(R.id.text_exchange_lang_text_view);
        text_exchange_lang_text_view.setOnClickListener(this);

        // 初始化语言为左右
        initLang();

    }

    /**
     * Builds one entity per index from three parallel CommonUtil arrays, which must have equal
     * lengths. It picks the left and right entities whose English name equals
     * ZZApplication.leftLanguageType and rightLanguageType.
     */
    private void initLang() {
        List<LanguageEntity> dataList = new ArrayList<LanguageEntity>();
        LanguageEntity leftEntity = null;
        LanguageEntity rightEntity = null;
        for (int i = 0; i < CommonUtil.transferZHLanguages.length; i++) {
            LanguageEntity languageEntity = new LanguageEntity();
            languageEntity.setName(CommonUtil.transferZHLanguages[i]);
            languageEntity.setEnglishName(CommonUtil.transferLanguages[i]);
            languageEntity.setCode(CommonUtil.transferBDLanguages[i]);
            languageEntity.setSelected(false);

            dataList.add(languageEntity);
            if (languageEntity.getEnglishName().equals(ZZApplication.rightLanguageType)) {
                rightEntity = languageEntity;
            }

            if (languageEntity.getEnglishName().equals(ZZApplication.leftLanguageType)) {
                leftEntity = languageEntity;
            }
        }

        // Both static type names must match an entry of transferLanguages; otherwise leftEntity or
        // rightEntity stays null here. When languageType is "0" the labels use the
        // transferZHLanguages name; otherwise they use the English name.
        if ("0".equals(ZZApplication.languageType)) {
            tv_src.setText(leftEntity.getName());
            tv_dst.setText(rightEntity.getName());
        } else {
            tv_src.setText(leftEntity.getEnglishName());
            tv_dst.setText(rightEntity.getEnglishName());
        }
        // 根据语言是否支持朗读显示或隐藏朗读按钮
        doSpeekButtonShowHide();
    }

    /**
     * Only REQUEST_CODE_TRANS_TXT is handled, using the three fields set before request(). Any
     * other code yields null, which onSuccess ignores.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_TRANS_TXT:
                return action.translateText(strSrc, strFrom, strTo);

        }
        return null;
    }

    /**
     * Expects a JSON reply holding code, message and data, where data is itself a JSON string. For
     * example, code 200 with data {"trans_result":[{"src":"hello","dst":"你好"}]} puts 你好 into
     * et_dst.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {

        if (result == null) {
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_TRANS_TXT:
                DialogMaker.dismissProgressDialog();
                try {
                    String str = (String) result;
                    JSONObject jsonObj = new JSONObject(str);
                    int code = jsonObj.getInt("code");
                    if (code == 200) {
                        String dataStr = jsonObj.getString("data");
                        JSONObject dataObj = new JSONObject(dataStr);
                        // The error_code and trans_result checks are independent, so a body
                        // carrying both shows the error toast and still displays the translation.
                        if (dataObj.has("error_code")) {
                            String error_msg = dataObj.getString("error_msg");
                            Toast.makeText(WordFanYiActivity.this, error_msg, Toast.LENGTH_SHORT).show();
                        }
                        if (dataObj.has("trans_result")) {
                            JSONArray trans_result = dataObj.getJSONArray("trans_result");
                            // Only element 0 of trans_result is read. An empty array makes
                            // getJSONObject throw, which lands in the generic failure toast below.
                            JSONObject dstObj = trans_result.getJSONObject(0);
                            dstObj.getString("src");
                            String dst = dstObj.getString("dst");
                            et_dst.setText(dst);
                            et_dst.setMovementMethod(ScrollingMovementMethod.getInstance());
                            rl_src_tools.setVisibility(View.VISIBLE);
                            rl_dst_tools.setVisibility(View.VISIBLE);
                        }

                    } else if ("356".equals("" + code) || "359".equals("" + code) || "358".equals("" + code)) {
                        String msg = jsonObj.getString("message");
                        CommonUtil.showVipDialog(WordFanYiActivity.this, msg);
                    } else {
                        String msg = jsonObj.getString("message");
                        Toast.makeText(WordFanYiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(WordFanYiActivity.this, "翻译失败", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * On failure the progress dialog is closed, but no message is shown.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        // The token and phone are re-read on every click. Favourite, translate and document import
        // all require both to be non-empty and otherwise open the login screen.
        String userId = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.ic_collect: {
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(this, LoginMainActivity.class));
                    return;
                }
                String dst = et_dst.getText().toString();
                String src = et_src.getText().toString();
                if (TextUtils.isEmpty(src)) {
                    Toast.makeText(this, "原文内容为空", Toast.LENGTH_SHORT).show();
                    break;
                } else if (TextUtils.isEmpty(dst)) {
                    Toast.makeText(this, "翻译后内容为空", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // The language fields are read from ZZApplication at tap time, together with
                    // the current text of both boxes.
                    dbCollectHelper.insert(userPhone, src, dst, ZZApplication.leftLanguageType, ZZApplication.leftBDLanguageType, ZZApplication.rightLanguageType, ZZApplication.rightBDLanguageType);
                    Toast.makeText(this, "添加到收藏夹成功", Toast.LENGTH_SHORT).show();
                    break;
                }

            }
            case R.id.ic_copy_dst: {
                // Trimmed text is copied. Whitespace-only text counts as empty and shows the
                // nothing-to-copy toast.
                String dstCopy = et_dst.getText().toString().trim();
                String content = TextUtils.isEmpty(dstCopy) ? "" : dstCopy;
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "没有可复制的内容", Toast.LENGTH_LONG).show();
                } else {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", content);
                    cm.setPrimaryClip(clip);
                    Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.ic_copy_src: {
                String srcCopy = et_src.getText().toString().trim();
                String content = TextUtils.isEmpty(srcCopy) ? "" : srcCopy;
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "没有可复制的内容", Toast.LENGTH_LONG).show();
                } else {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", content);
                    cm.setPrimaryClip(clip);
                    Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                }
                break;
            }
            // The shared text is source, a dashed separator and the translation, then a blank
            // line, ZZApplication.shareUrl and a store link built from this app's package name.
            // Empty sides are still included.
            case R.id.ic_share: {
                String shareSrc = et_src.getText().toString().trim();
                String shareDst = et_dst.getText().toString().trim();
                StringBuffer sb = new StringBuffer();
                sb.append(shareSrc).append("\n").append("----------------------------------").append("\n");
                sb.append(shareDst);
                sb.append("\n\n").append(ZZApplication.shareUrl).append("https://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                startActivity(Intent.createChooser(intent, "分享到"));
                break;
            }
            case R.id.tv_speek_src:
                String srcContent = et_src.getText().toString();
                if (TextUtils.isEmpty(srcContent)) {
                    Toast.makeText(this, "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // noDoubleClick throttles rapid repeat taps so that only one playback starts.
                    // The voice code comes from the left language code via
                    // CommonUtil.getBaiduVoice, and the text is URL-encoded as UTF-8 before it is
                    // appended.
                    if (PreventDoubleClickUtil.noDoubleClick()) {
                        String lan = CommonUtil.getBaiduVoice(ZZApplication.leftBDLanguageType);
                        String url = "https://fanyi.baidu.com/gettts?spd=3&source=web" + "&lan=" + lan + "&text=" + EncodeUtils.urlEncode(srcContent, "utf-8");
                        playMusic(url);

                    }
                    break;
                }

            case R.id.tv_speek_dst:
                String dstContent = et_dst.getText().toString();
                if (TextUtils.isEmpty(dstContent)) {
                    Toast.makeText(this, "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // This mirrors the source case but takes the right language code and the
                    // translated text.
                    if (PreventDoubleClickUtil.noDoubleClick()) {
                        String lan = CommonUtil.getBaiduVoice(ZZApplication.rightBDLanguageType);
                        String url = "https://fanyi.baidu.com/gettts?lan=" + lan + "&spd=3&source=web" + "&text=" + EncodeUtils.urlEncode(dstContent, "utf-8");
                        playMusic(url);
                    }

                    break;
                }
            case R.id.iv_left:
            case R.id.rl_left:
                finish();
                break;
            // Request codes 100 and 101 tell onActivityResult which label to update. The "type"
            // extra tells the picker which side is being chosen.
            case R.id.ll_select_src:
                Intent srcLanguageIntent = new Intent(this, SelectLanguageActivity.class);
                srcLanguageIntent.putExtra("type", "0");
                srcLanguageIntent.putExtra("isAudio", "0");
                startActivityForResult(srcLanguageIntent, 100);
                break;
            case R.id.ll_select_dst:
                Intent dstLanguageIntent = new Intent(this, SelectLanguageActivity.class);
                dstLanguageIntent.putExtra("type", "1");
                dstLanguageIntent.putExtra("isAudio", "0");
                startActivityForResult(dstLanguageIntent, 101);
                break;
            case R.id.tv_fanyi:
                // The empty-input check runs before the login check, so blank input shows a toast
                // even when logged out.
                strSrc = et_src.getText().toString().trim();
                if (TextUtils.isEmpty(strSrc)) {
                    Toast.makeText(this, "请输入需要翻译的内容", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(this, LoginMainActivity.class);
                    startActivity(intent);
                    return;
                }

                // The language codes are captured from the static fields now, so a swap after the
                // request starts does not change the request already in flight.
                strFrom = ZZApplication.leftBDLanguageType;
                strTo = ZZApplication.rightBDLanguageType;
                request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                break;
            case R.id.rl_tip_select: {
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(this, LoginMainActivity.class));
                        return;
                    }
                    // When isShowAd is set and the user is not VIP, a per-user counter is
                    // incremented on every tap before it is checked. For example, a stored "0"
                    // becomes 1 and opens the picker, while the next tap makes 2 and shows the VIP
                    // dialog. getWordFileCount must return an integer string, or parseInt throws.
                    if (ZZApplication.isShowAd) {
                        String vipState = sps.getPreferenceValue("vipState", "").trim();
                        if ("1".equals(vipState)) {
                            doRequestPermission();
                        } else {
                            // The row is created first so that the count read and update below
                            // have a record for this phone.
                            if (!dbCountHelper.isExists(userPhone)) {
                                dbCountHelper.insert(userPhone);
                            }
                            String count = dbCountHelper.getWordFileCount(userPhone);
                            int newCount = Integer.parseInt(count) + 1;
                            String s_count = String.valueOf(newCount);
                            dbCountHelper.updateWordFileCount(userPhone, s_count);
                            if (Integer.parseInt(s_count) > 1) {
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
            }
            // Both the display type and the request code of each side are swapped. initLang then
            // redraws the labels and speak buttons, and strFrom and strTo are refreshed to match.
            case R.id.text_exchange_lang_text_view:
                String oldLeftLanguageType = ZZApplication.leftLanguageType;
                String oldLeftBDLanguageType = ZZApplication.leftBDLanguageType;

                ZZApplication.leftLanguageType = ZZApplication.rightLanguageType;
                ZZApplication.leftBDLanguageType = ZZApplication.rightBDLanguageType;
                ZZApplication.rightLanguageType = oldLeftLanguageType;
                ZZApplication.rightBDLanguageType = oldLeftBDLanguageType;
                initLang();
                strFrom = ZZApplication.leftBDLanguageType;
                strTo = ZZApplication.rightBDLanguageType;
                break;
        }


    }

    /**
     * Each speak button is shown only when TTSUtil reports speech support for that side's English
     * language type.
     */
    public void doSpeekButtonShowHide() {
        if (ttsUtil.isSupportVoiceBaiduByLanguage(ZZApplication.rightLanguageType)) {
            tv_speek_dst.setVisibility(View.VISIBLE);
        } else {
            tv_speek_dst.setVisibility(View.GONE);
        }
        if (ttsUtil.isSupportVoiceBaiduByLanguage(ZZApplication.leftLanguageType)) {
            tv_speek_src.setVisibility(View.VISIBLE);
        } else {
            tv_speek_src.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1001 is the permission request code. Its results are forwarded before the null
        // check, because this result may arrive with no data.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // A null data returns before the speak buttons are refreshed and before super is called.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Only the label is changed here. The codes used for translation are read from
            // ZZApplication when translating.
            case 100:
                data.getStringExtra("code");
                String leftName = data.getStringExtra("name");
                String leftEnglishName = data.getStringExtra("englishName");
                if ("0".equals(ZZApplication.languageType)) {
                    tv_src.setText(leftName);
                } else {
                    tv_src.setText(leftEnglishName);
                }
                break;
            case 101:
                data.getStringExtra("code");
                String rightName = data.getStringExtra("name");
                String rightEnglishName = data.getStringExtra("englishName");
                if ("0".equals(ZZApplication.languageType)) {
                    tv_dst.setText(rightName);
                } else {
                    tv_dst.setText(rightEnglishName);
                }
                break;
            case 24:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String file_path = data.getStringExtra("data_return");
                    String docContent = "";
                    // The extension test ignores case. Paths ending in ".docx" use readDocx, and
                    // every other path, including ".DOC", uses readDoc.
                    if (file_path.toLowerCase().endsWith(".docx")) {
                        docContent = WordPdfTxtUtil.readDocx(file_path);
                    } else {
                        docContent = WordPdfTxtUtil.readDoc(file_path);
                    }

                    // Every run of whitespace, including line breaks, collapses to a single space.
                    // For example, "A\n\n  B\t" becomes "A B".
                    docContent = docContent.replaceAll("\\s+", " ").trim();
                    et_src.setText(docContent);
                    et_src.setMovementMethod(ScrollingMovementMethod.getInstance());
                    rl_src_tools.setVisibility(View.VISIBLE);
                    // The translation tools are hidden because the new source no longer matches
                    // any earlier translation.
                    rl_dst_tools.setVisibility(View.GONE);
                }
                break;
        }
        doSpeekButtonShowHide();
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void startUploadFile(final String path) {

        Log.e("xxx", "responseInfo.filePath==>" + path);

        // The client timeout is 5*60*1000 = 300000 ms, five minutes. The file goes in the "file"
        // multipart field, with the stored token as the Authorization header.
        final HttpUtils http = new HttpUtils(5 * 60 * 1000);
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(path));
        params.setHeader("Authorization", sps.getPreferenceValue("tokenid", ""));
        http.send(HttpRequest.HttpMethod.POST, "https://api.translator.example:8099/video/flashRecognizer2", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    Log.e("xxx", "responseInfo.result==>" + responseInfo.result);
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    // On code 200, data is a JSON string whose flash_result array gives its first
                    // element's text as the new source. Every outcome closes the progress dialog.
                    if (code == 200) {
                        String data = jsonObject.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        JSONArray dataFlashResultArray = dataObj.getJSONArray("flash_result");
                        JSONObject dataFlashResultObj = dataFlashResultArray.getJSONObject(0);
                        String text = dataFlashResultObj.getString("text");
                        DialogMaker.dismissProgressDialog();
                        et_src.setText(text);
                        et_src.setMovementMethod(ScrollingMovementMethod.getInstance());
                        rl_src_tools.setVisibility(View.VISIBLE);
                        rl_dst_tools.setVisibility(View.GONE);
                    } else {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(WordFanYiActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogMaker.dismissProgressDialog();
                    Toast.makeText(WordFanYiActivity.this, "提取失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                DialogMaker.dismissProgressDialog();
                Toast.makeText(WordFanYiActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Percent is current/total scaled to 100 and truncated; 512 of 2048 bytes gives
                // 25. A value of 0 is not shown.
                int progress = (int) (((float) current / (float) total) * 100f);
                if (progress > 0) {
                    DialogMaker.updateLoadingMessage("提取中.." + progress + "%");
                    Log.e("xxx", "current/total=" + current + "/" + total);
                }
            }
        });
    }


    /**
     * The dialog cannot be cancelled by back or by tapping outside, so the user must pick a
     * button. An AlertDialog button dismisses the dialog itself, which is why the negative
     * listener can be empty.
     */
    private void showNormalDialog2(String text) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(text);
        normalDialog.setCancelable(false);

        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(WordFanYiActivity.this, VipPayActivity.class));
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
     * enqueue runs the call asynchronously and delivers callbacks on an OkHttp worker thread. That
     * is why the failure toast goes through runOnUiThread and success reaches the UI through the
     * handler.
     */
    private void downloadFile() {
        long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);

        Request request = new Request.Builder().url(mp3Url).build();
        OkHttpClient client = new OkHttpClient();


        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD", "download failed");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WordFanYiActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try {
                    // A non-2xx status is turned into an exception, so it takes the same catch
                    // path, which only logs and shows nothing.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String mp3TmpPath = getExternalFilesDir(null).getAbsolutePath() + "/";
                    // This is the same temp path playMusic clears, so each download overwrites the
                    // previous clip.
                    File dest = new File(mp3TmpPath, "baidu_fanyi_tmp_file.mp3");
                    sink = Okio.buffer(Okio.sink(dest));
                    // Okio.buffer() 将 sink 包装成 BufferedSink
                    sink.writeAll(response.body().source());
                    sink.close();
                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));
                    Message msg = Message.obtain();
                    msg.obj = dest.getAbsolutePath();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                } finally {
                    // The finally block releases the response body even when writing fails.
                    response.close();
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });
    }

    public void doRequestPermission() {
        // From API 23 on, storage access is requested at runtime under code 1001, which matches
        // the forwarding in onActivityResult and onRequestPermissionsResult. A grant opens the
        // picker; a denial ends there. Below API 23, permissions are granted at install, so the
        // picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(this)
                    .mRequestCode(1001)
                    .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.选择共享存储空间的文件进行翻译时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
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
                    })
                    .requestPermission();

        } else {
            doPassPermission();
        }
    }

    /**
     * Request code 24 is matched in onActivityResult, which reads the chosen path from the
     * "data_return" extra.
     */
    public void doPassPermission() {
        Intent intent = new Intent(this, FileScanActivity.class);
        intent.putExtra("type", "3");
        intent.putExtra("name", "文档");
        startActivityForResult(intent, 24);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the raw results lets the helper decide on the grant and call the
        // EasyPermissionResult registered in doRequestPermission.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
