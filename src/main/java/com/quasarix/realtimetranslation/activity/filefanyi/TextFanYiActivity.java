/*
 * Lets the user type or import a document's text, choose a source and target language, send the
 * text for translation, and then copy, share, save or hear either side. The chosen languages live
 * in static ZZApplication fields. initLang turns them into the two labels, and
 * doSpeekButtonShowHide uses them to show or hide the speak buttons. Translation runs through
 * request(REQUEST_CODE_TRANS_TXT): doInBackground calls the translate action with strSrc, strFrom
 * and strTo, and onSuccess parses the JSON reply into et_dst. Importing a document goes from the
 * quota check in onClick to the permission request, then FileScanActivity, then onActivityResult
 * with code 24. For audio, playMusic picks a temp file path, may download into it, and posts it to
 * handler, which opens VoicePlayerDialog on the main thread.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.utils.EncodeUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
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
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves every clickable view, choosing its branch by view id, so each view that needs
 * handling is registered with this activity in onCreate.
 */
public class TextFanYiActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_fanyi);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(TextFanYiActivity.this,TextFanYiActivity.this.getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        dbCollectHelper = new DBCollectHelper(this);
        dbCountHelper = new DBCountHelper(this);
        ttsUtil = new TTSUtil(TextFanYiActivity.this);

        et_src = findViewById(R.id.et_src);
        // The 2000-character cap covers both typing and setText, so imported or recognized text
        // longer than this is cut as well.
        et_src.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
        et_dst = findViewById(R.id.et_dst);
        rl_left_back = findViewById(R.id.rl_left);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("Txt翻译");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(TextFanYiActivity.this);
        rl_left_back.setOnClickListener(TextFanYiActivity.this);
        rl_tip_select = findViewById(R.id.rl_tip_select);
        rl_tip_select.setOnClickListener(TextFanYiActivity.this);
        ll_select_src = findViewById(R.id.ll_select_src);
        ll_select_dst = findViewById(R.id.ll_select_dst);
        ll_select_src.setOnClickListener(TextFanYiActivity.this);
        ll_select_dst.setOnClickListener(TextFanYiActivity.this);
        tv_src = findViewById(R.id.tv_src);
        tv_dst = findViewById(R.id.tv_dst);
        tv_fanyi = findViewById(R.id.tv_fanyi);
        tv_fanyi.setOnClickListener(TextFanYiActivity.this);
        tv_speek_dst = findViewById(R.id.tv_speek_dst);
        tv_speek_dst.setOnClickListener(TextFanYiActivity.this);
        tv_speek_src = findViewById(R.id.tv_speek_src);
        tv_speek_src.setOnClickListener(TextFanYiActivity.this);
        ic_copy_src = findViewById(R.id.ic_copy_src);
        ic_copy_src.setOnClickListener(TextFanYiActivity.this);
        ic_copy_dst = findViewById(R.id.ic_copy_dst);
        ic_copy_dst.setOnClickListener(TextFanYiActivity.this);
        rl_src_tools = findViewById(R.id.rl_src_tools);
        rl_dst_tools = findViewById(R.id.rl_dst_tools);
        // Both tool rows stay hidden until there is content to act on; onSuccess shows both, and
        // an import shows only the source row.
        rl_src_tools.setVisibility(View.GONE);
        rl_dst_tools.setVisibility(View.GONE);
        ic_collect = findViewById(R.id.ic_collect);
        ic_collect.setOnClickListener(TextFanYiActivity.this);
        ic_share = findViewById(R.id.ic_share);
        ic_share.setOnClickListener(TextFanYiActivity.this);
        text_exchange_lang_text_view = findViewById(R.id.text_exchange_lang_text_view);
        text_exchange_lang_text_view.setOnClickListener(TextFanYiActivity.this);

        // Runs last because it writes to tv_src and tv_dst and toggles the speak buttons, which
        // must already be bound.
        initLang();
    }

    /**
     * The three CommonUtil arrays are read at the same index, so they must be equal in length and
     * aligned. The stored left and right types must each match some English name, because the
     * labels are read from the matched entities without a null check.
     */
    private void initLang() {
        List<LanguageEntity> dataList = new ArrayList<>();
        LanguageEntity rightLanguage = null;
        LanguageEntity leftLanguage = null;
        for (int i = 0; i < CommonUtil.transferZHLanguages.length; i++){
            LanguageEntity item = new LanguageEntity();
            item.setName(CommonUtil.transferZHLanguages[i]);
            item.setEnglishName(CommonUtil.transferLanguages[i]);
            item.setCode(CommonUtil.transferBDLanguages[i]);
            item.setSelected(false);
            dataList.add(item);

            // With duplicate English names the last match wins, since the loop never stops early.
            if (item.getEnglishName().equals(ZZApplication.rightLanguageType)){
                rightLanguage = item;
            }

            if (item.getEnglishName().equals(ZZApplication.leftLanguageType)){
                leftLanguage = item;
            }
        }

        // languageType "0" shows the native-language names; any other value shows the English
        // names.
        if ("0".equals(ZZApplication.languageType)){
            //中文
            tv_src.setText(leftLanguage.getName());
            tv_dst.setText(rightLanguage.getName());
        }else {
            tv_src.setText(leftLanguage.getEnglishName());
            tv_dst.setText(rightLanguage.getEnglishName());
        }

        doSpeekButtonShowHide();
    }

    private SharedPreferencesSettings sps;
    private TextView tv_base_title;
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private RelativeLayout rl_tip_select;
    private LinearLayout ll_select_src;
    private LinearLayout ll_select_dst;
    private TextView tv_src;
    private TextView tv_dst;
    private TextView text_exchange_lang_text_view;
    private EditText et_src;
    private TextView et_dst;
    private TextView tv_fanyi;
    private ImageView tv_speek_src;
    private ImageView tv_speek_dst;
    private ImageView ic_copy_src;
    private ImageView ic_copy_dst;
    private RelativeLayout rl_src_tools;
    private RelativeLayout rl_dst_tools;
    private ImageView ic_collect;
    private ImageView ic_share;

    private DBCollectHelper dbCollectHelper;
    private DBCountHelper dbCountHelper;

    /**
     * Holds the last audio URL asked for; playMusic sets it before downloadFile reads it and
     * before handler passes it to the dialog.
     */
    private String mp3Url = "";

    /**
     * For switchContentMode "5" through "8" nothing is downloaded: any old temp file is deleted
     * and its path is posted to handler together with the URL, leaving VoicePlayerDialog to work
     * from the URL. For any other mode, downloadFile fetches the URL into that same file and posts
     * the path only once the write has finished.
     */
    private void playMusic(String url){
        if ("5".equals(ZZApplication.switchContentMode)){
            mp3Url = url;
            String path = this.getExternalFilesDir(null).getAbsolutePath() + "/";
            File tmpDstFile = new File(path,"baidu_fanyi_tmp_file" + ".mp3");
            if (tmpDstFile.exists()){
                tmpDstFile.delete();
                // The new File has the same path as the one just deleted, so the path posted below
                // is unchanged.
                tmpDstFile = new File(path,"baidu_fanyi_tmp_file" + ".mp3");
            }
            // what = 1 is the only code handler acts on; obj carries the file path as a String.
            Message msg = Message.obtain();
            msg.obj = tmpDstFile.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        }else if ("6".equals(ZZApplication.switchContentMode)){
            mp3Url = url;
            String path = this.getExternalFilesDir(null).getAbsolutePath() + "/";
            File tmpDstFile = new File(path,"baidu_fanyi_tmp_file" + ".mp3");
            if (tmpDstFile.exists()){
                tmpDstFile.delete();
                tmpDstFile = new File(path,"baidu_fanyi_tmp_file" + ".mp3");
            }
            Message msg = Message.obtain();
            msg.obj = tmpDstFile.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        }else if ("7".equals(ZZApplication.switchContentMode)){
            mp3Url = url;
            String path = this.getExternalFilesDir(null).getAbsolutePath() + "/";
            File tmpDstFile = new File(path,"baidu_fanyi_tmp_file" + ".mp3");
            if (tmpDstFile.exists()){
                tmpDstFile.delete();
                tmpDstFile = new File(path,"baidu_fanyi_tmp_file" + ".mp3");
            }
            Message msg = Message.obtain();
            msg.obj = tmpDstFile.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        }else if ("8".equals(ZZApplication.switchContentMode)){
            mp3Url = url;
            String path = this.getExternalFilesDir(null).getAbsolutePath() + "/";
            File tmpDstFile = new File(path,"baidu_fanyi_tmp_file" + ".mp3");
            if (tmpDstFile.exists()){
                tmpDstFile.delete();
                tmpDstFile = new File(path,"baidu_fanyi_tmp_file" + ".mp3");
            }
            Message msg = Message.obtain();
            msg.obj = tmpDstFile.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        }else {
            // In this mode the message is sent later from downloadFile's network callback instead
            // of right away.
            mp3Url = url;
            downloadFile();
        }
    }

    /**
     * These are written in onClick just before a request and read by doInBackground, so they
     * always describe the most recent translate call.
     */
    private String strSrc = "";
    private String strFrom = "";
    private String strTo = "";
    /**
     * Created with no Looper argument while the activity is being built, so it runs on the main
     * thread; this is what allows downloadFile's background callback to open a dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String path = (String) msg.obj;
            if (msg.what == 1){
                // The dialog gets both the local path and mp3Url, so it can play either the
                // downloaded file or the URL.
                new VoicePlayerDialog(TextFanYiActivity.this,path,mp3Url).showDialog();
            }
        }
    };

    private TTSUtil ttsUtil;

    @Nullable
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch(requestCode) {
            case SealHttpAction.REQUEST_CODE_TRANS_TXT:
                return action.translateText(strSrc,strFrom,strTo);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, @Nullable Object result) {
        // Returns before the switch, so nothing is parsed and no toast appears for a null result.
        if (result == null) {
            return;
        }
        switch(requestCode) {
            case SealHttpAction.REQUEST_CODE_TRANS_TXT:
                DialogMaker.dismissProgressDialog();
                try {
                    String json = (String) result;
                    JSONObject jsonObject = new JSONObject(json);
                    // A 200 reply carries its payload in "data" as a JSON string, which has to be
                    // parsed a second time to reach the fields inside.
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        String data = jsonObject.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        // The error_code and trans_result checks are independent, so a payload
                        // with both shows the error toast and still fills et_dst.
                        if (dataObj.has("error_code")){
                            String error_msg = dataObj.getString("error_msg");
                            Toast.makeText(TextFanYiActivity.this,error_msg,Toast.LENGTH_SHORT).show();
                        }

                        if (dataObj.has("trans_result")){
                            JSONArray resultArray = dataObj.getJSONArray("trans_result");
                            // Only the first entry of trans_result is displayed; any further
                            // entries are ignored.
                            JSONObject dstObj = resultArray.getJSONObject(0);
                            // The value is discarded, but getString still throws if "src" is
                            // missing, which sends the reply to the failure toast below.
                            dstObj.getString("src");
                            String dst = dstObj.getString("dst");
                            et_dst.setText(dst);
                            et_dst.setMovementMethod(ScrollingMovementMethod.getInstance());
                            rl_src_tools.setVisibility(View.VISIBLE);
                            rl_dst_tools.setVisibility(View.VISIBLE);
                        }
                    }else if("356".equals(""+code) || "359".equals(""+code) || "358".equals(""+code)){
                        CommonUtil.showVipDialog(TextFanYiActivity.this,jsonObject.getString("message"));
                    }else {
                        String msg = jsonObject.getString("message");
                        Toast.makeText(TextFanYiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TextFanYiActivity.this, "翻译失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, @Nullable Object result) {
        // Only closes the progress dialog; no message is shown for a failed request.
        DialogMaker.dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        // Read again on each click; an empty token or phone counts as logged out for saving,
        // translating and importing.
        String tokenid = sps.getPreferenceValue("tokenid","");
        String userPhone = sps.getPreferenceValue("userPhone","");
        switch (v.getId()){
            case R.id.text_exchange_lang_text_view:
                //切换语言
                String oldLeftLanguageType = ZZApplication.leftLanguageType;
                String oldLeftBDLanguageType = ZZApplication.leftBDLanguageType;
                ZZApplication.leftLanguageType = ZZApplication.rightLanguageType;
                ZZApplication.leftBDLanguageType = ZZApplication.rightBDLanguageType;
                ZZApplication.rightLanguageType = oldLeftLanguageType;
                ZZApplication.rightBDLanguageType = oldLeftBDLanguageType;
                strFrom = ZZApplication.leftBDLanguageType;
                strTo = ZZApplication.rightBDLanguageType;
                initLang();
                break;
            case R.id.iv_left:
            case R.id.rl_left:
                finish();
                break;
            case R.id.ic_collect:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)){
                    startActivity(new Intent(TextFanYiActivity.this,LoginMainActivity.class));
                    break;
                }
                // Saving needs both sides to be non-empty. The pair is stored under the current
                // language fields, which reflect any swap made after the translation.
                String dst = et_dst.getText().toString();
                String src = et_src.getText().toString();
                if (!TextUtils.isEmpty(src)){
                    if (!TextUtils.isEmpty(dst)){
                        dbCollectHelper.insert(userPhone,src,dst,ZZApplication.leftLanguageType,ZZApplication.leftBDLanguageType,ZZApplication.rightLanguageType,ZZApplication.rightBDLanguageType);
                        Toast.makeText(this,"添加到收藏夹成功",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this,"翻译后内容为空",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this,"原文内容为空",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ic_share:
                String shareText = "";
                String shareSrc = et_src.getText().toString().trim();
                String shareDst = et_dst.getText().toString().trim();
                // Produces: the trimmed source, a dashed separator line, the trimmed translation,
                // a blank line, then shareUrl followed by a store page address built from this
                // package name. Empty fields are still shared.
                shareText = shareSrc + "\n" + "----------------------------------" + "\n" + shareDst + "\n\n" + ZZApplication.shareUrl + "https://sj.qq.com/myapp/detail.htm?apkName=" + this.getPackageName();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,shareText);
                startActivity(Intent.createChooser(shareIntent, "分享到"));
                break;
            case R.id.ic_copy_src:
                String srcCopy = et_src.getText().toString().trim();
                if (TextUtils.isEmpty(srcCopy)){
                    srcCopy = "";
                }
                if (TextUtils.isEmpty(srcCopy)){
                    Toast.makeText(this, "没有可复制的内容", Toast.LENGTH_LONG).show();
                }else {
                    ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", srcCopy);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ic_copy_dst:
                String dstCopy = et_dst.getText().toString().trim();
                if (TextUtils.isEmpty(dstCopy)){
                    dstCopy = "";
                }
                if (TextUtils.isEmpty(dstCopy)){
                    Toast.makeText(this, "没有可复制的内容", Toast.LENGTH_LONG).show();
                }else {
                    ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", dstCopy);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_speek_src:
                // This text is not trimmed, so whitespace-only input passes the empty check and is
                // sent for speech.
                String srcSpeek = et_src.getText().toString();
                if (TextUtils.isEmpty(srcSpeek)){
                    Toast.makeText(TextFanYiActivity.this,"需要朗读的内容为空",Toast.LENGTH_SHORT).show();
                }else {
                    if (PreventDoubleClickUtil.noDoubleClick()){
                        // The text is URL-encoded as UTF-8 and the voice code comes from the left
                        // request code. The speed and source parameters are fixed.
                        playMusic("https://fanyi.baidu.com/gettts?spd=3&source=web&lan="+CommonUtil.getBaiduVoice(ZZApplication.leftBDLanguageType)+"&text=" + EncodeUtils.urlEncode(srcSpeek,"utf-8"));
                    }
                }
                break;
            case R.id.tv_speek_dst:
                String dstSpeek = et_dst.getText().toString();
                if (TextUtils.isEmpty(dstSpeek)){
                    Toast.makeText(TextFanYiActivity.this,"需要朗读的内容为空",Toast.LENGTH_SHORT).show();
                }else {
                    if (PreventDoubleClickUtil.noDoubleClick()) {
                        // The same request as the source button, built from the right-hand code
                        // and the translated text.
                        playMusic("https://fanyi.baidu.com/gettts?lan="+CommonUtil.getBaiduVoice(ZZApplication.rightBDLanguageType)+"&spd=3&source=web&text=" + EncodeUtils.urlEncode(dstSpeek,"utf-8"));
                    }
                }
                break;
            case R.id.tv_fanyi:
                // The trimmed text is kept in strSrc for doInBackground. The language codes are
                // read only after the login check passes, right before the request.
                strSrc = et_src.getText().toString().trim();
                if (TextUtils.isEmpty(strSrc)){
                    Toast.makeText(TextFanYiActivity.this,"请输入需要翻译的内容",Toast.LENGTH_SHORT).show();
                }else {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)){
                        startActivity(new Intent(TextFanYiActivity.this,LoginMainActivity.class));
                    }else {
                        strFrom = ZZApplication.leftBDLanguageType;
                        strTo = ZZApplication.rightBDLanguageType;
                        request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                    }
                }
                break;
            case R.id.rl_tip_select:
            {
                // A click too soon after the previous one leaves onClick without counting it
                // against the quota.
                if (!PreventDoubleClickUtil.noDoubleClick()){
                    return;
                }
                // VIP users, or any user when ads are off, go straight to the permission step.
                // Other logged-in users are counted first and blocked once the count goes past
                // three.
                if(!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)  ){
                    if (ZZApplication.isShowAd){
                        if ("1".equals(sps.getPreferenceValue("vipState","").trim())){
                            doRequestPermission();
                        }else {
                            // A user with no row yet gets one before the read. That row's count
                            // must parse as an integer, or parseInt throws.
                            if (!dbCountHelper.isExists(userPhone)){
                                dbCountHelper.insert(userPhone);
                            }
                            String count_fangyi_photo = dbCountHelper.getTxtFileCount(userPhone);
                            // The count goes up on every attempt, blocked ones included. With a
                            // stored "3" the new value is "4", 4 > 3, so the VIP dialog opens;
                            // stored values 0 to 2 give 1 to 3 and are let through.
                            String tmpCountFangyi = "" + (Integer.parseInt(count_fangyi_photo) + 1);
                            dbCountHelper.updateTxtFileCount(userPhone,tmpCountFangyi);
                            if (Integer.parseInt(tmpCountFangyi) > 3){
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }else {
                                doRequestPermission();
                            }
                        }
                    }else {
                        doRequestPermission();
                    }
                }else {
                    startActivity(new Intent(this,LoginMainActivity.class));
                }
            }
            break;
            case R.id.ll_select_src:
            {
                // type "0" with request code 100 picks the source language, and type "1" with 101
                // picks the target; onActivityResult uses those codes to tell which label to
                // update.
                Intent intent = new Intent(TextFanYiActivity.this,SelectLanguageActivity.class);
                intent.putExtra("type","0");
                intent.putExtra("isAudio","0");
                startActivityForResult(intent,100);
            }
            break;
            case R.id.ll_select_dst:
            {
                Intent intent = new Intent(TextFanYiActivity.this,SelectLanguageActivity.class);
                intent.putExtra("type","1");
                intent.putExtra("isAudio","0");
                startActivityForResult(intent,101);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Visibility depends on the English-name language fields, not the request codes, and is
     * checked again after every language change or activity result.
     */
    public void doSpeekButtonShowHide(){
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
        if(requestCode == 1001){
            EasyPermissionHelper.getInstance().onActivityResult(requestCode,resultCode,data);
        }

        if (data == null){
            return;
        }
        switch (requestCode){
            case 24:
                if (resultCode == RESULT_OK){
                    if (data != null){
                        // The path of the file picked in FileScanActivity, which WordPdfTxtUtil
                        // then reads.
                        String dataReturn = data.getStringExtra("data_return");
                        // Each run of whitespace, line breaks included, becomes one space, so words
                        // stay apart and the whole file arrives as a single line.
                        // setText still passes through the 2000-character LengthFilter on et_src,
                        // so longer files are cut to their first 2000 characters.
                        String txtContent = WordPdfTxtUtil.readFileContent(dataReturn).replaceAll("\\s+", " ").trim();
                        et_src.setText(txtContent);
                        et_src.setMovementMethod(ScrollingMovementMethod.getInstance());
                        rl_src_tools.setVisibility(View.VISIBLE);
                        // The target tools are hidden because the new source has not been
                        // translated yet; et_dst still holds the previous text.
                        rl_dst_tools.setVisibility(View.GONE);
                    }
                }
                break;
            case 100:
                // Only the label is updated here; the ZZApplication language fields read by
                // translation and doSpeekButtonShowHide are not changed in this method.
                String leftName = data.getStringExtra("name");
                String leftEnglishName = data.getStringExtra("englishName");
                //0:中文 1:英文
                if ("0".equals(ZZApplication.languageType)){
                    tv_src.setText(leftName);
                }else {
                    tv_src.setText(leftEnglishName);
                }
                break;
            case 101:
                String rightName = data.getStringExtra("name");
                String rightEnglishName = data.getStringExtra("englishName");
                //0:中文 1:英文
                if ("0".equals(ZZApplication.languageType)){
                    tv_dst.setText(rightName);
                }else {
                    tv_dst.setText(rightEnglishName);
                }
                break;
            default:
                break;
        }
        doSpeekButtonShowHide();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the file at localPath as the multipart field "file", with the stored token as the
     * Authorization header, and on success puts the recognized text into et_src the same way a
     * document import does.
     */
    public void startUploadFile(String localPath){
        Log.e("xxx","responseInfo.filePath==>"+localPath);
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(localPath));
        params.setHeader("Authorization", sps.getPreferenceValue("tokenid", ""));

        // The timeout is in milliseconds: 1000 * 60 * 5 = 300000, or five minutes.
        HttpUtils http = new HttpUtils(1000 * 60 * 5);
        http.send(HttpRequest.HttpMethod.POST,
                "https://api.translate-service.example:8099/video/flashRecognizer2",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        try{
                            JSONObject jsobj = new JSONObject(responseInfo.result);
                            Log.e("xxx","responseInfo.result==>"+responseInfo.result);
                            int code = jsobj.getInt("code");
                            String message = jsobj.getString("message");
                            if(code == 200){
                                // As in onSuccess above, "data" is a nested JSON string; only the
                                // text of the first flash_result entry is used.
                                String data = jsobj.getString("data");
                                JSONObject dataObj = new JSONObject(data);
                                JSONArray dataFlashResultArray = dataObj.getJSONArray("flash_result");
                                JSONObject dataFlashResultObj = dataFlashResultArray.getJSONObject(0);
                                String text = dataFlashResultObj.getString("text");
                                DialogMaker.dismissProgressDialog();
                                et_src.setText(text);
                                et_src.setMovementMethod(ScrollingMovementMethod.getInstance());
                                rl_src_tools.setVisibility(View.VISIBLE);
                                rl_dst_tools.setVisibility(View.GONE);
                            }else {
                                DialogMaker.dismissProgressDialog();
                                Toast.makeText(TextFanYiActivity.this,message,Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(TextFanYiActivity.this,"提取失败",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);

                        // The float cast stops integer division from truncating: current 512 of
                        // total 2048 gives 0.25 * 100 = 25, while long division would give 0. With
                        // both at 0 the result is NaN, which casts to 0, so no update is shown.
                        int progress = (int) ((float) current/total*100);
                        if(progress > 0){
                            DialogMaker.updateLoadingMessage("提取中.."+progress+"%");
                            Log.e("xxx","current/total="+current+"/"+total);
                        }
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(TextFanYiActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Not cancelable, so the back key and outside touches do nothing and only the buttons close
     * it; the empty negative listener still closes it, as AlertDialog buttons do on click.
     */
    private void showNormalDialog2(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(TextFanYiActivity.this,VipPayActivity.class));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.show();
    }

    /**
     * OkHttp runs these callbacks on a background thread, so the result goes back through handler
     * instead of touching views here. A failure is only logged and the user sees no dialog.
     */
    private void downloadFile() {
        final long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD","startTime="+startTime);
        Request request = new Request.Builder().url(mp3Url).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // 下载失败
                Log.i("DOWNLOAD","download failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try {
                    // Any non-2xx status goes to the catch below, so nothing is written and no
                    // message is posted.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String path = TextFanYiActivity.this.getExternalFilesDir(null).getAbsolutePath() + "/";
                    File dest = new File(path,"baidu_fanyi_tmp_file" + ".mp3");

                    // Okio.sink on a File opens it for writing from the start, so an older
                    // download at this path is replaced.
                    sink = Okio.buffer(Okio.sink(dest));
                    sink.writeAll(response.body().source());

                    // Closed before the message is sent, so the file is fully written when the
                    // player opens it. The finally block closes it again, which does nothing.
                    sink.close();
                    Log.i("DOWNLOAD","download success");
                    Log.i("DOWNLOAD","totalTime="+ (System.currentTimeMillis() - startTime));
                    Message msg = Message.obtain();
                    msg.obj = dest.getAbsolutePath();
                    msg.what = 1;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD","download failed");
                }
                finally {
                    // Runs on both success and failure, so the response body is always released.
                    response.close();
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });
    }

    public void doRequestPermission() {
        // From API 23 storage access must be requested at runtime. Request code 1001 is the one
        // onActivityResult sends to EasyPermissionHelper, and only a grant goes on to
        // doPassPermission; on refusal nothing further happens. Older versions go straight to
        // doPassPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(TextFanYiActivity.this)
                    .mRequestCode(1001)
                    .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明",
                            "1.选择共享存储空间的文件进行翻译时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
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
     * Opens the file picker with type "9". Request code 24 is the one onActivityResult handles to
     * load the chosen file.
     */
    public void doPassPermission(){
        Intent intent = new Intent(TextFanYiActivity.this, FileScanActivity.class);
        intent.putExtra("type", "9");
        intent.putExtra("name", "文档");
        startActivityForResult(intent, 24);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results to the library so it can call the EasyPermissionResult
        // callbacks registered in doRequestPermission.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
