/*
 * Runs a text translation screen: the user types or dictates source text, picks the source and
 * destination languages, and taps translate, which sends the text and the two language codes
 * through the async request path and shows the first translation returned. The current language
 * pair lives in static ZZApplication fields. Swapping, label drawing, speaker buttons, dictation
 * and collecting all read those fields, so a change made in one place shows up in the others.
 * Spoken output goes through playMusic, which either downloads audio into one temp file or passes
 * the file path on directly; the handler then opens a player dialog with that path and the URL.
 * Login details are read from shared preferences on each click, and the VIP state is read on the
 * translate path.
 */
package com.quasarix.realtimetranslation.fragment;

import android.Manifest;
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
 * Views are bound in initView, and every clickable one uses this fragment as its listener, so all
 * taps arrive in onClick and are told apart by view id.
 */
public class TextNewFragment extends BaseAsyncLazyFragment implements View.OnClickListener{
    private SharedPreferencesSettings sps;

    private TextView tv_common;
    private TextView tv_current_language;
    private TextView text_exchange_lang_text_view;//change

    private View ll_clear;
    private LinearLayout ll_select_dst;
    private LinearLayout ll_select_src;
    private TextView tv_translate;
    private TextView tv_show_result;
    private ImageView tv_speek_dst;
    private ImageView iv_audio;
    private ImageView ic_copy;
    private ImageView ic_share;
    private ImageView tv_speek_src;
    private ImageView ic_collect;
    private ImageView tv_open_vip;

    //text view
    private TextView tv_src;
    private TextView tv_dst;
    //edittext
    private EditText et_src;

    private DBCollectHelper dbCollectHelper;
    private DBCountHelper dbCountHelper;
    private TTSUtil ttsUtil;

    /**
     * Taken from the "category" argument in initView, then replaced by the stored "category"
     * preference, with the argument value passed as the fallback.
     */
    private String categoryStr="";
    /**
     * The tap handler writes strSrc, strFrom and strTo on the main thread just before calling
     * request, and doInBackground reads them, so they always hold the text and codes of the latest
     * translate tap.
     */
    private String strSrc = "";
    private String strFrom = "";
    private String strTo = "";

    private final int mRequestCode = 9;

    public TextNewFragment() {
    }

    /**
     * Shared by playMusic, downloadFile and the handler: playMusic sets it, downloadFile fetches
     * from it, and the handler passes it to the player dialog.
     */
    private String mp3Url = "";

