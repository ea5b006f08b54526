/*
 * Runs a speech-to-text-and-translate screen. A tap on the record button checks login and a local
 * usage count, requests temporary credentials, builds an AAIClient from them and asks the server
 * whether a realtime take may start; only after that does microphone recognition begin. Interim
 * and final recognition results arrive on SDK threads, are posted to the UI thread, merged by
 * voice id and slice number in resMap and shown in et_recog_result. The finish button stops the
 * take, appends the recognised text to et_src and sends it for translation, then a second later
 * reports the take's duration; the translation response fills tv_show_result. Language choices
 * live in ZZApplication's static fields and are mirrored into tv_src, tv_dst and the engine code
 * asr, while isRecording is written only by the SDK's state listener.
 */
package com.quasarix.realtimetranslation.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import androidx.core.content.FileProvider;

import com.blankj.utilcode.utils.EncodeUtils;
import com.tencent.aai.AAIClient;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.log.AAILogger;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.CollectActivity;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.SelectAudioLanguageActivity;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.tts.TTSDemoActivity;
import com.quasarix.realtimetranslation.tts.TTSUtil;
import com.quasarix.realtimetranslation.util.AES;
import com.quasarix.realtimetranslation.util.CommonUtil;
import com.quasarix.realtimetranslation.util.FileUtils;
import com.quasarix.realtimetranslation.util.PreventDoubleClickUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.entity.LanguageEntity;
import com.quasarix.realtimetranslation.util.local.DBCollectHelper;
import com.quasarix.realtimetranslation.util.local.DBCountHelper;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.widgets.Chronometer;
import com.quasarix.realtimetranslation.widgets.DialogMaker;
import com.quasarix.realtimetranslation.widgets.VoicePlayerDialog;
import com.quasarix.realtimetranslation.widgets.WaveView;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

/**
 * 语音识别 + 翻译
 **/
