/*
 * Runs a text translation screen. The user types or dictates source text, picks source and target
 * languages, sends the text for translation, and can copy, share, save or hear either side.
 * Language choice lives in static fields of ZZApplication, which this fragment reads and rewrites
 * and other screens can also see. A tap on translate stores the text and the two language codes in
 * fields, and doInBackground reads those fields when the request runs. onSuccess then parses the
 * JSON reply into the result view. Playback builds a speech URL, gets or clears a shared temporary
 * MP3 file, and hands the file path to a main-thread Handler that opens the player dialog.
 */
package com.quasarix.realtimetranslation.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.utils.EncodeUtils;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.CollectActivity;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.SelectLanguageActivity;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.tts.TTSDemoActivity;
import com.quasarix.realtimetranslation.tts.TTSUtil;
import com.quasarix.realtimetranslation.util.CommonUtil;
import com.quasarix.realtimetranslation.util.PreventDoubleClickUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.SpeechUtil;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.entity.LanguageEntity;
import com.quasarix.realtimetranslation.util.idealrecorder.AudioRecorderProgressRelativeLayout;
import com.quasarix.realtimetranslation.util.local.DBCollectHelper;
import com.quasarix.realtimetranslation.util.local.DBCountHelper;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.widgets.DialogMaker;
import com.quasarix.realtimetranslation.widgets.VoicePlayerDialog;
import com.zyq.easypermission.EasyPermission;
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
 * Every tappable view is routed through the single onClick below by view id, so a new button needs
 * both a setOnClickListener call in initView and a matching case there.
 */
public class TextNew2025Fragment extends BaseAsyncLazyFragment implements View.OnClickListener{
    private TextView tv_current_language;

    private LinearLayout ll_select_src;
    private LinearLayout ll_select_dst;

    private View ll_clear;
    private ImageView ic_copy;
    private ImageView ic_share;
    private ImageView ic_collect;
    private ImageView tv_open_vip;

    private TextView text_exchange_lang_text_view;
    private SharedPreferencesSettings sps;
    /**
     * Starts empty so that, when no arguments are set, the stored preference lookup in initView
     * still gets a non-null default.
     */
    private String categoryStr = "";
    private TextView tv_src;
    private TextView tv_dst;
    private TextView tv_translate;
    private TextView tv_show_result;
    private EditText et_src;
    private ImageView tv_speek_src;
    private ImageView tv_speek_dst;
    private TextView tv_common;

    private DBCollectHelper dbCollectHelper;
    private DBCountHelper dbCountHelper;

    final private int mRequestCode = 9;
    /**
     * Recording widget that handles recording and speech recognition itself, and hands recognised
     * text back through the listener set in initView.
     */
    private AudioRecorderProgressRelativeLayout rl_iv_audio;
    /**
     * strSrc, strFrom and strTo are the inputs of the pending translation; doInBackground reads
     * them, so they must be assigned before request is called.
     */
    private String strSrc = "";
    private String strFrom = "";
    private String strTo = "";

    /**
     * Used only to test whether a language can be spoken and to be released in onDestroy; playback
     * itself goes through playMusic.
     */
    private TTSUtil ttsUtil;

    /**
     * The category is stored under "category", which initView reads back as the default.
     */
    public static TextNew2025Fragment newInstance(String category) {
        TextNew2025Fragment fragment = new TextNew2025Fragment();
        Bundle bundle = new Bundle();

        bundle.putString("category", category);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text_new2025;
    }

    @Override
    protected void initView() {
        // The argument value is only a fallback: the next lookup replaces it with any category
        // already saved in preferences.
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryStr = bundle.getString("category");
        }

        sps = new SharedPreferencesSettings(getActivity());
        categoryStr = sps.getPreferenceValue("category", categoryStr);

        dbCollectHelper = new DBCollectHelper(getActivity());
        dbCountHelper = new DBCountHelper(getActivity());

        ttsUtil = new TTSUtil(getActivity());

        tv_common = findView(R.id.tv_common);
        // Underlines the link-style label; setFlags replaces any paint flags already set, so other
        // flags on this paint are dropped.
        tv_common.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_common.setOnClickListener(this);

        tv_current_language = findView(R.id.tv_current_language);

        text_exchange_lang_text_view = findView(R.id.text_exchange_lang_text_view);
        text_exchange_lang_text_view.setOnClickListener(this);