    /**
     * Builds no audio itself. In content modes "5" to "8", any old temp file is deleted and the
     * dialog gets that file's path together with the URL, with no download. In every other mode,
     * downloadFile fetches the URL into the temp file first and only then posts the message.
     */
    private void playMusic(String url) {
        if ("5".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;
            String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
            File mp3File = new File(path, "baidu_fanyi_tmp_file.mp3");
            // Deleting the file first keeps an earlier clip under the same fixed name from being
            // handed to the dialog with the new URL.
            if (mp3File.exists()) {
                mp3File.delete();
                mp3File = new File(path, "baidu_fanyi_tmp_file.mp3");
            }
            Message msg = Message.obtain();
            msg.obj = mp3File.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else if ("6".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;
            String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
            File mp3File = new File(path, "baidu_fanyi_tmp_file.mp3");
            if (mp3File.exists()) {
                mp3File.delete();
                mp3File = new File(path, "baidu_fanyi_tmp_file.mp3");
            }
            Message msg = Message.obtain();
            msg.obj = mp3File.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else if ("7".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;
            String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
            File mp3File = new File(path, "baidu_fanyi_tmp_file.mp3");
            if (mp3File.exists()) {
                mp3File.delete();
                mp3File = new File(path, "baidu_fanyi_tmp_file.mp3");
            }
            Message msg = Message.obtain();
            msg.obj = mp3File.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else if ("8".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;
            String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
            File mp3File = new File(path, "baidu_fanyi_tmp_file.mp3");
            if (mp3File.exists()) {
                mp3File.delete();
                mp3File = new File(path, "baidu_fanyi_tmp_file.mp3");
            }
            Message msg = Message.obtain();
            msg.obj = mp3File.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            mp3Url = url;
            // downloadFile reads mp3Url rather than taking a parameter, so this assignment must
            // come before the call.
            downloadFile();
        }
    }

    /**
     * Stores the category in the arguments Bundle, where initView reads it back under the same
     * "category" key.
     */
    public static TextNewFragment newInstance(String category) {
        TextNewFragment fragment = new TextNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the fragment. This lets downloadFile's network-thread callback hand the file path
     * back to that thread before a dialog is shown. Only what == 1 opens the player.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String path = (String) msg.obj;
            if (msg.what == 1) {
                VoicePlayerDialog voicePlayerDialog = new VoicePlayerDialog(getActivity(), path, mp3Url);
                voicePlayerDialog.showDialog();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text_new;
    }

    @Override
    protected void initView() {
        // The arguments are null when the fragment is created with the bare constructor instead of
        // newInstance; categoryStr then keeps its empty default before the preference lookup.
        Bundle args = getArguments();
        if (args != null) {
            categoryStr = args.getString("category");
        }
        //preference
        sps = new SharedPreferencesSettings(getActivity());
        categoryStr = sps.getPreferenceValue("category", categoryStr);

        dbCollectHelper = new DBCollectHelper(getActivity());
        dbCountHelper = new DBCountHelper(getActivity());
        ttsUtil = new TTSUtil(getActivity());

        tv_common = (TextView) findView(R.id.tv_common);
        tv_common.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_common.setOnClickListener(this);
        tv_current_language = (TextView) findView(R.id.tv_current_language);
        text_exchange_lang_text_view = (TextView) findView(R.id.text_exchange_lang_text_view);
        text_exchange_lang_text_view.setOnClickListener(this);
        ll_clear = findView(R.id.ll_clear);//clear
        ll_clear.setOnClickListener(this);
        ic_copy = (ImageView) findView(R.id.ic_copy);
        ic_copy.setOnClickListener(this);
        ic_share = (ImageView) findView(R.id.ic_share);
        ic_share.setOnClickListener(this);

        ll_select_src = (LinearLayout) findView(R.id.ll_select_src);
        ll_select_dst = (LinearLayout) findView(R.id.ll_select_dst);
        ll_select_src.setOnClickListener(this);
        ll_select_dst.setOnClickListener(this);

        tv_src = (TextView) findView(R.id.tv_src);
        tv_dst = (TextView) findView(R.id.tv_dst);
        tv_translate = (TextView) findView(R.id.tv_translate);
        tv_translate.setOnClickListener(this);

        tv_show_result = (TextView) findView(R.id.tv_show_result);
        tv_show_result.setMovementMethod(ScrollingMovementMethod.getInstance());

        et_src = (EditText) findView(R.id.et_src);
        // Typed or pasted input is cut off at 2000 characters. Text set through setText, as
        // dictation and swapping do, also passes through this filter.
        et_src.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
        tv_speek_dst = (ImageView) findView(R.id.tv_speek_dst);
        tv_speek_dst.setOnClickListener(this);
        tv_speek_src = (ImageView) findView(R.id.tv_speek_src);
        tv_speek_src.setOnClickListener(this);

        iv_audio = (ImageView) findView(R.id.iv_audio);
        iv_audio.setOnClickListener(this);
        ic_collect = (ImageView) findView(R.id.ic_collect);
        ic_collect.setOnClickListener(this);

        tv_open_vip = (ImageView) findView(R.id.tv_open_vip);
        tv_open_vip.setOnClickListener(this);

        //InitUI
        initLang();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from releasing speech is printed and swallowed, so fragment teardown
            // still completes.
            ttsUtil.onRelaseSpeek();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one LanguageEntity for each index of CommonUtil.transferZHLanguages, taking the same
     * index from transferLanguages and transferBDLanguages, so those two arrays must be at least
     * as long. An entry whose English name equals ZZApplication.rightLanguageType becomes the
     * destination and one equal to leftLanguageType becomes the source. If names repeat, the last
     * match wins.
     */
    private void initLang() {
        List<LanguageEntity> lans = new ArrayList<>();
        LanguageEntity dstLanguage = null;    //默认当前语言。
        LanguageEntity srcLanguage = null;    //默认当前语言。

        for (int i = 0; i < CommonUtil.transferZHLanguages.length; i++) {
            LanguageEntity language = new LanguageEntity();
            language.setName(CommonUtil.transferZHLanguages[i]);
            language.setEnglishName(CommonUtil.transferLanguages[i]);
            language.setCode(CommonUtil.transferBDLanguages[i]);
            language.setSelected(false);
            lans.add(language);
            if (language.getEnglishName().equals(ZZApplication.rightLanguageType)) {
                dstLanguage = language;
            }
            if (language.getEnglishName().equals(ZZApplication.leftLanguageType)) {
                srcLanguage = language;
            }
        }

        // A languageType of "0" labels both sides with the transferZHLanguages name; any other
        // value uses the English name.
        if ("0".equals(ZZApplication.languageType)) {
            tv_src.setText(srcLanguage.getName());
            tv_dst.setText(dstLanguage.getName());
        } else {
            tv_src.setText(srcLanguage.getEnglishName());
            tv_dst.setText(dstLanguage.getEnglishName());
        }

        doSpeekButtonShowHide();
    }

    /**
     * Each speaker button is shown only when TTSUtil reports support for that side's language
     * type. GONE, unlike INVISIBLE, also frees the button's space in the layout. This must be
     * rerun whenever the ZZApplication language fields change.
     */
    public void doSpeekButtonShowHide() {
        //右边
        if (ttsUtil.isSupportVoiceBaiduByLanguage(ZZApplication.rightLanguageType)) {
            tv_speek_dst.setVisibility(View.VISIBLE);
        } else {
            tv_speek_dst.setVisibility(View.GONE);
        }
        //左边
        if (ttsUtil.isSupportVoiceBaiduByLanguage(ZZApplication.leftLanguageType)) {
            tv_speek_src.setVisibility(View.VISIBLE);
        } else {
            tv_speek_src.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBar();
    }

    /**
     * Called from onViewCreated, from onHiddenChanged when the fragment is shown again, and from
     * onResume, so the colour is set again each time the fragment becomes visible.
     */
    private void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.de_title_bg));
    }

    public void clearInputAndResult() {
        et_src.setText("");
        tv_show_result.setText("");
    }
    public void cleaResult() {
        tv_show_result.setText("");
    }
    /**
     * Both texts are trimmed before the swap. For example, an input of "  hello " with a result of
     * "hola" becomes an input of "hola" and a result of "hello".
     */
    public void changeInputAndResult() {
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
        // Read fresh on every click. The collect, collection-list and translate paths treat either
        // value being empty as not logged in and open the login screen instead.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String email = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.tv_open_vip: {
                Intent intent = new Intent(getActivity(), TTSDemoActivity.class);
                getActivity().startActivity(intent);
            }
                break;
            case R.id.iv_audio: {   // voice input
                // The speech utility is set up before the permission check. Below API 23 dictation
                // starts at once; otherwise it starts only after RECORD_AUDIO is granted.
                ZZApplication.getInstance().initSpeechUtility();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    doPassPermission();
                } else {
                    doRequestPermission();
                }
                break;
            }
            case R.id.ll_clear: {   // delete text
                clearInputAndResult();
            }
            break;
            case R.id.tv_speek_dst: {   // 发音
                String content = tv_show_result.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getActivity(), "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                } else {
                    // A tap is dropped when noDoubleClick returns false, so rapid repeats do not
                    // start several downloads or dialogs.
                    if (PreventDoubleClickUtil.noDoubleClick()) {
                        // The voice code comes from the right-hand code, speed is fixed at 3, and
                        // the text is URL-encoded as UTF-8 so spaces and non-ASCII characters
                        // survive in the query string.
                        String ttsUrl = "https://fanyi.baidu.com/gettts?lan="+CommonUtil.getBaiduVoice(ZZApplication.rightBDLanguageType)+"&spd=3&source=web&text="+ EncodeUtils.urlEncode(content,"utf-8");
                        Log.e("xxx", "txt2===>"+ttsUrl);
                        playMusic(ttsUrl); //对应文字转语音
                    }
                }
            }
            break;
            case R.id.ic_collect: {   // 收藏
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(email)) {
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                } else {
                    String resultText = tv_show_result.getText().toString();
                    String content = et_src.getText().toString();

                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(getActivity(), "翻译前的内容为空", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(resultText)) {
                        Toast.makeText(getActivity(), "翻译后的内容为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // Saves both texts untrimmed with the current left and right language
                        // names and codes, keyed by the stored "userPhone" value.
                        dbCollectHelper.insert(email, content, resultText, ZZApplication.leftLanguageType, ZZApplication.leftBDLanguageType, ZZApplication.rightLanguageType, ZZApplication.rightBDLanguageType);
                        Toast.makeText(getActivity(), "添加到收藏夹成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case R.id.ll_select_dst:{
                Intent intent = new Intent(getActivity(), SelectLanguageActivity.class);
                // Type "1" with request code 1 picks the destination; type "0" with code 0, below,
                // picks the source. onActivityResult relies on the request code to decide which
                // label to update.
                intent.putExtra("type", "1");
                intent.putExtra("isAudio", "0");
                startActivityForResult(intent, 1);
            }
            break;
            case R.id.ll_select_src:{
                Intent intent = new Intent(getActivity(), SelectLanguageActivity.class);
                intent.putExtra("type", "0");
                intent.putExtra("isAudio", "0");
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.text_exchange_lang_text_view: {   // change
                // Swaps both the display type and the code of the two sides through a temporary.
                // initLang then redraws the labels and speaker buttons from the swapped fields,
                // and the input and result texts are swapped to match.
                String oldSrcCode = ZZApplication.leftLanguageType;
                String oldSrcBCode = ZZApplication.leftBDLanguageType;
                ZZApplication.leftLanguageType = ZZApplication.rightLanguageType;
                ZZApplication.leftBDLanguageType = ZZApplication.rightBDLanguageType;
                ZZApplication.rightLanguageType = oldSrcCode;
                ZZApplication.rightBDLanguageType = oldSrcBCode;
                initLang();
                strFrom = ZZApplication.leftBDLanguageType;
                strTo = ZZApplication.rightBDLanguageType;
                changeInputAndResult();
            }
            break;
            case R.id.tv_common: {   // collection
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(email)) {
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CollectActivity.class);
                    startActivity(intent);
                }

            }
            break;
            case R.id.tv_speek_src: {   // 发音
                String content = et_src.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getActivity(), "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (PreventDoubleClickUtil.noDoubleClick()) {
                        String ttsUrl = "https://fanyi.baidu.com/gettts?spd=3&source=web&lan="+CommonUtil.getBaiduVoice(ZZApplication.leftBDLanguageType)+"&text="+ EncodeUtils.urlEncode(content,"utf-8");
                        Log.e("xxx", "txt1===>"+ttsUrl);
                        playMusic(ttsUrl); //文字转语音
                    }
                }

            }
            break;
            case R.id.ic_copy: {   // copy
                String tip = "没有可复制的内容";
                String resultText = tv_show_result.getText().toString().trim();

                if (TextUtils.isEmpty(resultText)) {
                    Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
                } else {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("Label", resultText));
                    Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.ic_share: {   // share
                // The shared text is the trimmed input, a dashed separator line, the trimmed
                // result, a blank line, then ZZApplication.shareUrl followed by an app store page
                // address ending in this app's package name.
                String shareText = et_src.getText().toString().trim()+"\n"
                        + "----------------------------------\n"
                        + tv_show_result.getText().toString().trim()+"\n\n"
                        + ZZApplication.shareUrl
                        + "https://sj.qq.com/myapp/detail.htm?apkName="
                        + getActivity().getPackageName();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "分享到"));   //自定义分享对话框标题
            }
            break;
            case R.id.tv_translate: {   // 翻译
                // Stored trimmed because doInBackground sends strSrc, so text that is only
                // whitespace counts as empty and triggers the prompt.
                strSrc = et_src.getText().toString().trim();
                if (TextUtils.isEmpty(strSrc)) {
                    Toast.makeText(getActivity(), "请输入需要翻译的内容", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(email)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        // When ads are on, every logged-in translate tap raises a per-user
                        // counter. The first three taps translate freely, and later taps need the
                        // VIP state.
                        if (ZZApplication.isShowAd) {
                            // Creating the row first ensures getTextCount has a stored value to
                            // parse for a new user.
                            if (!dbCountHelper.isExists(email)) {
                                dbCountHelper.insert(email);
                            }

                            String countTxt = dbCountHelper.getTextCount(email);
                            int count = Integer.parseInt(countTxt);
                            // The counter is raised and saved before the limit check, so taps
                            // refused for lacking VIP still count. For example, a stored "3"
                            // becomes "4", and since 4 > 3 the VIP state decides.
                            String newCount = String.valueOf(count + 1);
                            dbCountHelper.updateTextCount(email, newCount);

                            int newCount2 = Integer.parseInt(newCount);
                            if (newCount2 > 3) {
                                String vipState = sps.getPreferenceValue("vipState", "").trim();
                                // Only a VIP state of exactly "1", after trimming, unlocks
                                // translation here. isVip, by contrast, treats any non-empty value
                                // other than "0" as VIP.
                                if ("1".equals(vipState)) {
                                    strFrom = ZZApplication.leftBDLanguageType;
                                    strTo = ZZApplication.rightBDLanguageType;
                                    request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                                } else {    // open vip dialog
                                    showNormalDialog2("开通VIP会员，解锁功能");
                                }
                            } else {
                                strFrom = ZZApplication.leftBDLanguageType;
                                strTo = ZZApplication.rightBDLanguageType;
                                request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                            }
                        } else {
                            strFrom = ZZApplication.leftBDLanguageType;
                            strTo = ZZApplication.rightBDLanguageType;
                            request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                        }
                    }
                }

            }
            break;