public class AudioFragment extends BaseAsyncLazyFragment implements
        View.OnClickListener {
    /*
     *腾讯云语音识别appId
     */
    public static final String APP_ID = "0000000000";
    /*
     * 腾讯云语音识别项目id
     */
    public static final int projectId = 0;
    /**
     * Null until the first credential response; initRealtimeTencentSDK releases any previous
     * instance and builds a new one from the temporary credentials each time they arrive, and
     * onDestroy releases the last one.
     */
    AAIClient aaiClient;
    /**
     * Stores a source/result pair as a favourite under the user's phone when the collect icon is
     * tapped.
     */
    private DBCollectHelper dbCollectHelper;
    /**
     * Holds per-phone usage counters, one for text translations and one for recording attempts,
     * which gate free use when ads are shown.
     */
    private DBCountHelper dbCountHelper;
    /**
     * Preference store read on each click for the login token, phone and VIP state, and once in
     * initView for the category.
     */
    private SharedPreferencesSettings sps;
    /**
     * Shows the source language label; initLang and the picker result in onActivityResult write
     * it.
     */
    private TextView tv_src;
    /**
     * Shows the target language label, written by the same two paths as tv_src.
     */
    private TextView tv_dst;

    /**
     * Decides whether the target-language speak button is shown and is released in onDestroy.
     */
    private TTSUtil ttsUtil;
    private ImageView ic_collect;
    private ImageView ic_copy;
    private ImageView ic_share;
    private ImageView ic_fanyi_result_delete;
    /**
     * Tapping it swaps the left and right audio languages in ZZApplication and relabels the
     * screen.
     */
    private TextView text_exchange_lang_text_view;
    private TextView tv_current_language;
    /**
     * Holds the translated text; it is filled from the translation response and read by copy,
     * share, collect and read-aloud.
     */
    private TextView tv_show_result;
    // 需要服务器语音播放的文本内容
    private TextView et_src;
    /**
     * Visible only while ttsUtil reports support for the current right language;
     * doSpeekButtonShowHide switches it.
     */
    private ImageView tv_speek_dst;

    /**
     * Opens the language picker with request code 0, which onActivityResult treats as the source
     * side.
     */
    private LinearLayout ll_select_src;
    private LinearLayout ll_select_dst;

    /**
     * This panel and ll_not_recording are toggled as a pair by changeUIShowByRecordStatus, so
     * exactly one of them is visible after each call.
     */
    private View ll_recording;
    private View ll_not_recording;
    /**
     * Starts the login check, permission request, usage gate and credential chain that ends in
     * recording.
     */
    private ImageView iv_start_audio;
    private TextView tv_cancel_record;
    private ImageView dialog_bottomsheet_manger;
    /**
     * Receives one sample out of every 60 from the recording data callback to draw the waveform.
     */
    private WaveView wave_view;
    /**
     * Its base is set relative to SystemClock.elapsedRealtime, so it counts up from zero at the
     * start of each take.
     */
    private Chronometer chronometer_record_time;
    /**
     * Shows the live recognition text, rebuilt in full from resMap on every result; its trimmed
     * content is appended to et_src when the take is finished.
     */
    private EditText et_recog_result;
    private final int mRequestCode = 9;
    /**
     * initView takes it from the fragment arguments and then passes it as the fallback value when
     * reading the stored "category" preference.
     */
    private String categoryStr = "";
    //源语言参数
    private String strSrc = "";
    //源语言Code
    private String strFrom = "";
    //目标语言Code
    private String strTo = "";
    //朗读音频地址
    private String mp3Url = "";

    /**
     * Both times are SystemClock.elapsedRealtime milliseconds; their difference is sent as the
     * audio duration, e.g. start 10000 and end 13500 give "3500".
     */
    long asrRealtimeStartTime = 0;
    long asrRealtimeEndTime = 0;
    /**
     * Engine model code handed to setEngineModelType; it starts as "16k_zh" and is replaced by the
     * left language's code in initLang and by the picker's "asr" extra, while an empty code leaves
     * it unchanged.
     */
    private String asr = "16k_zh";
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj is cast before the switch, so every message sent here must carry a String path
            // or null.
            String filePath = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    // mp3Url is read when the message is handled, not when it is sent, so
                    // playMusic stores it before posting.
                    new VoicePlayerDialog(getActivity(), filePath, mp3Url).showDialog();
                    break;
            }
        }
    };

    /**
     * Written true and false by the state listener's onStartRecord and onStopRecord; the finish
     * button and doStartOrStopRecordAndRecognize read it to choose between stopping and starting.
     */
    private boolean isRecording = false;
    // 实时识别
    private FileOutputStream outputStream;// pcm文件输出文件流
    /**
     * Passed to the recognition configuration's isCompress setting; it is false here, so audio is
     * sent uncompressed.
     */
    private boolean isCompress = false;//是否在识别前压缩音频
    /*
     *request for android 6.0
     */
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * 是否开启保存音频录音
     */
    boolean isSaveAudioRecordFiles = false;
    /**
     * 停止录音时记录下一段录音已经经历的时间，再次开启录音时定时器基于该时间继续计时
     */
    public long escapeTime = 0L;

    private ArrayList<byte[]> write_data = new ArrayList<byte[]>();

    // 用于存储一句话录音得到的音频文件
    public ArrayList<String> pcmFilePathList = new ArrayList<String>();

    /**
     * 所有结果的合并map，以下是map的使用说明：
     * map的key：VoiceId+"_"+seq，由于不同的VoiceId之间的结果是需要拼接展示的，在整条语音流中，如果同一个分片有多轮识别结果返回，后一轮结果要覆盖前一轮结果的展示
     * map的value：识别结果
     */
    public LinkedHashMap<String, String> resMap = new LinkedHashMap<String, String>();

    private String filePathTmp = "";
    private String fileNameTmp = "";

    /**
     * Called with true right after recording is started on a successful server check, and with
     * false on finish and on cancel.
     */
    public void changeUIShowByRecordStatus(boolean isStartRecord) {
        if (isStartRecord) {
            ll_recording.setVisibility(View.VISIBLE);
            ll_not_recording.setVisibility(View.GONE);
        } else {
            ll_recording.setVisibility(View.GONE);
            ll_not_recording.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // The two releases sit in separate try blocks so that an exception from the speech helper
        // does not skip releasing the recognition client.
        super.onDestroy();

        try {
            ttsUtil.onRelaseSpeek();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The client is still null when credentials never arrived, so release is skipped.
            if (aaiClient != null) {
                aaiClient.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds language entries from the CommonUtil parallel arrays, all indexed by the same i, so
     * each of the other arrays must be at least as long as transferZHLanguages. It picks the
     * entries whose English name equals the stored left and right audio languages, takes the left
     * one's ASR code for asr and labels both sides.
     */
    private void initLang() {
        List<LanguageEntity> languageList = new ArrayList<>();
        LanguageEntity bean;
        LanguageEntity entityLeft = null;
        LanguageEntity entityRight = null;
        // The loop runs from the last index down, so if two entries share an English name, the one
        // with the lower index is assigned last and wins.
        for (int i = CommonUtil.transferZHLanguages.length - 1; i >= 0; i--) {
            bean = new LanguageEntity();
            bean.setName(CommonUtil.transferZHLanguages[i]);
            bean.setEnglishName(CommonUtil.transferLanguages[i]);
            bean.setCode(CommonUtil.transferBDLanguages[i]);
            bean.setSelected(false);
            bean.setAudioTencentASR(CommonUtil.asrLanguages[i]);
            languageList.add(bean);
            if (bean.getEnglishName().equals(ZZApplication.rightLanguageTypeAudio)) {
                entityRight = bean;
            }
            if (bean.getEnglishName().equals(ZZApplication.leftLanguageTypeAudio)) {
                entityLeft = bean;
                String asrTmp = bean.getAudioTencentASR();
                // An empty ASR code for the left language keeps the previous asr instead of
                // clearing it.
                if (!TextUtils.isEmpty(asrTmp)) {
                    asr = asrTmp;
                }
            }
        }
        // A languageType of "0" shows the localized name field; any other value shows the English
        // name.
        if ("0".equals(ZZApplication.languageType)) {
            tv_src.setText(entityLeft.getName());
            tv_dst.setText(entityRight.getName());
        } else {
            tv_src.setText(entityLeft.getEnglishName());
            tv_dst.setText(entityRight.getEnglishName());
        }
        // The speak button depends on the right language, which may have just changed, so it is
        // refreshed after labelling.
        doSpeekButtonShowHide();
    }

    /**
     * Asks ttsUtil about the right-hand language only, because only the result text uses this
     * button.
     */
    public void doSpeekButtonShowHide() {
        boolean isSupport = ttsUtil.isSupportVoiceBaiduByLanguage(ZZApplication.rightLanguageTypeAudio);
        if (isSupport) {
            tv_speek_dst.setVisibility(View.VISIBLE);
        } else {
            tv_speek_dst.setVisibility(View.GONE);
        }
    }

    /**
     * The category goes into the arguments Bundle, where initView reads it back.
     */
    public static AudioFragment newInstance(String category) {
        AudioFragment fragment = new AudioFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
    }

    /**
     * For switchContentMode "5" through "8" it removes any previous temp file and posts that path
     * with the URL straight to the player dialog, with no download. For any other mode it
     * downloads the URL into the same file first. Every branch stores mp3Url before the handler or
     * downloadFile reads it.
     */
    private void playMusic(String mp3Url) {
        if ("5".equals(ZZApplication.switchContentMode)) {
            this.mp3Url = mp3Url;
            String dirPath = getActivity().getExternalFilesDir(null)
                    .getAbsolutePath()
                    + "/";
            File file = new File(dirPath, "baidu_fanyi_tmp_file.mp3");
            if (file.exists()) {
                // The file is deleted so the dialog does not find audio left from an earlier
                // request at this path.
                file.delete();
                file = new File(dirPath, "baidu_fanyi_tmp_file.mp3");
            }
            // Message.obtain takes a message from the system pool instead of allocating one, and
            // what 1 is the only code the handler acts on.
            Message msg = Message.obtain();
            msg.obj = file.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else if ("6".equals(ZZApplication.switchContentMode)) {
            this.mp3Url = mp3Url;
            String dirPath = getActivity().getExternalFilesDir(null)
                    .getAbsolutePath()
                    + "/";
            File file = new File(dirPath, "baidu_fanyi_tmp_file.mp3");
            if (file.exists()) {
                file.delete();
                file = new File(dirPath, "baidu_fanyi_tmp_file.mp3");
            }
            Message msg = Message.obtain();
            msg.obj = file.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else if ("7".equals(ZZApplication.switchContentMode)) {
            this.mp3Url = mp3Url;
            String dirPath = getActivity().getExternalFilesDir(null)
                    .getAbsolutePath()
                    + "/";
            File file = new File(dirPath, "baidu_fanyi_tmp_file.mp3");
            if (file.exists()) {
                file.delete();
                file = new File(dirPath, "baidu_fanyi_tmp_file.mp3");
            }
            Message msg = Message.obtain();
            msg.obj = file.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else if ("8".equals(ZZApplication.switchContentMode)) {
            this.mp3Url = mp3Url;
            String dirPath = getActivity().getExternalFilesDir(null)
                    .getAbsolutePath()
                    + "/";
            File file = new File(dirPath, "baidu_fanyi_tmp_file.mp3");
            if (file.exists()) {
                file.delete();
                file = new File(dirPath, "baidu_fanyi_tmp_file.mp3");
            }
            Message msg = Message.obtain();
            msg.obj = file.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            this.mp3Url = mp3Url;
            // downloadFile takes its URL from the mp3Url field, so the assignment above must come
            // first.
            downloadFile();
        }
    }

    /**
     * Order matters: ttsUtil, tv_src, tv_dst and tv_speek_dst must be looked up before initLang,
     * because initLang writes the labels and doSpeekButtonShowHide uses ttsUtil and the speak
     * button.
     */
    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryStr = bundle.getString("category");
        }
        sps = new SharedPreferencesSettings(getActivity());
        // The argument value only survives if no "category" preference is stored.
        categoryStr = sps.getPreferenceValue("category", categoryStr);
        dbCollectHelper = new DBCollectHelper(getActivity());
        dbCountHelper = new DBCountHelper(getActivity());
        ttsUtil = new TTSUtil(getActivity());
        tv_current_language = findView(R.id.tv_current_language);
        text_exchange_lang_text_view = findView(R.id.text_exchange_lang_text_view);
        text_exchange_lang_text_view.setOnClickListener(this);

        ic_copy = findView(R.id.ic_copy);
        ic_copy.setOnClickListener(this);
        ic_share = findView(R.id.ic_share);
        ic_share.setOnClickListener(this);
        ic_fanyi_result_delete = findView(R.id.ic_fanyi_result_delete);
        ic_fanyi_result_delete.setOnClickListener(this);

        ll_select_src = findView(R.id.ll_select_src);
        ll_select_dst = findView(R.id.ll_select_dst);
        ll_select_src.setOnClickListener(this);
        ll_select_dst.setOnClickListener(this);


        tv_src = findView(R.id.tv_src);
        tv_dst = findView(R.id.tv_dst);

        tv_show_result = findView(R.id.tv_show_result);
        // ScrollingMovementMethod lets the TextView scroll its own content when the text is longer
        // than the view.
        tv_show_result.setMovementMethod(ScrollingMovementMethod.getInstance());
        et_src = findView(R.id.et_src);
        et_src.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_speek_dst = findView(R.id.tv_speek_dst);
        tv_speek_dst.setOnClickListener(this);

        ic_collect = findView(R.id.ic_collect);
        ic_collect.setOnClickListener(this);

        initLang();

        ll_recording = findView(R.id.ll_recording);
        ll_not_recording = findView(R.id.ll_not_recording);
        iv_start_audio = findView(R.id.iv_start_audio);
        iv_start_audio.setOnClickListener(this);
        tv_cancel_record = findView(R.id.tv_cancel_record);
        tv_cancel_record.setOnClickListener(this);
        dialog_bottomsheet_manger = findView(R.id.dialog_bottomsheet_manger);
        dialog_bottomsheet_manger.setOnClickListener(this);
        wave_view = findView(R.id.wave_view);
        chronometer_record_time = findView(R.id.chronometer_record_time);
        et_recog_result = findView(R.id.et_recog_result);
        RelativeLayout rl_finish_button = findView(R.id.rl_finish_button);
        // The finish flow stops any running take, hides the recording panel, appends the
        // recognised text to et_src, translates the whole source text and, one second later,
        // reports the take's duration.
        rl_finish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops only a take still running: the recogniser may have ended it already.
                if (isRecording) {
                    doStartOrStopRecordAndRecognize();
                }
                // The panel is hidden even when the recognised text is empty and nothing is
                // translated.
                changeUIShowByRecordStatus(false);
                String content = et_recog_result.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getActivity(), "文本不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    String sourceText = et_src.getText().toString().trim();
                    // The text is appended with no separator: "你好" already in et_src plus "世界"
                    // gives "你好世界".
                    sourceText += content;
                    et_src.setText(sourceText);
                    // strSrc is read back from the view because doInBackground sends the field,
                    // not the local variable.
                    strSrc = et_src.getText().toString().trim();
                    if (TextUtils.isEmpty(strSrc)) {
                        Toast.makeText(getActivity(), "请输入需要翻译的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // strFrom and strTo take the BD codes of the current languages just before
                        // the request, since doInBackground reads these fields.
                        strFrom = ZZApplication.leftBDLanguageTypeAudio;
                        strTo = ZZApplication.rightBDLanguageTypeAudio;
                        // The progress dialog is not cancelable; onSuccess and onFailure dismiss
                        // it.
                        DialogMaker.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.fanyi_loading), false);
                        request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                        // The duration submit runs on a new main-thread Handler after 1000 ms;
                        // doInBackground computes the duration from asrRealtimeEndTime minus
                        // asrRealtimeStartTime.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                request(SealHttpAction.REQUEST_CODE_asrRealtimeResultSubmit);
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_text_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status bar colour is set again here, on unhide and on resume, so it is restored
        // whenever the screen comes back.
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBar();
    }

    /**
     * Calls getActivity() twice, so it must only run while the fragment is attached.
     */
    private void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.de_title_bg));
    }

    /**
     * Clears the source and the translation only; the live recognition text and resMap keep their
     * content.
     */
    public void clearInputAndResult() {
        et_src.setText("");
        tv_show_result.setText("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Login state is read on every click; an empty token or an empty phone counts as logged out on
     * the collect, record, translate and favourites paths.
     */
    @Override
    public void onClick(View v) {
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String phone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            // Both close controls cancel the take on a background thread, reset the timer offset,
            // drop all merged results and the live text, and hide the recording panel, without
            // translating or reporting the duration.
            case R.id.dialog_bottomsheet_manger:
            case R.id.tv_cancel_record:
                cancelRecognize();
                escapeTime = 0L;
                resMap.clear();
                et_recog_result.setText("");
                changeUIShowByRecordStatus(false);
                break;
            case R.id.ll_clear:
                clearInputAndResult();
                break;
            // A favourite needs both texts non-empty; it is stored under the phone with the
            // English names and BD codes of both languages.
            case R.id.ic_collect:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {

                    String contentsrc = et_src.getText().toString();
                    String contentdst = tv_show_result.getText().toString();
                    if (TextUtils.isEmpty(contentsrc)) {
                        Toast.makeText(getActivity(), "翻译前的内容为空", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(contentdst)) {
                        Toast.makeText(getActivity(), "翻译后的内容为空", Toast.LENGTH_SHORT).show();
                    } else {
                        dbCollectHelper.insert(phone, contentsrc, contentdst, ZZApplication.leftLanguageTypeAudio, ZZApplication.leftBDLanguageTypeAudio, ZZApplication.rightLanguageTypeAudio, ZZApplication.rightBDLanguageTypeAudio);
                        Toast.makeText(getActivity(), "添加到收藏夹成功", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The copied text is the source, a dashed line, then the result, each trimmed.
            case R.id.ic_copy:
                String copyText = et_src.getText().toString().trim();
                copyText += "\n" + "----------------------------------" + "\n";
                copyText += tv_show_result.getText().toString().trim() + "\n";
                // The empty check joins both trimmed texts, so copying goes ahead when either one
                // has content; source "hi" with an empty result copies "hi", the dashed line and
                // an empty last line.
                if (TextUtils.isEmpty(et_src.getText().toString().trim() + tv_show_result.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "没有可复制的内容", Toast.LENGTH_SHORT).show();
                } else {
                    // 得到剪贴板管理器
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("Label", copyText));
                    Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ic_fanyi_result_delete:
                tv_show_result.setText("");
                break;
            // The same source, dashed line and result layout as copy is written to a text file and
            // shared.
            case R.id.ic_share:
                String shareText = et_src.getText().toString().trim();
                shareText += "\n" + "----------------------------------" + "\n";
                shareText += tv_show_result.getText().toString().trim() + "\n";
                doShare(shareText);
                break;
            // Below Android 6.0 permissions are granted at install, so the flow goes straight to
            // doPassPermission; from 6.0 up RECORD_AUDIO is requested at runtime first.
            case R.id.iv_start_audio:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        doPassPermission();
                        return;
                    } else {
                        doRequestPermission();
                    }
                }
                break;
            // When isShowAd is set, the per-phone text counter is incremented before the decision,
            // so the first three translations go through for everyone and from the fourth on only
            // vipState "1" translates. A stored count of "3" becomes 4, which is over 3 and leads
            // to the VIP check.
            case R.id.tv_translate:
                strSrc = et_src.getText().toString().trim();
                if (TextUtils.isEmpty(strSrc)) {
                    Toast.makeText(getActivity(), "请输入需要翻译的内容", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    } else {
                        if (ZZApplication.isShowAd) {
                            if (!dbCountHelper.isExists(phone)) {
                                dbCountHelper.insert(phone);
                            }
                            String countStr = dbCountHelper.getTextCount(phone);
                            // Integer.parseInt throws NumberFormatException if the stored count is
                            // not a decimal integer, and nothing in this handler catches it.
                            int count = Integer.parseInt(countStr);
                            count = count + 1;
                            String countNew = String.valueOf(count);
                            // The new count is saved even when the VIP dialog then blocks the
                            // translation.
                            dbCountHelper.updateTextCount(phone, countNew);
                            if (count > 3) {
                                String state = sps.getPreferenceValue("vipState", "").trim();
                                if ("1".equals(state)) {
                                    strFrom = ZZApplication.leftBDLanguageTypeAudio;
                                    strTo = ZZApplication.rightBDLanguageTypeAudio;
                                    request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                                } else {
                                    showNormalDialog2("开通VIP会员，解锁功能");
                                }
                            } else {
                                strFrom = ZZApplication.leftBDLanguageTypeAudio;
                                strTo = ZZApplication.rightBDLanguageTypeAudio;
                                request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                            }
                        } else {
                            strFrom = ZZApplication.leftBDLanguageTypeAudio;
                            strTo = ZZApplication.rightBDLanguageTypeAudio;
                            request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                        }
                    }
                }
                break;
            case R.id.tv_open_vip:
                getActivity().startActivity(new Intent(getActivity(), TTSDemoActivity.class));
                break;
            // A double-click guard drops repeated taps, and the request URL carries the left
            // language's voice code and the source text.
            case R.id.tv_speek_src:
                String content = et_src.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getActivity(), "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (!PreventDoubleClickUtil.noDoubleClick()) {
                        return;
                    }
                    // The text is URL-encoded as UTF-8 so that spaces, punctuation and CJK
                    // characters survive as a query parameter.
                    String url = "https://fanyi.baidu.com/gettts?spd=3&source=web" + "&lan=" + CommonUtil.getBaiduVoice(ZZApplication.leftBDLanguageTypeAudio) + "&text=" + EncodeUtils.urlEncode(content, "utf-8");
                    Log.e("xxx", "txt1===>" + url);
                    playMusic(url);
                }
                break;
            // Same as the source path but with the right language's voice code and the translated
            // text.
            case R.id.tv_speek_dst:
                String contentdst = tv_show_result.getText().toString();
                if (TextUtils.isEmpty(contentdst)) {
                    Toast.makeText(getActivity(), "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (!PreventDoubleClickUtil.noDoubleClick()) {
                        return;
                    }

                    String url2 = "https://fanyi.baidu.com/gettts?lan=" + CommonUtil.getBaiduVoice(ZZApplication.rightBDLanguageTypeAudio) + "&spd=3&source=web&text=" + EncodeUtils.urlEncode(contentdst, "utf-8");
                    Log.e("xxx", "txt2===>" + url2);
                    playMusic(url2);
                }
                break;
            // Both language rows open the same picker; "type" tells it which side, and request
            // codes 0 and 1 let onActivityResult tell the results apart.
            case R.id.ll_select_src:
                Intent selectSrcIntent = new Intent(getActivity(), SelectAudioLanguageActivity.class);
                selectSrcIntent.putExtra("type", "0");
                selectSrcIntent.putExtra("isAudio", "1");
                startActivityForResult(selectSrcIntent, 0);
                break;
            case R.id.ll_select_dst:
                Intent selectDstIntent = new Intent(getActivity(), SelectAudioLanguageActivity.class);
                selectDstIntent.putExtra("type", "1");
                selectDstIntent.putExtra("isAudio", "1");
                startActivityForResult(selectDstIntent, 1);
                break;
            // The English names and BD codes of both sides are swapped through temporaries, then
            // initLang relabels the screen and resets asr from the new left language. The existing
            // translation is not redone.
            case R.id.text_exchange_lang_text_view:
                String leftLanguageTypeAudiotmp = ZZApplication.leftLanguageTypeAudio;
                String leftBDLanguageTypeAudiotmp = ZZApplication.leftBDLanguageTypeAudio;
                ZZApplication.leftLanguageTypeAudio = ZZApplication.rightLanguageTypeAudio;
                ZZApplication.leftBDLanguageTypeAudio = ZZApplication.rightBDLanguageTypeAudio;
                ZZApplication.rightLanguageTypeAudio = leftLanguageTypeAudiotmp;
                ZZApplication.rightBDLanguageTypeAudio = leftBDLanguageTypeAudiotmp;
                initLang();

                strFrom = ZZApplication.leftBDLanguageTypeAudio;
                strTo = ZZApplication.rightBDLanguageTypeAudio;
                break;
            case R.id.tv_common:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), CollectActivity.class));
                }
                break;
        }
    }

    /**
     * Writes the text to a file named from the current milliseconds, e.g. 12345.txt, in the app's
     * external files directory under the platSign subfolder, then shares that file.
     */
    public void doShare(String text) {
        FileUtils fileUtils = new FileUtils();
        String timeStamp = System.currentTimeMillis() + "";
        String txtName = timeStamp + ".txt";
        String path = getActivity().getExternalFilesDir(null)
                .getAbsolutePath()
                + File.separator + ZZApplication.platSign;
        fileUtils.mkdir(path);
        fileUtils.createFile(path, txtName);
        fileUtils.writeFile(path, txtName, text, false);
        String txtPath = path + File.separator + txtName;
        shareFile(txtPath);
    }

    private void shareFile(String filePath) {
        Uri shareUri;
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
        } else {
            shareUri = Uri.fromFile(file);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.setType("text/plain");
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start as its own task.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    // 显示的dialog
    private void showNormalDialog2(String message) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());

        normalDialog.setTitle("提示");
        normalDialog.setMessage(message);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), VipPayActivity.class));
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
     * Null data, as when the picker is left without choosing, returns before anything changes.
     * Code 0 updates asr and the source label; code 1 updates the target label and, for a
     * logged-in user with source text, translates again at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        try {
            String name = data.getStringExtra("name");
            String englishName = data.getStringExtra("englishName");
            String retAsr = data.getStringExtra("asr");
            Log.e("xxx", "onActivityResult.retAsr=" + retAsr);
            Log.e("xxx", "onActivityResult.englishName=" + englishName);
            switch (requestCode) {

                case 0:
                    if (!TextUtils.isEmpty(retAsr)) {
                        asr = retAsr;
                    }
                    if ("0".equals(ZZApplication.languageType)) {
                        tv_src.setText(name);
                    } else {
                        tv_src.setText(englishName);
                    }
                    break;
                case 1:
                    if ("0".equals(ZZApplication.languageType)) {
                        tv_dst.setText(name);
                    } else {
                        tv_dst.setText(englishName);
                    }

                    String tokenid = sps.getPreferenceValue("tokenid", "");
                    String phone = sps.getPreferenceValue("userPhone", "");
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(phone)) {
                        String contentsrc = et_src.getText().toString().trim();
                        if (!TextUtils.isEmpty(contentsrc)) {
                            strSrc = contentsrc;
                            strFrom = ZZApplication.leftBDLanguageTypeAudio;
                            strTo = ZZApplication.rightBDLanguageTypeAudio;
                            request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                        }
                    }
                    break;
            }

            // Runs for both sides, because only the right language decides the button, and its
            // label may just have changed.
            doSpeekButtonShowHide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty state counts as "0", and any value other than "0" counts as VIP, so a state of "2"
     * is VIP here even though the click paths test for "1" only.
     */
    public boolean isVip() {
        String state = sps.getPreferenceValue("vipState", "");
        state = TextUtils.isEmpty(state) ? "0" : state;
        if (!"0".equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps each request code to a network action, reading fields set just before request() was
     * called; any other code returns null, which onSuccess ignores.
     */
    @Override
    public Object doInBackground(int what, String flag) throws HttpException {
        switch (what) {
            case SealHttpAction.REQUEST_CODE_TRANS_TXT:
                return action.translateText(strSrc, strFrom, strTo);
            case SealHttpAction.REQUEST_CODE_STS:
                return action.getTencentFederationToken();
            case SealHttpAction.REQUEST_CODE_checkBeforeAsrRealtime:
                return action.checkBeforeAsrRealtime();
            case SealHttpAction.REQUEST_CODE_asrRealtimeResultSubmit:
                // The duration is sent in milliseconds as a decimal string, e.g. 3500 for a three
                // and a half second take.
                String audioDuration = String.valueOf(asrRealtimeEndTime - asrRealtimeStartTime);
                return action.asrRealtimeResultSubmit(audioDuration);
        }
        return null;
    }

    /**
     * The progress dialog is dismissed first for every request code, including the credential step
     * whose follow-up request runs without it.
     */
    @Override
    public void onSuccess(int what, Object result) {
        DialogMaker.dismissProgressDialog();

        if (result != null) {
            switch (what) {
                // With code 200 the "data" string is parsed again as JSON; an "error_code" key
                // shows "error_msg", and a "trans_result" array supplies the translation.
                case SealHttpAction.REQUEST_CODE_TRANS_TXT:
                    String res = (String) result;
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            String data = jsonObject.getString("data");
                            JSONObject dataObj = new JSONObject(data);
                            if (dataObj.has("error_code")) {
                                String errorMsg = dataObj.getString("error_msg");
                                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                            if (dataObj.has("trans_result")) {
                                // Only the first entry of trans_result is shown; any further
                                // entries are not displayed.
                                JSONObject trans_result = dataObj.getJSONArray("trans_result").getJSONObject(0);
                                String src = trans_result.getString("src");
                                String dst = trans_result.getString("dst");

                                tv_show_result.setText(dst);
                                tv_show_result.setMovementMethod(ScrollingMovementMethod.getInstance());
                            }
                        } else {
                            // Codes 356, 358 and 359 open the VIP dialog with the server message;
                            // any other non-200 code only shows a toast.
                            if ("356".equals("" + code) || "359".equals("" + code) || "358".equals("" + code)) {
                                String message = jsonObject.getString("message");
                                CommonUtil.showVipDialog(getActivity(), message);
                            } else {
                                String message = jsonObject.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // The old result belongs to the earlier input.
                        tv_show_result.setText("");
                    }
                    break;
                // With code 200 the "data" string is decrypted from Base64 with AES using the key
                // given in the call, and its "Credentials" object gives the token and temporary
                // secret id and key.
                case SealHttpAction.REQUEST_CODE_STS:
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        int code1 = jsonObject.getInt("code");
                        if (code1 == 200) {
                            String data = jsonObject.getString("data");
                            try {
                                // If decryption throws, data keeps the undecrypted string, which
                                // the next line then tries to parse as JSON.
                                data = AES.decryptFromBase64(data, "AES_KEY_16_BYTES");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONObject dataObj = new JSONObject(data);
                            if (dataObj.has("Credentials")) {
                                JSONObject credentials = dataObj.getJSONObject("Credentials");
                                String token = credentials.getString("Token");
                                String tmpSecretId = credentials.getString("TmpSecretId");
                                String tmpSecretKey = credentials.getString("TmpSecretKey");
                                // The client is built before the check request is sent, so the
                                // check's success handler can start recording through it.
                                initRealtimeTencentSDK(token, tmpSecretId, tmpSecretKey);
                                request(SealHttpAction.REQUEST_CODE_checkBeforeAsrRealtime);
                            }
                        } else {
                            if ("356".equals("" + code1) || "359".equals("" + code1) || "358".equals("" + code1)) {
                                String message = jsonObject.getString("message");
                                CommonUtil.showVipDialog(getActivity(), message);
                            } else {
                                String message = jsonObject.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                DialogMaker.dismissProgressDialog();
                            }
                        }

                    } catch (Exception e) {
                        DialogMaker.dismissProgressDialog();
                        e.printStackTrace();
                    }
                    break;
                // A 200 from the server check starts the take and shows the recording panel; other
                // codes show the VIP dialog or a toast.
                case SealHttpAction.REQUEST_CODE_checkBeforeAsrRealtime:
                    DialogMaker.dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        int code1 = jsonObject.getInt("code");
                        if (code1 == 200) {
                            // The start branch runs only while isRecording is false; if a take is
                            // still marked as recording, the same call stops it instead.
                            doStartOrStopRecordAndRecognize();
                            changeUIShowByRecordStatus(true);
                        } else {
                            if ("356".equals("" + code1) || "359".equals("" + code1) || "358".equals("" + code1)) {
                                String message = jsonObject.getString("message");
                                CommonUtil.showVipDialog(getActivity(), message);
                            } else {
                                String message = jsonObject.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A successful duration submit changes nothing on screen; only the VIP codes on a
                // non-200 reply produce a dialog.
                case SealHttpAction.REQUEST_CODE_asrRealtimeResultSubmit:
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        int code1 = jsonObject.getInt("code");
                        if (code1 != 200) {
                            if ("356".equals("" + code1) || "359".equals("" + code1) || "358".equals("" + code1)) {
                                String message = jsonObject.getString("message");
                                CommonUtil.showVipDialog(getActivity(), message);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Failures only dismiss the progress dialog, with no message to the user.
     */
    @Override
    public void onFailure(int what, int statusCode, Object obj) {
        DialogMaker.dismissProgressDialog();
    }

    //下载音频文件
    private void downloadFile() {
        // Fetches mp3Url with a new OkHttpClient through enqueue, whose callbacks run on OkHttp's
        // background threads; the Handler message is what brings the result back to the handler's
        // thread.
        final long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);
        final Request request = new Request.Builder()
                .url(mp3Url)
                .build();
        final Call call = new OkHttpClient().newCall(request);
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
                    // getActivity() returns null once the fragment is detached; the resulting
                    // exception is caught below and the download counts as failed.
                    String dirPath = getActivity().getExternalFilesDir(null)
                            .getAbsolutePath()
                            + "/";
                    File file = new File(dirPath, "baidu_fanyi_tmp_file.mp3");
                    // Okio.sink on a File creates or truncates the file, and writeAll copies the
                    // whole body stream into it.
                    sink = Okio.buffer(Okio.sink(file));
                    sink.writeAll(response.body().source());
                    sink.close();

                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));

                    // The message is sent only after the sink is closed, so the dialog gets a
                    // completely written file.
                    Message msg = Message.obtain();
                    msg.obj = file.getAbsolutePath();
                    msg.what = 1;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                } finally {
                    // Closing the response on every path releases its connection back to the
                    // client.
                    response.close();
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });
    }

    /**
     * Requests RECORD_AUDIO with request code 1001 and an explanation dialog; granting it
     * continues to doPassPermission, and a denial stops the flow silently.
     */
    public void doRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(getActivity())
                    .mRequestCode(1001)
                    .mPerms(android.Manifest.permission.RECORD_AUDIO)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(
                            new PermissionAlertInfo(
                                    "权限使用说明",
                                    "1.语音翻译功能进行实时语音识别,需要使用录音权限;\n2.拒绝或关闭权限,可能会影响功能的正常使用"))
                    .mResult(
                            new EasyPermissionResult() {
                                /**
                                 * 成功获得权限
                                 */
                                @Override
                                public void onPermissionsAccess(int requestCode) {
                                    super.onPermissionsAccess(requestCode);
                                    doPassPermission();
                                }

                                @Override
                                public void onPermissionsDismiss(
                                        int requestCode, List<String> permission) {
                                    super.onPermissionsDismiss(requestCode, permission);
                                }
                            })
                    .requestPermission();
        } else {
            doPassPermission();
        }
    }

    /**
     * When isShowAd is set, the per-phone audio counter is incremented before the decision, so the
     * first four attempts go through for everyone and from the fifth on only vipState "1"
     * proceeds. A stored count of "4" becomes 5, which is over 4 and leads to the VIP check. Every
     * path that proceeds shows the progress dialog and requests credentials.
     */
    public void doPassPermission() {
        if (ZZApplication.isShowAd) {
            String phone = sps.getPreferenceValue("userPhone", "");
            if (!dbCountHelper.isExists(phone)) {
                dbCountHelper.insert(phone);
            }
            String countStr = dbCountHelper.getAudioCount(phone);
            // A stored count that is not a decimal integer makes Integer.parseInt throw
            // NumberFormatException, which nothing here catches.
            int count = Integer.parseInt(countStr);
            count = count + 1;
            String countNew = String.valueOf(count);
            dbCountHelper.updateAudioCount(phone, countNew);
            if (count > 4) {
                String state = sps.getPreferenceValue("vipState", "").trim();
                if ("1".equals(state)) {
                    // recording starts once the credentials (98) and the check (99) succeed
                    DialogMaker.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.text_loading), false);
                    request(SealHttpAction.REQUEST_CODE_STS);
                } else {
                    showNormalDialog2("开通VIP会员，解锁功能");
                }
            } else {
                // recording starts once the credentials (98) and the check (99) succeed
                DialogMaker.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.text_loading), false);
                request(SealHttpAction.REQUEST_CODE_STS);
            }
        } else {
            // recording starts once the credentials (98) and the check (99) succeed
            DialogMaker.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.text_loading), false);
            request(SealHttpAction.REQUEST_CODE_STS);
        }
    }


    /**
     * 展示识别结果
     *
     * @param msg 需要展示的识别结果
     */
    private void showMsg(String msg) {
        // The whole merged text is passed each time, so the view is replaced rather than appended
        // to.
        et_recog_result.setText(msg);
    }

    /**
     * 取消录音识别请求
     */
    private void cancelRecognize() {
        // cancelAudioRecognize runs on a new thread so the click handler returns at once; a
        // missing client is skipped.
        Thread cancelThread = new Thread(() -> {
            if (null != aaiClient) {
                aaiClient.cancelAudioRecognize();
            }
        });
        cancelThread.start();
    }

    /**
     * Splits a short into two bytes, low byte first, using an arithmetic shift: 0x1234 gives
     * {0x34, 0x12}, and -1 gives {0xFF, 0xFF}.
     */
    public byte[] getBytes(short s) {
        byte[] buf = new byte[2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) (s & 0x00ff);
            s >>= 8;
        }
        return buf;
    }

    /**
     * Chooses by isRecording: the stop branch freezes the timer, stamps the end time and stops the
     * SDK on a new thread; the start branch resets the timer, the start time and the results, then
     * starts a new recognition on a new thread.
     */
    public void doStartOrStopRecordAndRecognize() {
        if (isRecording) {
            //stop record
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The stored offset is base minus now, a negative value: base 1000 and now
                    // 4000 give -3000. Since the start branch resets escapeTime to 0 first, every
                    // take counts from zero.
                    escapeTime = chronometer_record_time.getBase() - SystemClock.elapsedRealtime();
                    chronometer_record_time.stop();
                    // This end time is what the delayed duration submit subtracts the start time
                    // from.
                    asrRealtimeEndTime = SystemClock.elapsedRealtime();
                }
            });

            // stopAudioRecognize runs off the calling thread; isRecording turns false only when
            // the SDK calls onStopRecord.
            Thread stopThread = new Thread(() -> {
                if (null != aaiClient) {
                    aaiClient.stopAudioRecognize();
                }
            });
            stopThread.start();
        } else {
            //start record
            escapeTime = 0L;
            // The start time is taken before the SDK task starts, so the reported duration
            // includes connection setup.
            asrRealtimeStartTime = SystemClock.elapsedRealtime();
            // Results from the previous take are dropped so that buildMessage shows only the new
            // take.
            resMap.clear();
            if (null != aaiClient) {
                // Any leftover task is cancelled synchronously before a new one starts; the
                // returned flag is only logged.
                boolean taskExist = aaiClient.cancelAudioRecognize();
                AAILogger.info(TAG, "taskExist=" + taskExist);
            }

            // Runnables posted this way run in order, so the text is cleared before the
            // chronometer restarts.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    et_recog_result.setText("");
                }
            });

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // With escapeTime at 0 the base is the current time, so the display starts at
                    // zero.
                    chronometer_record_time.setBase(SystemClock.elapsedRealtime() + escapeTime);
                    chronometer_record_time.start();
                }
            });

            AudioRecognizeRequest.Builder builder = new AudioRecognizeRequest.Builder();
            // Of the data source's listener callbacks, only the one with status, samples and
            // length does anything: it feeds the waveform.
            DemoAudioRecordDataSource audioRecordDataSource = new DemoAudioRecordDataSource(isSaveAudioRecordFiles);
            audioRecordDataSource.setOnAudioStatusUpdateListener(new DemoAudioRecordDataSource.OnAudioStatusUpdateListener() {
                @Override
                public void onRecordData(final int status, final short[] data, final int length) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // 每60个采样取一个点绘制波形
                            for (int i = 0; i < length; i = i + 60) {
                                wave_view.addData(data[i]);
                            }
                        }
                    });
                }

                @Override
                public void onStartRecording() {
                }

                @Override
                public void onStopRecording() {
                }

                @Override
                public void onRecordData(short[] data, int nReadSize) {
                }

            });
            Log.e("xxx", "asr====>" + asr);
            //设置一个实时录音识别请求
            AudioRecognizeRequest audioRequest = builder.pcmAudioDataSource(audioRecordDataSource)
                    //设置此次调用的引擎类型
                    .setEngineModelType(asr)
                    .setFilterDirty(0)  // 0 ：默认状态 不过滤脏词 1：过滤脏词
                    .setFilterModal(0) // 0 ：默认状态 不过滤语气词  1：部分过滤  2：严格过滤
                    .setFilterPunc(0)  // 0 :默认状态 不过滤句末的句号 1：滤句末的句号
                    .setConvert_num_mode(1)//1：默认状态 根据场景智能转换为阿拉伯数字；0：全部转为中文数字。
                    .setNeedvad(1)//0：关闭 vad，1：默认状态 开启 vad。
                    .setWordInfo(1)// 是否显示词级别时间戳。0：不显示；1：显示，不包含标点时间戳，2：显示，包含标点时间戳。
                    .build();
            //对实时录音相关参数进行配置，并附加到录音请求中
            AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration.Builder()
                    .setSilentDetectTimeOut(false)
                    // 是否开启自动检测尾部静音并结束录音
                    .setSilentDetectTimeOutAutoStop(true)
                    .audioFlowSilenceTimeOut(5000)  // 静音检测超时时间，单位：ms
                    .minVolumeCallbackTime(80) // 回调音量大小的时间间隔，单位:ms
                    .isCompress(isCompress)
                    .build();

            // 开始录音识别
            Thread startThread = new Thread(() -> {
                // aaiClient is dereferenced without a null check. It must already have been built
                // by initRealtimeTencentSDK, which the 98 → 99 chain guarantees before this
                // method's start branch is reached from onSuccess.
                aaiClient.startAudioRecognize(audioRequest, audioRecognizeResultListener, audioRecognizeStateListener, configuration);
            });
            // Results come back through audioRecognizeResultListener and state changes through
            // audioRecognizeStateListener, both on SDK threads.
            startThread.start();
        }
    }

    /**
     * 录音识别进度及结果监听器
     */
    final AudioRecognizeResultListener audioRecognizeResultListener = new AudioRecognizeResultListener() {

        // Called by the SDK with interim text for a slice; result and seq are final so the
        // UI-thread runnable can read them.
        @Override
        public void onSliceSuccess(AudioRecognizeRequest request, final AudioRecognizeResult result, final int seq) {
            AAILogger.info(TAG, "分片on slice success..");
            AAILogger.info(TAG, "分片slice seq =" + seq + "voiceid =" + result.getVoiceId() + "result = " + result.getText() + "startTime =" + result.getStartTime() + "endTime = " + result.getEndTime());
            AAILogger.info(TAG, "分片on slice success..   ResultJson =" + result.getResultJson());
            // Key is VoiceId + "_" + seq, so a later result for the same slice replaces the
            // earlier text. LinkedHashMap keeps the key's first insertion position on overwrite,
            // so the display order stays the order in which slices first arrived. Example:
            // "v1_0"→"你" then "v1_0"→"你好" leaves one entry reading "你好".
            // The map is only touched on the UI thread, where it is also read and cleared.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resMap.put(result.getVoiceId() + "_" + seq, result.getText());
                    String msg = buildMessage(resMap);
                    AAILogger.info(TAG, "分片slice msg=" + msg);
                    showMsg(msg);
                }
            });

        }

        // Uses the same VoiceId and seq key as the slice callback, so a segment's final text
        // overwrites that slice's interim text: "v1_2" as "今天" then as "今天天气好" leaves one line
        // "今天天气好".
        @Override
        public void onSegmentSuccess(AudioRecognizeRequest request, final AudioRecognizeResult result, final int seq) {
            AAILogger.info(TAG, "语音流on segment success");
            AAILogger.info(TAG, "语音流segment seq =" + seq + "voiceid =" + result.getVoiceId() + "result = " + result.getText() + "startTime =" + result.getStartTime() + "endTime = " + result.getEndTime());
            AAILogger.info(TAG, "语音流segment success..   ResultJson =" + result.getResultJson());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resMap.put(result.getVoiceId() + "_" + seq, result.getText());
                    String msg = buildMessage(resMap);
                    AAILogger.info(TAG, "语音流segment msg=" + msg);
                    showMsg(msg);
                }
            });
        }

        // The final callback only logs; the on-screen text stays as merged from the slice and
        // segment results.
        @Override
        public void onSuccess(AudioRecognizeRequest request, String result) {
            AAILogger.info(TAG, "识别结束, onSuccess..");
            AAILogger.info(TAG, "识别结束, result = " + result);
        }

        // On screen a client exception takes precedence over a server exception; when only the
        // result string is present it is just logged and the display is left unchanged.
        @Override
        public void onFailure(AudioRecognizeRequest audioRecognizeRequest, final ClientException clientException, final ServerException serverException, final String result) {
            if (null != result) {
                AAILogger.info(TAG, "onFailure response.. :" + result);
            }
            if (null != clientException) {
                AAILogger.info(TAG, "onFailure..:" + clientException);
            }
            if (null != serverException) {
                AAILogger.info(TAG, "onFailure..:" + serverException);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != clientException) {
                        // The failure message replaces the shown text, but resMap keeps its
                        // entries, so a later result rebuilds the merged text.
                        showMsg("识别状态：失败,  " + String.valueOf(clientException));
                        AAILogger.info(TAG, "识别状态：失败,  " + String.valueOf(clientException));
                    } else if (null != serverException) {
                        showMsg("识别状态：失败,  " + String.valueOf(serverException));
                    }
                }
            });
        }
    };


    private String TAG = "AudioFragment";
    /**
     * 录音识别状态监听器
     */
    final AudioRecognizeStateListener audioRecognizeStateListener = new AudioRecognizeStateListener() {
        @Override
        public void onNextAudioData(final short[] data, final int length) {
        }

        @Override
        public void onStartRecord(AudioRecognizeRequest request) {
            isRecording = true;
            AAILogger.info(TAG, "onStartRecord..");
        }

        @Override
        public void onStopRecord(AudioRecognizeRequest request) {
            AAILogger.info(TAG, "onStopRecord..");
            isRecording = false;
        }

        @Override
        public void onSilentDetectTimeOut() {
            Log.d(TAG, "onSilentDetectTimeOut: ");
        }

        @Override
        public void onVoiceVolume(AudioRecognizeRequest request, int volume) {
            AAILogger.info(TAG, "onVoiceVolume..");
        }
    };

    /**
     * Sets the static connect and write timeouts to 3000 and 5000 ms, releases any previous
     * client, then builds a new one from the temporary secret id, key and token.
     */
    public void initRealtimeTencentSDK(String token, String tmpSecretId, String tmpSecretKey) {
        //初始化录音识别
        // 超时时间
        ClientConfiguration.setAudioRecognizeConnectTimeout(3000);
        ClientConfiguration.setAudioRecognizeWriteTimeout(5000);

        try {
            // If release throws, the assignment to null is skipped, the old client stays in place
            // and the check below builds no new one.
            if (aaiClient != null) {
                aaiClient.release();
                aaiClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (aaiClient == null) {
            // Integer.parseInt throws NumberFormatException if APP_ID is not a plain decimal int.
            // That exception escapes to onSuccess's catch, and request 99 is then never sent.
            aaiClient = new AAIClient(getActivity(), Integer.parseInt(APP_ID), projectId, tmpSecretId, tmpSecretKey, token);
        }
    }

    /**
     * Joins the values in the map's iteration order, each followed by "\r\n", and ignores the
     * keys: {"v1_0"→"你好", "v1_1"→"世界"} gives "你好\r\n世界\r\n", and an empty map gives "".
     */
    private String buildMessage(Map<String, String> resMap) {
        StringBuffer sb = new StringBuffer();
        Iterator<Map.Entry<String, String>> it = resMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            sb.append(entry.getValue() + "\r\n");
        }
        return sb.toString();
    }

    /**
     * After confirmation it clears the source, the translation and the live recognition text;
     * resMap keeps its entries until the next take starts or is cancelled.
     */
    public void onClearClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("要清空内容吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                et_src.setText("");
                tv_show_result.setText("");
                et_recog_result.setText("");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