        ll_clear = findView(R.id.ll_clear);
        ll_clear.setOnClickListener(this);
        ic_copy = findView(R.id.ic_copy);
        ic_copy.setOnClickListener(this);
        ic_share = findView(R.id.ic_share);
        ic_share.setOnClickListener(this);

        ll_select_src = findView(R.id.ll_select_src);
        ll_select_dst = findView(R.id.ll_select_dst);

        ll_select_src.setOnClickListener(this);
        ll_select_dst.setOnClickListener(this);

        tv_src = findView(R.id.tv_src);
        tv_dst = findView(R.id.tv_dst);

        tv_translate = findView(R.id.tv_translate);
        tv_translate.setOnClickListener(this);
        tv_show_result = findView(R.id.tv_show_result);
        tv_show_result.setMovementMethod(ScrollingMovementMethod.getInstance());

        et_src = findView(R.id.et_src);
        // Caps typed or pasted input at 2000 characters, which also bounds the text sent for
        // translation and built into speech URLs.
        et_src.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)  });

        tv_speek_dst = findView(R.id.tv_speek_dst);
        tv_speek_dst.setOnClickListener(this);
        tv_speek_src = findView(R.id.tv_speek_src);
        tv_speek_src.setOnClickListener(this);

        rl_iv_audio = findView(R.id.rl_iv_audio);
        rl_iv_audio.setOnClickListener(this);
        // Only onResultText acts; the other callbacks are required by the listener interface and
        // are left empty.
        rl_iv_audio.setOnAudioStatusUpdateListener(new AudioRecorderProgressRelativeLayout.OnAudioStatusUpdateListener() {
            @Override
            public void onRecordData(short[] data, int length) {

            }

            @Override
            public void onStartRecording() {

            }

            @Override
            public void onStopRecording() {

            }

            /**
             * 语音结果
             * @param text_result
             */
            public void onResultText(String text_result){
                // An empty recognition result leaves the current input alone; a non-empty one
                // replaces both the input and the old translation, so no stale result is shown for
                // new text.
                if (!TextUtils.isEmpty(text_result)) {
                    clearInputAndResult();
                    et_src.setText(text_result);
                }
            }

            @Override
            public void onFileSaveSuccess(String path) {

            }
        });

        ic_collect = findView(R.id.ic_collect);
        ic_collect.setOnClickListener(this);

        tv_open_vip = findView(R.id.tv_open_vip);
        tv_open_vip.setOnClickListener(this);

        initLang();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Release errors are caught and logged so that a failing TTS teardown cannot stop the
            // fragment from finishing destruction.
            ttsUtil.onRelaseSpeek();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initLang() {
        LanguageEntity leftLanguage = null;
        LanguageEntity rightLanguage = null;

        List<LanguageEntity> list = new ArrayList<LanguageEntity>();
        // The three CommonUtil arrays are read in parallel by the same index, so they must stay
        // equal in length and order: entry i of each describes the same language.
        for (int i = 0; i < CommonUtil.transferZHLanguages.length; i++) {
            LanguageEntity language = new LanguageEntity();
            language.setName(CommonUtil.transferZHLanguages[i]);
            language.setEnglishName(CommonUtil.transferLanguages[i]);
            language.setCode(CommonUtil.transferBDLanguages[i]);
            language.setSelected(false);

            list.add(language);

            // Matching is by English name against the global left and right types; if a type
            // matches no entry, the matching variable stays null.
            if (language.getEnglishName().equals(ZZApplication.rightLanguageType)) {
                rightLanguage = language;
            }

            if (language.getEnglishName().equals(ZZApplication.leftLanguageType)) {
                leftLanguage = language;
            }
        }

        // A languageType of "0" shows names from the first array, and any other value shows the
        // English names, e.g. "1" shows the English names.
        if ("0".equals(ZZApplication.languageType)) {
            tv_src.setText(leftLanguage.getName());
            tv_dst.setText(rightLanguage.getName());
        }else {
            tv_src.setText(leftLanguage.getEnglishName());
            tv_dst.setText(rightLanguage.getEnglishName());
        }

        // Re-run after every language change, because which speak buttons are shown depends on the
        // current pair.
        doSpeekButtonShowHide();
    }

    /**
     * Each side's speak button is hidden on its own, so a pair with one supported language still
     * shows that side's button.
     */
    public void doSpeekButtonShowHide() {
        //对其中一个不支持的，则此按钮不显示，不让点击！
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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status bar colour is set in onViewCreated, onResume and onHiddenChanged, because a
        // fragment shown again by show/hide gets no onResume, and another screen may have changed
        // the colour.
        this.setStatusBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            this.setStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setStatusBar();
    }

    private void setStatusBar() {
        // Needs an attached activity; getActivity() returns null once the fragment is detached.
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.de_title_bg));
    }

    public void clearInputAndResult(){
        et_src.setText("");
        tv_show_result.setText("");
    }

    /**
     * Clears only the translation, leaving the user's input in place for a new translation into
     * another language.
     */
    public void cleaResult(){
        tv_show_result.setText("");
    }

    /**
     * Both values are trimmed before the swap, so surrounding whitespace on either side is lost
     * when texts trade places.
     */
    public void changeInputAndResult(){
        String src = et_src.getText().toString().trim();
        String dst = tv_show_result.getText().toString().trim();

        tv_show_result.setText(src);
        et_src.setText(dst);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Login state is read on every click, so a login finished on another screen takes effect
        // at once; an empty token or phone counts as logged out.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");

        switch (v.getId()) {
            case R.id.tv_open_vip:
                Intent intent = new Intent(getActivity(), TTSDemoActivity.class);
                getActivity().startActivity(intent);
                break;

            case R.id.tv_common:
                // Every login-gated action sends the user to the login screen and returns without
                // doing the action itself.
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone))  {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    return;
                }

                startActivity(new Intent(getActivity(), CollectActivity.class));
                break;
            case R.id.ic_collect: //收藏
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone))  {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    return;
                }

                String resultStr = tv_show_result.getText().toString();
                String srcStr = et_src.getText().toString();

                // Both sides must be present, so a pair is only saved after a translation has
                // produced text.
                if (TextUtils.isEmpty(srcStr)) {
                    Toast.makeText(getActivity(), "翻译前的内容为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(resultStr)) {
                    Toast.makeText(getActivity(), "翻译后的内容为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The row stores display and request language codes for both sides together with
                // the phone number as the owner key, so saved items can be listed per user.
                dbCollectHelper.insert(userPhone, srcStr,resultStr, ZZApplication.leftLanguageType, ZZApplication.leftBDLanguageType, ZZApplication.rightLanguageType, ZZApplication.rightBDLanguageType);
                Toast.makeText(getActivity(), "添加到收藏夹成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_clear: //清除
                clearInputAndResult();
                break;
            case R.id.ic_copy: // 复制
                // Trimmed text is checked, so a result of only whitespace counts as empty and
                // nothing is copied.
                String result = tv_show_result.getText().toString().trim();
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(getActivity(), "没有可复制的内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
// 将文本内容放到系统剪贴板里。
                clipboard.setPrimaryClip(ClipData.newPlainText("Label", result));
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ic_share: // 分享
                // The shared message is input, a dashed separator line, result, a blank line, then
                // shareUrl joined straight onto a store address that ends with this app's package
                // name.
                String shareText = et_src.getText().toString().trim() + "\n----------------------------------\n"
                        + tv_show_result.getText().toString().trim() + "\n\n" + ZZApplication.shareUrl
                        + "https://sj.qq.com/myapp/detail.htm?apkName=" + getActivity().getPackageName();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "分享到"));
                break;
            case R.id.tv_speek_src: //朗读原文

                String sourceText = et_src.getText().toString();

                if (TextUtils.isEmpty(sourceText)) {
                    Toast.makeText(getActivity(), "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A second tap within the double-click window returns here, so the same audio is
                // not fetched twice.
                if (!PreventDoubleClickUtil.noDoubleClick()) {//防止重复点击
                    return;
                }

                String sourceVoiceLan = CommonUtil.getBaiduVoice(ZZApplication.leftBDLanguageType);
                // The text is URL-encoded as UTF-8 so spaces, ampersands and non-Latin characters
                // do not break the query; the language value comes from mapping the left request
                // code.
                String sourceTtsUrl = "https://fanyi.baidu.com/gettts?spd=3&source=web&lan=" + sourceVoiceLan + "&text="
                        + EncodeUtils.urlEncode(sourceText, "utf-8");

                Log.e("xxx", "txt1===>" + sourceTtsUrl);
                playMusic(sourceTtsUrl);
                break;
            case R.id.tv_speek_dst: //朗读译文
                String targetText = tv_show_result.getText().toString();
                if (TextUtils.isEmpty(targetText)) {
                    Toast.makeText(getActivity(), "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!PreventDoubleClickUtil.noDoubleClick()) {//防止重复点击
                    return;
                }

                String targetVoiceLan = CommonUtil.getBaiduVoice(ZZApplication.rightBDLanguageType);

                // Same build as the source URL, but from the result text and the right-side
                // request code; query parameter order differs and does not matter to a URL query.
                String targetTtsUrl = "https://fanyi.baidu.com/gettts?lan=" + targetVoiceLan + "&spd=3&source=web&text="
                        + EncodeUtils.urlEncode(targetText, "utf-8");

                Log.e("xxx", "txt2===>" + targetTtsUrl);
                playMusic(targetTtsUrl);
                break;
            case R.id.text_exchange_lang_text_view: //交换
                // The left values are saved first because the next two lines overwrite them;
                // without the temporaries both sides would end up as the right language.
                String leftLanguageType = ZZApplication.leftLanguageType;
                String leftBDLanguageType = ZZApplication.leftBDLanguageType;

                ZZApplication.leftLanguageType = ZZApplication.rightLanguageType;
                ZZApplication.leftBDLanguageType = ZZApplication.rightBDLanguageType;

                ZZApplication.rightLanguageType = leftLanguageType;
                ZZApplication.rightBDLanguageType = leftBDLanguageType;

                // Refreshes labels and speak buttons from the swapped globals before the request
                // fields are synced.
                initLang();

                strFrom = ZZApplication.leftBDLanguageType;
                strTo = ZZApplication.rightBDLanguageType;

                // The texts are swapped too, so the previous translation becomes the new input, in
                // the language now on the left.
                changeInputAndResult();
                break;
            case R.id.ll_select_src: //左边语言
                // Request codes 0 and 1 here must match the cases in onActivityResult; the "type"
                // extra tells the picker which side is being chosen.
                Intent pickSourceIntent = new Intent(getActivity(), SelectLanguageActivity.class);
                pickSourceIntent.putExtra("type", "0");
                pickSourceIntent.putExtra("isAudio", "0");
                startActivityForResult(pickSourceIntent, 0);
                break;
            case R.id.ll_select_dst: //右边语言
                Intent pickTargetIntent = new Intent(getActivity(), SelectLanguageActivity.class);
                pickTargetIntent.putExtra("type", "1");
                pickTargetIntent.putExtra("isAudio", "0");
                startActivityForResult(pickTargetIntent, 1);
                break;
            case R.id.rl_iv_audio:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone))  {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    return;
                }

                // Before API 23 runtime permissions do not exist, so recording starts at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    doPassPermission();
                }else {
                    doRequestPermission();
                }
                break;
            case R.id.tv_translate: {
                // Stored trimmed in the field, because doInBackground reads strSrc later rather
                // than the text view.
                strSrc = et_src.getText().toString().trim();

                if (TextUtils.isEmpty(strSrc)) {
                    Toast.makeText(getActivity(), "请输入需要翻译的内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone))  {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    return;
                }

                // The free-use counter applies only when isShowAd is set; otherwise every
                // logged-in translation goes straight to the request.
                if (ZZApplication.isShowAd) {
                    // Creates the counter row on first use, so the read below finds a row for this
                    // user.
                    if (!dbCountHelper.isExists(userPhone)) {
                        dbCountHelper.insert(userPhone);
                    }

                    //文字翻译次数
                    String text = dbCountHelper.getTextCount(userPhone);
                    // The count is raised and saved before the VIP check, so blocked attempts are
                    // counted too. Example: a stored "3" becomes "4".
                    String translate_text = String.valueOf(Integer.parseInt(text) + 1);

                    dbCountHelper.updateTextCount(userPhone, translate_text);

                    // Three translations are free per user: counts 1 to 3 translate, and from
                    // count 4 only a vipState of exactly "1" goes on.
                    if (Integer.parseInt(translate_text) > 3) { //大于3次显示
                        // 判断会员
                        String vipState = sps.getPreferenceValue("vipState", "").trim();

                        if (!("1").equals(vipState)) {
                            showNormalDialog2("开通VIP会员，解锁功能");
                        }else {
                            // The request codes are copied from the globals at the moment of the
                            // request, so a later language change does not alter a request already
                            // started.
                            strFrom = ZZApplication.leftBDLanguageType;
                            strTo = ZZApplication.rightBDLanguageType;
                            request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                        }
                    }else {
                        strFrom = ZZApplication.leftBDLanguageType;
                        strTo = ZZApplication.rightBDLanguageType;
                        request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                    }
                }else {
                    strFrom = ZZApplication.leftBDLanguageType;
                    strTo = ZZApplication.rightBDLanguageType;
                    request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                }
                break;
            }
        }
    }

    private void showNormalDialog2(String msg){
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        // Not cancelable, so back or an outside tap cannot close it; the user must choose a
        // button.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), VipPayActivity.class));
                        dialog.dismiss();
                    }
                });
        // The empty handler still closes the dialog, because AlertDialog buttons dismiss it on
        // click.
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // 显示
        normalDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent, for example when the picker is left with back, means no choice was made,
        // so the labels stay unchanged.
        if (data == null) {
            return;
        }

        try {
            data.getStringExtra("code");

            String name = data.getStringExtra("name");
            String englishName = data.getStringExtra("englishName");

            // Only the labels are updated here; the picker screen is expected to write the chosen
            // language into ZZApplication, since the speak-button check below reads those globals.
            switch (requestCode) {
                case 0:
                    if ("0".equals(ZZApplication.languageType)) {
                        tv_src.setText(name);
                    }else {
                        tv_src.setText(englishName);
                    }
                    break;
                case 1:
                    if ("0".equals(ZZApplication.languageType)) {
                        tv_dst.setText(name);
                    }else {
                        tv_dst.setText(englishName);
                    }

                    // A new target makes the shown translation stale, so it is cleared; the input
                    // is kept.
                    cleaResult();
                    break;
            }

            // Parsing and view updates are wrapped in a try so that a malformed result intent is
            // logged instead of crashing the screen.
            doSpeekButtonShowHide();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An empty value is treated as "0", and any value other than "0" counts as VIP. Example: ""
     * gives false and "2" gives true.
     */
    public boolean isVip() {
        String vipState = sps.getPreferenceValue("vipState", "");
        vipState = TextUtils.isEmpty(vipState) ? "0" : vipState;

        return !("0").equals(vipState);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        Object result = null;

        // Only the text-translation code is handled; any other code returns null, which onSuccess
        // ignores after dismissing the progress dialog.
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_TRANS_TXT:
                result = action.translateText(strSrc, strFrom, strTo);
                break;
        }

        return result;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The progress dialog is dismissed before the null check, so it closes even when there is
        // nothing to show.
        DialogMaker.dismissProgressDialog();

        if (result == null) {
            return;
        }

        // The translation action is expected to return the raw JSON string; another type here
        // would throw ClassCastException, which is outside the try below.
        String res = (String) result;

        if (requestCode == SealHttpAction.REQUEST_CODE_TRANS_TXT) {
            try {
                JSONObject jsonObject = new JSONObject(res);
                // The outer code is the app server's status; the translation payload sits inside
                // "data" as a JSON string that must be parsed a second time.
                int code = jsonObject.getInt("code");

                if (code == 200) {
                    String data = jsonObject.getString("data");

                    JSONObject dataObj = new JSONObject(data);

                    // An error_code and a trans_result are checked separately, so a payload with
                    // both shows the error toast and still shows the translation.
                    if (dataObj.has("error_code")) {
                        String errorMsg = dataObj.getString("error_msg");

                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    if (dataObj.has("trans_result")) {
                        JSONArray transResultJSONArray = dataObj.getJSONArray("trans_result");
                        // Only the first entry of trans_result is shown, and any later entries are
                        // ignored. An empty array throws, and the catch below clears the old
                        // result, which belongs to the earlier input.
                        JSONObject transResultJSONObject = transResultJSONArray.getJSONObject(0);

                        transResultJSONObject.getString("src");
                        String dst = transResultJSONObject.getString("dst");

                        tv_show_result.setText(dst);
                        tv_show_result.setMovementMethod(ScrollingMovementMethod.getInstance());
                    }
                }else if ("356".equals(code + "") || "359".equals(code + "") || "358".equals(code + "")) {
                    // These three server codes open the VIP dialog with the server message;
                    // comparing code + "" to a string is the same as comparing the int.
                    String message = jsonObject.getString("message");
                    CommonUtil.showVipDialog(getActivity(), message);
                }else {
                    // Any other non-200 code shows the server's message as a toast and leaves the
                    // previous result on screen.
                    String message = jsonObject.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                // Any parse failure, such as a missing key or a non-JSON body, clears the result,
                // so text from an earlier input is not left showing.
                e.printStackTrace();
                tv_show_result.setText("");
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // On failure only the progress dialog is closed; no message is shown and the old result
        // stays.
        DialogMaker.dismissProgressDialog();
    }

    private void playMusic(String url) {
        // In modes "5" to "8" nothing is downloaded: the shared temporary file is deleted and its
        // path is sent with mp3Url to the player dialog. Any other mode downloads the audio first.
        if ("5".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;

            // Every branch and downloadFile use the same file name in the app's external files
            // directory, so each playback replaces the previous file.
            String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
            File dest = new File(path, "baidu_fanyi_tmp_file.mp3");

            // After delete, a new File for the same path is made; it points to a file that no
            // longer exists, and the dialog gets the path only.
            if (dest.exists()) {
                dest.delete();
                dest = new File(path, "baidu_fanyi_tmp_file.mp3");
            }

            // what = 1 is the only case the handler acts on; obj carries the absolute file path as
            // a String.
            Message message = Message.obtain();
            message.obj = dest.getAbsolutePath();
            message.what = 1;

            handler.sendMessage(message);
        }else if ("6".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;

            String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
            File dest = new File(path, "baidu_fanyi_tmp_file.mp3");

            if (dest.exists()) {
                dest.delete();
                dest = new File(path, "baidu_fanyi_tmp_file.mp3");
            }

            Message message = Message.obtain();
            message.obj = dest.getAbsolutePath();
            message.what = 1;

            handler.sendMessage(message);
        }else if ("7".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;

            String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
            File dest = new File(path, "baidu_fanyi_tmp_file.mp3");

            if (dest.exists()) {
                dest.delete();
                dest = new File(path, "baidu_fanyi_tmp_file.mp3");
            }

            Message message = Message.obtain();
            message.obj = dest.getAbsolutePath();
            message.what = 1;

            handler.sendMessage(message);
        }else if ("8".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;

            String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
            File dest = new File(path, "baidu_fanyi_tmp_file.mp3");

            if (dest.exists()) {
                dest.delete();
                dest = new File(path, "baidu_fanyi_tmp_file.mp3");
            }

            Message message = Message.obtain();
            message.obj = dest.getAbsolutePath();
            message.what = 1;

            handler.sendMessage(message);
        }else {
            // mp3Url is set before downloadFile because downloadFile reads the URL from this
            // field, and the handler passes it to the dialog.
            mp3Url = url;

            downloadFile();
        }
    }

    /**
     * Shared by playMusic, downloadFile and the handler; it holds the URL of the most recent
     * playback request.
     */
    private String mp3Url = "";

    private void downloadFile() {
        String url = mp3Url;

        // Used only to log the total download time in onResponse.
        long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD","startTime="+startTime);

        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient();
        // enqueue runs the call off the main thread, and OkHttp invokes both callbacks on a
        // background thread, which is why the result goes through the handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                Log.i("DOWNLOAD", "download failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;

                try {
                    // An error status carries no audio: it is not saved or played.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    //储存下载文件的目录
                    String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
                    // The body is written over the same temporary file each time, so a new
                    // download replaces the previous audio.
                    File file  = new File(path, "baidu_fanyi_tmp_file.mp3");

                    // writeAll copies the whole body into the file before the success message is
                    // sent, so the dialog only ever gets a fully written file.
                    sink = Okio.buffer(Okio.sink(file));
                    sink.writeAll(response.body().source());

                    sink.close();

                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));

                    Message message = Message.obtain();
                    message.obj = file.getAbsolutePath();
                    message.what = 1;

                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                } finally {
                    // The response is closed on both success and failure, so its connection is
                    // released; the sink is closed again here if an exception came before the
                    // earlier close.
                    response.close();
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and handleMessage runs there rather than on the OkHttp thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The cast assumes every message carries a String path, as all senders in this class
            // do.
            String path = (String) msg.obj;

            switch (msg.what) {
                case 1:
                    VoicePlayerDialog voicePlayerDialog = new VoicePlayerDialog(getActivity(), path, mp3Url);
                    voicePlayerDialog.showDialog();
                    break;
            }
        }
    };

    /**
     * 检查权限——动态获取
     */
    public void doRequestPermission() {
        // Re-checks the API level, so calling this method directly on older devices still starts
        // recording.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(getActivity())
                    .mRequestCode(1001)
                    .mPerms(new String[]{
                            android.Manifest.permission.RECORD_AUDIO})
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.语音听写功能,需要使用录音权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            // The super call is kept before starting; recording begins only after
                            // the permission is granted.
                            super.onPermissionsAccess(requestCode);
                            // requestCode == 1001
                            doPassPermission();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, List<String> permissionsDenied) {
                            // On denial nothing starts; the library's alert info and
                            // auto-open-details setting cover the explanation to the user.
                            super.onPermissionsDismiss(requestCode, permissionsDenied);
                            // requestCode == 1001
                        }
                    })
                    .requestPermission();
        } else {
            doPassPermission();
        }
    }

    public void doPassPermission() {
        // Maps the left language type to the recognition model name passed to the recorder.
        String asrModel = "";

        Log.e("xxx", "ZZApplication.leftLanguageType===>" + ZZApplication.leftLanguageType);
        // Each branch compares exact locale tags, so a tag like "ja" without a region falls
        // through to the default.
        if (ZZApplication.leftLanguageType.equals("ja-JP")) {
            asrModel = "16k_ja";
        }else if (ZZApplication.leftLanguageType.equals("ko-KR")) {
            asrModel = "16k_ko";
        }else if (ZZApplication.leftLanguageType.equals("en-US")
                || ZZApplication.leftLanguageType.equals("en-AE")
                || ZZApplication.leftLanguageType.equals("en-AU")
                || ZZApplication.leftLanguageType.equals("en-CA")
                || ZZApplication.leftLanguageType.equals("en-GB")
                || ZZApplication.leftLanguageType.equals("en-ID")
                || ZZApplication.leftLanguageType.equals("en-IE")
                || ZZApplication.leftLanguageType.equals("en-IN")
                || ZZApplication.leftLanguageType.equals("en-NZ")
                || ZZApplication.leftLanguageType.equals("en-PH")
                || ZZApplication.leftLanguageType.equals("en-SA")
                || ZZApplication.leftLanguageType.equals("en-SG")
                || ZZApplication.leftLanguageType.equals("en-ZA")) {
            // All listed English regional tags share one English model, so adding a region means
            // adding it to this list.
            asrModel = "16k_en";
        }else if (ZZApplication.leftLanguageType.equals("th-TH")) {
            asrModel = "16k_th";
        }else if (ZZApplication.leftLanguageType.equals("pt-PT")
                || ZZApplication.leftLanguageType.equals("pt-BR")) {
            // pt-PT and pt-BR share the Portuguese model, which startClick receives.
            asrModel = "16k_pt";
        }else if (ZZApplication.leftLanguageType.equals("vi-VN")) {
            asrModel = "16k_vi";
        }else if (ZZApplication.leftLanguageType.equals("ms-MY")) {
            asrModel = "16k_ms";
        }else if (ZZApplication.leftLanguageType.equals("id-ID")) {
            asrModel = "16k_id";
        }else if (ZZApplication.leftLanguageType.equals("tr-TR")) {
            asrModel = "16k_tr";
        }else if (ZZApplication.leftLanguageType.equals("yue-CN")) {
            asrModel = "16k_yue";
        } else if (ZZApplication.leftLanguageType.equals("zh-HK")) {
            // Both yue-CN and zh-HK map to the Cantonese model.
            asrModel = "16k_yue";
        }else {
            // Any unlisted language, for example "fr-FR", falls back to the Chinese model rather
            // than failing.
            asrModel = "16k_zh";
        }

        Log.e("xxx", "ZZApplication.lauguage===>" + asrModel);

        // Recording starts with the chosen model; recognised text comes back through onResultText
        // in initView.
        rl_iv_audio.startClick(asrModel);
    }
}