            default:
                break;
        }

    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; one of the two buttons must be
     * chosen. The positive button opens VIP payment. The negative listener does nothing, and the
     * dialog closes on the button press.
     */
    private void showNormalDialog2(String strMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage(strMsg);
        builder.setCancelable(false);
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), VipPayActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent leaves the labels, the result and the speaker buttons unchanged.
        if (data == null) return;
        try {
            data.getStringExtra("code");
            String name = data.getStringExtra("name");
            String enName = data.getStringExtra("englishName");
            switch (requestCode) {
                case 0:{    // select source language
                    if ("0".equals(ZZApplication.languageType)) {  // zhongwen
                        tv_src.setText(name);
                    } else {
                        tv_src.setText(enName);
                    }
                }
                break;
                case 1:{    // select destination language
                    if ("0".equals(ZZApplication.languageType)) {  // zhongwen
                        tv_dst.setText(name);
                    } else {
                        tv_dst.setText(enName);
                    }
                    // Only a change of destination clears the old result; changing the source
                    // keeps it.
                    cleaResult();
                }
                break;

            }
            // Visibility follows the ZZApplication language fields, not the name extras just read,
            // so it reflects whatever those fields hold at this point.
            doSpeekButtonShowHide();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * An empty or missing state counts as "0". Any other value, such as "2", makes this return
     * true.
     */
    public boolean isVip() {
        String vipState = sps.getPreferenceValue("vipState", "");
        vipState = TextUtils.isEmpty(vipState) ? "0" : vipState;
        return !"0".equals(vipState);
    }

    // http request
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Only REQUEST_CODE_TRANS_TXT produces a result. Any other request code returns null,
        // which onSuccess ignores after dismissing the progress dialog.
        Object obj = null;
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_TRANS_TXT://翻译
                obj = action.translateText(strSrc, strFrom, strTo);
                break;
            default:
                break;
        }
        return obj;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The progress dialog is dismissed before anything else, so it closes even when the result
        // is null.
        DialogMaker.dismissProgressDialog();
        if (result == null) {
            return;
        }
        String content = (String) result;
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_TRANS_TXT:
                try {
                    // Expects a JSON body with an int "code". With 200, "data" is read as text and
                    // parsed again. For example,
                    // {"code":200,"data":"{\"trans_result\":[{\"src\":\"hi\",\"dst\":\"hola\"}]}"}
                    // shows "hola".
                    JSONObject object = new JSONObject(content);
                    int code = object.getInt("code");
                    if (code == 200) {
                        String data = object.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        // The error and result keys are checked independently, so a payload
                        // carrying both shows the error toast and still displays the translation.
                        if (dataObj.has("error_code")) {
                            String error_msg = dataObj.getString("error_msg");
                            Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT).show();
                        }
                        if (dataObj.has("trans_result")) {
                            JSONArray jsonArray = dataObj.getJSONArray("trans_result");
                            // Only the first trans_result entry is shown, and an empty array
                            // throws into the catch below. A parse failure clears the old result,
                            // which belongs to the earlier input.
                            JSONObject tranObj = jsonArray.getJSONObject(0);
                            tranObj.getString("src");
                            String dst = tranObj.getString("dst");
                            tv_show_result.setText(dst);
                            tv_show_result.setMovementMethod(ScrollingMovementMethod.getInstance());
                        }
                    } else {
                        // Any code other than 200 shows the body's "message" text and leaves the
                        // earlier result on screen.
                        String msg = object.getString("message");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    tv_show_result.setText("");
                }
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A failed request only closes the progress dialog; the input and any earlier result stay
        // as they were.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Makes a new OkHttpClient for each download and enqueues the call, so this returns at once.
     * The callbacks run on a background thread, so the finished file path reaches the UI only
     * through the handler. The elapsed time is logged from start.
     */
    private void downloadFile() {
        String url = mp3Url;
        long start = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + start);
        ///创建一个Request
        final Request request = new Request.Builder()
                .url(url)
                .build();
        //new call
        Call call = new OkHttpClient().newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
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
                    // Writes the same fixed temp file that playMusic uses, so each download
                    // replaces the previous clip.
                    String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
                    File mp3File = new File(path, "baidu_fanyi_tmp_file.mp3");
                    sink = Okio.buffer(Okio.sink(mp3File));
                    // Streams the whole response body into the file before the path is posted, so
                    // the dialog opens only after the file is complete.
                    sink.writeAll(response.body().source());
                    sink.close();
                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - start));
                    Message msg = Message.obtain();
                    msg.obj = mp3File.getAbsolutePath();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                } finally {
                    // The response is closed on every path, success or failure, which releases its
                    // connection.
                    response.close();
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
    }


    /**
     * Asks for RECORD_AUDIO with request code 1001, showing an explanation alert and setting
     * auto-open of app details. Only a grant continues on to dictation.
     */
    public void doRequestPermission() {	//开始提交请求权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(getActivity())
                    .mRequestCode(1001)
                    .mPerms(Manifest.permission.RECORD_AUDIO)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.语音听写功能,需要使用录音权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        //允许
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            // Granting leads to the same dictation start that devices below API 23
                            // reach directly.
                            doPassPermission();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                            // Refusal only calls the base class, so dictation does not start.
                            super.onPermissionsDismiss(requestCode, permissions);
                        }
                    })
                    .requestPermission();
        } else {
            doPassPermission();
        }


    }


    /**
     * 通过申请权限
     */
    public void doPassPermission() {
        // Maps the current left language type to the dictation code set in SpeechUtil.language,
        // grouping regional variants into one code. For example, "en-GB" becomes "en_us", "pt-BR"
        // becomes "pt_PT" and "de-AT" becomes "de_DE". Only the left side is used, so dictation
        // always fills the source input.
        SpeechUtil.init(getActivity());

        if ((ZZApplication.leftLanguageType).equals("ja-JP")) {
            SpeechUtil.language = "ja_jp";
        } else if ((ZZApplication.leftLanguageType).equals("ko-KR")) {
            SpeechUtil.language = "ko_kr";
        } else if ((ZZApplication.leftLanguageType).equals("en-US")
                || (ZZApplication.leftLanguageType).equals("en-AE")
                || (ZZApplication.leftLanguageType).equals("en-AU")
                || (ZZApplication.leftLanguageType).equals("en-CA")
                || (ZZApplication.leftLanguageType).equals("en-GB")
                || (ZZApplication.leftLanguageType).equals("en-ID")
                || (ZZApplication.leftLanguageType).equals("en-IE")
                || (ZZApplication.leftLanguageType).equals("en-IN")
                || (ZZApplication.leftLanguageType).equals("en-NZ")
                || (ZZApplication.leftLanguageType).equals("en-PH")
                || (ZZApplication.leftLanguageType).equals("en-SA")
                || (ZZApplication.leftLanguageType).equals("en-SG")
                || (ZZApplication.leftLanguageType).equals("en-ZA")
        ) {
            SpeechUtil.language = "en_us";

        } else if ((ZZApplication.leftLanguageType).equals("ru-RU")) {
            SpeechUtil.language = "ru_ru";
        } else if ((ZZApplication.leftLanguageType).equals("th-TH")) {
            SpeechUtil.language = "th_TH";
        } else if ((ZZApplication.leftLanguageType).equals("ar-SA")) {
            SpeechUtil.language = "ar_il";

        } else if ((ZZApplication.leftLanguageType).equals("de-DE")
                || (ZZApplication.leftLanguageType).equals("de-CH")
                || (ZZApplication.leftLanguageType).equals("de-AT")
        ) {
            SpeechUtil.language = "de_DE";

        } else if ((ZZApplication.leftLanguageType).equals("pt-PT")
        || (ZZApplication.leftLanguageType).equals("pt-BR")

        ) {
            SpeechUtil.language = "pt_PT";

        } else if ((ZZApplication.leftLanguageType).equals("fr-FR")
        || (ZZApplication.leftLanguageType).equals("fr-BE")
        || (ZZApplication.leftLanguageType).equals("fr-CA")
        || (ZZApplication.leftLanguageType).equals("fr-CH")
        ) {
            SpeechUtil.language = "fr_fr";

        } else if ((ZZApplication.leftLanguageType).equals("es-ES")
        || (ZZApplication.leftLanguageType).equals("es-CL")
        || (ZZApplication.leftLanguageType).equals("es-CO")
        || (ZZApplication.leftLanguageType).equals("es-MX")
        || (ZZApplication.leftLanguageType).equals("es-US")
        ) {
            SpeechUtil.language = "es_es";

        } else if ((ZZApplication.leftLanguageType).equals("yue-CN")) {
            SpeechUtil.language = "yue-CN";
        } else {
            // Any type not matched above, including all Chinese variants other than "yue-CN",
            // falls back to "zh_cn".
            SpeechUtil.language = "zh_cn";
        }
        // An empty result is ignored and the screen stays as it was. Otherwise the old input and
        // result are cleared, and the dictated text becomes the new input, still untranslated.
        SpeechUtil.startDictation(result -> {
            if (result.isEmpty())
                return;

            clearInputAndResult();
            et_src.setText(result);
        });
    }
}
