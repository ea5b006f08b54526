/*
 * Runs a two-sided spoken translation screen. Each side has a press-to-talk button, and its
 * listener first gates the press on login, a per-account free-use counter and the VIP state, then
 * on the RECORD_AUDIO permission. The listener then records which side spoke in the shared field
 * type, and passPermissons starts that button. When recording stops, the saved file path in
 * audioFilePath is sent 500 ms later as base64 PCM with a language pair chosen by type. The nested
 * JSON reply is stored through DBVoiceChatHelper, and the list is reloaded from that store.
 * Languages live in ZZApplication statics, which initLang and doSpeekButtonShow render as labels.
 */
package com.quasarix.realtimetranslation.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.SelectVoiceLanguageActivity;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.adapter.ChatDetailRecycleViewAdapter;
import com.quasarix.realtimetranslation.util.CommonUtil;
import com.quasarix.realtimetranslation.util.FileUtil;
import com.quasarix.realtimetranslation.util.FileUtils;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.entity.ChatMessage;
import com.quasarix.realtimetranslation.util.entity.LanguageEntity;
import com.quasarix.realtimetranslation.util.idealrecorder.AudioRecorderProgressButton;
import com.quasarix.realtimetranslation.util.local.DBCountHelper;
import com.quasarix.realtimetranslation.util.local.DBVoiceChatHelper;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.widgets.DialogMaker;
import com.quasarix.realtimetranslation.widgets.VoicePlayerDialog2;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;
import com.zyq.easypermission.util.EasyAlphaTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fills the hooks of BaseAsyncLazyFragment: getLayoutId and initView build the screen.
 * doInBackground, onSuccess and onFailure handle the one network request this fragment issues,
 * REQUEST_CODE_VOICE_TRANS.
 */
public class ConversationNew2025Fragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    /**
     * The left button speaks in the ZZApplication left voice language and is translated into the
     * right one. The right button does the reverse.
     */
    private AudioRecorderProgressButton rl_left_speak_button;
    private AudioRecorderProgressButton rl_right_speak_button;
    private ChatDetailRecycleViewAdapter mAdapter;
    private LinearLayout ll_select_dst;
    private LinearLayout ll_select_src;
    private TextView tv_src;
    private TextView tv_dst;
    private TextView tv_speek1;
    private TextView tv_speek2;
    private TextView text_exchange_lang_text_view;

    /**
     * Request code for the plain requestPermissions call in showDialogWithDefaultStyle. It is kept
     * apart from 1001, which the EasyPermission request in doRequestPermission uses.
     */
    private final int mRequestCode = 9;
    /**
     * Starts as the "category" argument. In initView it is then replaced by the stored "category"
     * preference, with the argument passed as that lookup's default.
     */
    private String categoryStr = "";

    protected RecyclerView mRecyclerView;
    // Content Model List
    private List<ChatMessage> mDatas = new ArrayList<>();

    /**
     * Puts the category into the arguments Bundle rather than a field, so the value survives when
     * the system re-creates the fragment from its arguments.
     */
    public static ConversationNew2025Fragment newInstance(String category) {
        ConversationNew2025Fragment fragment = new ConversationNew2025Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation_new2025;
    }

    @Override
    protected void initView() {
        Bundle args = getArguments();
        if (null != args) {
            categoryStr = args.getString("category");
        }
        // Both DB helpers and the preferences wrapper are built here from getActivity(). Every
        // later callback that uses them needs initView to have run first.
        dbVoiceChatHelper = new DBVoiceChatHelper(getActivity());
        dbCountHelper = new DBCountHelper(getActivity());
        sps = new SharedPreferencesSettings(getActivity());
        categoryStr = sps.getPreferenceValue("category", categoryStr);
        rl_left_speak_button = findView(R.id.rl_left_speak_button);
        rl_right_speak_button = findView(R.id.rl_right_speak_button);
        // Each button gets its own listener object. The listener's checkPermission is what sets
        // type to "0" or "1", and that value later picks the translation direction.
        rl_left_speak_button.setOnAudioStatusUpdateListener(leftOnAudioStatusUpdateListener);
        rl_right_speak_button.setOnAudioStatusUpdateListener(rightOnAudioStatusUpdateListener);

        ll_select_src = findView(R.id.ll_select_src);
        ll_select_dst = findView(R.id.ll_select_dst);
        ll_select_src.setOnClickListener(this);
        ll_select_dst.setOnClickListener(this);
        tv_src = findView(R.id.tv_src);
        tv_dst = findView(R.id.tv_dst);
        text_exchange_lang_text_view = findView(R.id.text_exchange_lang_text_view);
        text_exchange_lang_text_view.setOnClickListener(this);
        tv_speek1 = findView(R.id.tv_speek1);
        tv_speek2 = findView(R.id.tv_speek2);
        // Clearing first keeps rows from being doubled if initView runs again for a new view.
        mDatas.clear();
        String userid = sps.getPreferenceValue("userPhone", "");
        // History is keyed by the userPhone preference, so with no one logged in the empty string
        // is the key.
        mDatas.addAll(dbVoiceChatHelper.getAll(userid));
        mAdapter = new ChatDetailRecycleViewAdapter(getActivity(), mDatas);
        mAdapter.setItemClickListener(new ChatDetailRecycleViewAdapter.onItemClickListener() {
            @Override
            public void onClick(ChatMessage cm) {
                // The value passed here is treated as base64 audio: onSuccess stores the server's
                // target_tts string into this field. Each tap decodes it into a fresh file named
                // audio<millis>.pcm in the "result" cache folder, and the player dialog opens on
                // that file.
                String base64Data = cm.getTarget_tts_filepath();
                String fileName = "audio" + System.currentTimeMillis() + ".pcm";
                FileUtil.decoderBase64File(base64Data, FileUtils.getCacheFilePath("result") + File.separator + fileName);
                VoicePlayerDialog2 voicePlayerDialog = new VoicePlayerDialog2(getActivity(), FileUtils.getCacheFilePath("result") + File.separator + fileName);
                voicePlayerDialog.showDialog();
            }
        });
        mRecyclerView = findView(R.id.mRecyclerView);
        mRecyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        try {
            // Scrolls to the item count so the newest message comes into view on open. Any
            // exception from the scroll is printed and ignored so view setup can continue.
            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run after tv_src, tv_dst and the speak labels are bound, because initLang writes to
        // all of them.
        initLang();
    }

    /**
     * Nothing is loaded here; the chat history is read synchronously in initView.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status bar colour is set in three places: on view creation, when the fragment is
        // shown again and on resume. Fragments switched with show/hide get onHiddenChanged but not
        // onResume.
        setStatusBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            setStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBar();
    }

    private void setStatusBar(){
        // getActivity() is dereferenced directly, so this only works while the fragment is
        // attached.
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.de_title_bg));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String account = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.ll_select_src: {
                Intent intent = new Intent(getActivity(), SelectVoiceLanguageActivity.class);
                // Request code 0 marks the source side. onActivityResult maps code 0 to tv_src and
                // code 1 to tv_dst.
                intent.putExtra("type", "0");
                intent.putExtra("isAudio", "1");
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.ll_select_dst: {
                Intent intent = new Intent(getActivity(), SelectVoiceLanguageActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("isAudio", "1");
                startActivityForResult(intent, 1);
            }
            break;
            // Swaps both the display names and the BD codes of the two sides in the ZZApplication
            // statics. initLang then redraws the labels and speak texts. Example: left en / right
            // zh becomes left zh / right en, so the left button now sends zh→en.
            case R.id.text_exchange_lang_text_view: {
                String srcBD = ZZApplication.leftBDLanguageTypeVoice;
                String dstBD = ZZApplication.rightBDLanguageTypeVoice;
                String src = ZZApplication.leftLanguageTypeVoice;
                String dst = ZZApplication.rightLanguageTypeVoice;
                ZZApplication.leftLanguageTypeVoice = dst;
                ZZApplication.rightLanguageTypeVoice = src;
                ZZApplication.leftBDLanguageTypeVoice = dstBD;
                ZZApplication.rightBDLanguageTypeVoice = srcBD;
                initLang();
            }
            break;
        }

    }

    /**
     * Shows a non-cancelable prompt. The positive button opens VipPayActivity, and the negative
     * button only lets the dialog close.
     */
    private void showNormalDialog2(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage(message);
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

    /**
     * An empty or missing vipState becomes "0" and gives false. Any other value, for example "2",
     * counts as VIP. checkPermission does not call this; it tests for exactly "1".
     */
    public boolean isVip() {
        String vipState = sps.getPreferenceValue("vipState", "");
        vipState = TextUtils.isEmpty(vipState) ? "0" : vipState;
        return !"0".equals(vipState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the EasyPermission request code from doRequestPermission. It is forwarded before
        // the null check because a return from a settings screen may carry no data Intent.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // With no data Intent the method returns here, so super.onActivityResult is skipped in
        // that case.
        if (null == data) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        try {
            String code = data.getStringExtra("code");
            String name = data.getStringExtra("name");
            String englishName = data.getStringExtra("englishName");
            // Only the label text changes here. The ZZApplication language statics read by
            // doSpeekButtonShow and doInBackground are not written in this method.
            if (requestCode == 0) {
                // A languageType of "0" selects the "name" extra; any other value shows
                // englishName.
                if ("0".equals(ZZApplication.languageType)) {
                    tv_src.setText(name);
                } else {
                    tv_src.setText(englishName);
                }
            } else if (requestCode == 1) {
                if ("0".equals(ZZApplication.languageType)) {
                    tv_dst.setText(name);
                } else {
                    tv_dst.setText(englishName);
                }
            }
            doSpeekButtonShow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each side's BD language code to a localized "press to speak" string; "zh" and "yue"
     * share one string. A code not in the list leaves that label's previous text unchanged.
     */
    public void doSpeekButtonShow() {
        if ("zh".equals(ZZApplication.leftBDLanguageTypeVoice) || "yue".equals(ZZApplication.leftBDLanguageTypeVoice)) {
            tv_speek1.setText(R.string.zh_press_speak);
        } else if ("ara".equals(ZZApplication.leftBDLanguageTypeVoice)) {
            tv_speek1.setText(R.string.ara_press_speak);
        } else if ("de".equals(ZZApplication.leftBDLanguageTypeVoice)) {
            tv_speek1.setText(R.string.de_press_speak);
        } else if ("en".equals(ZZApplication.leftBDLanguageTypeVoice)) {
            tv_speek1.setText(R.string.en_press_speak);
        } else if ("spa".equals(ZZApplication.leftBDLanguageTypeVoice)) {
            tv_speek1.setText(R.string.spa_press_speak);
        } else if ("fra".equals(ZZApplication.leftBDLanguageTypeVoice)) {
            tv_speek1.setText(R.string.fra_press_speak);
        } else if ("jp".equals(ZZApplication.leftBDLanguageTypeVoice)) {
            tv_speek1.setText(R.string.jp_press_speak);
        } else if ("kor".equals(ZZApplication.leftBDLanguageTypeVoice)) {
            tv_speek1.setText(R.string.kor_press_speak);
        } else if ("pt".equals(ZZApplication.leftBDLanguageTypeVoice)) {
            tv_speek1.setText(R.string.pt_press_speak);
        } else if ("ru".equals(ZZApplication.leftBDLanguageTypeVoice)) {
            tv_speek1.setText(R.string.ru_press_speak);
        } else if ("th".equals(ZZApplication.leftBDLanguageTypeVoice)) {
            tv_speek1.setText(R.string.th_press_speak);
        }

        if ("zh".equals(ZZApplication.rightBDLanguageTypeVoice) || "yue".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.zh_press_speak);
        } else if ("ara".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.ara_press_speak);
        } else if ("de".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.de_press_speak);
        } else if ("en".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.en_press_speak);
        } else if ("spa".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.spa_press_speak);
        } else if ("fra".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.fra_press_speak);
        } else if ("jp".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.jp_press_speak);
        } else if ("kor".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.kor_press_speak);
        } else if ("pt".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.pt_press_speak);
        } else if ("ru".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.ru_press_speak);
        } else if ("th".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.th_press_speak);
        }
    }

    /**
     * Walks three parallel arrays in CommonUtil, where the same index is the same language:
     * Chinese name, English name and BD code. A side is found by matching its English name against
     * the ZZApplication voice name. Example: if rightLanguageTypeVoice equals
     * transferLanguages[k], the right label shows transferZHLanguages[k] or transferLanguages[k].
     */
    private void initLang() {
        List<LanguageEntity> list = new ArrayList<>();
        LanguageEntity leftEntity = null;
        LanguageEntity rightEntity = null;
        for (int i = 0; i < CommonUtil.transferZHLanguages.length; i++) {
            LanguageEntity languageBean = new LanguageEntity();
            languageBean.setName(CommonUtil.transferZHLanguages[i]);
            languageBean.setEnglishName(CommonUtil.transferLanguages[i]);
            languageBean.setCode(CommonUtil.transferBDLanguages[i]);
            languageBean.setSelected(false);
            list.add(languageBean);
            if (languageBean.getEnglishName().equals(ZZApplication.rightLanguageTypeVoice)) {
                rightEntity = languageBean;
            }
            // Matching is by exact string equality. If two entries share an English name, the
            // later index wins for both sides.
            if (languageBean.getEnglishName().equals(ZZApplication.leftLanguageTypeVoice)) {
                leftEntity = languageBean;
            }
        }
        // The label language follows the app's languageType in the same way as onActivityResult:
        // "0" shows the Chinese-array name, anything else the English one.
        if ("0".equals(ZZApplication.languageType)) {
            tv_src.setText(leftEntity.getName());
            tv_dst.setText(rightEntity.getName());
        } else {
            tv_src.setText(leftEntity.getEnglishName());
            tv_dst.setText(rightEntity.getEnglishName());
        }
        doSpeekButtonShow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 9 belongs to the request made from showDialogWithDefaultStyle. Any one denial
        // shows the toast.
        if (mRequestCode == requestCode) {
            // A single PERMISSION_DENIED anywhere in grantResults is enough to flag the result. An
            // empty grantResults array leaves the flag false and shows nothing.
            boolean hasPermissionDismiss = false;
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                forbitPermissons();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //权限被拒绝时的提示
    public void forbitPermissons() {
        Toast.makeText(getActivity(), "缺少权限，功能无法正常使用", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the button for the side last stored in type. "0" selects the left button, and any
     * other value falls to the right button.
     */
    public void passPermissons() {
        if ("0".equals(type)) {
            rl_left_speak_button.startLongClick();
        } else {
            rl_right_speak_button.startLongClick();
        }
    }

    /**
     * Shared by both buttons. checkPermission sets it before recording, and doInBackground,
     * onSuccess and onFailure read it later. Whichever side last passed checkPermission decides the translation
     * direction and which progress dialog is dismissed.
     */
    private String type = "0";
    private String content = "";
    private boolean firstTime = true;
    /**
     * Assigned in initView, together with sps. Until then both fields are null.
     */
    private DBVoiceChatHelper dbVoiceChatHelper;
    private SharedPreferencesSettings sps;

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_VOICE_TRANS:
                if ("0".equals(type)) {
                    return action.voiceTrans(FileUtil.encodeFileToBase64Binary(new File(audioFilePath)), "pcm", ZZApplication.leftBDLanguageTypeVoice, ZZApplication.rightBDLanguageTypeVoice);
                } else {
                    return action.voiceTrans(FileUtil.encodeFileToBase64Binary(new File(audioFilePath)), "pcm", ZZApplication.rightBDLanguageTypeVoice, ZZApplication.leftBDLanguageTypeVoice);
                }
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The shared progress dialog is closed before the null check, so a null result still
        // clears it.
        DialogMaker.dismissProgressDialog();
        if (null == result) {
            return;
        }
        String res = (String) result;
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_VOICE_TRANS:
                if ("0".equals(type)) {
                    rl_left_speak_button.dismissProgressDialog();
                } else {
                    rl_right_speak_button.dismissProgressDialog();
                }
                try {
                    // The reply has two levels. An outer object carries code 200 and "data" as a
                    // JSON string, which is parsed again. Inside it, code 0 plus a data object
                    // holds source, target and target_tts. Example:
                    // {"code":200,"data":"{\"code\":0,\"msg\":\"\",\"data\":{...}}"}.
                    JSONObject json = new JSONObject(res);
                    int code = json.getInt("code");
                    if (code == 200) {
                        String data = json.getString("data");
                        JSONObject innerJson = new JSONObject(data);
                        int innerCode = innerJson.getInt("code");
                        String msg = innerJson.getString("msg");
                        if (innerCode == 0) {
                            JSONObject jsonData = innerJson.getJSONObject("data");
                            String source = jsonData.getString("source");
                            String target = jsonData.getString("target");
                            String targetTts = jsonData.getString("target_tts");
                            String userid = sps.getPreferenceValue("userPhone", "");
                            //插入数据库
                            if ("0".equals(type)) {
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setRole(type);
                                chatMessage.setBdLanguageType(ZZApplication.rightBDLanguageTypeVoice);
                                chatMessage.setLanguageType(ZZApplication.rightLanguageTypeVoice);
                                chatMessage.setSource(source);
                                chatMessage.setTarget(target);
                                chatMessage.setTarget_tts_filepath(targetTts);
                                // The insert uses the current ZZApplication statics. If the
                                // languages were swapped while the request was in flight, the row
                                // gets the swapped values.
                                dbVoiceChatHelper.insert(userid, type, source, target, targetTts
                                        , ZZApplication.rightLanguageTypeVoice, ZZApplication.rightBDLanguageTypeVoice);
                            } else {
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setRole(type);
                                chatMessage.setBdLanguageType(ZZApplication.leftBDLanguageTypeVoice);
                                chatMessage.setLanguageType(ZZApplication.leftLanguageTypeVoice);
                                chatMessage.setSource(source);
                                chatMessage.setTarget(target);
                                chatMessage.setTarget_tts_filepath(targetTts);
                                dbVoiceChatHelper.insert(userid, type, source, target, targetTts
                                        , ZZApplication.leftLanguageTypeVoice, ZZApplication.leftBDLanguageTypeVoice);
                            }
                            // The list is rebuilt from the store after the insert rather than
                            // appended to, so the screen always matches what getAll returns.
                            mDatas.clear();
                            mDatas.addAll(dbVoiceChatHelper.getAll(userid));
                            mAdapter.updateShow(mDatas);
                            try {
                                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (innerCode == 20200) {
                            Toast.makeText(getActivity(), "说话时间太短", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The code is compared through its string form, which matches the ints
                        // 356, 358 and 359. Those send the outer "message" to
                        // CommonUtil.showVipDialog; every other outer code just toasts the
                        // message.
                        if ("356".equals("" + code) || "359".equals("" + code) || "358".equals("" + code)) {
                            String message = json.getString("message");
                            CommonUtil.showVipDialog(getActivity(), message);
                        } else {
                            String message = json.getString("message");
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // On failure the shared progress dialog and the speaking side's own dialog are closed.
        DialogMaker.dismissProgressDialog();
        if ("0".equals(type)) {
            rl_left_speak_button.dismissProgressDialog();
        } else {
            rl_right_speak_button.dismissProgressDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only three callbacks act: stop schedules the request, the save callbacks set audioFilePath,
     * and checkPermission gates the press. The volume, data, start and error callbacks are empty.
     */
    AudioRecorderProgressButton.OnAudioStatusUpdateListener leftOnAudioStatusUpdateListener = new AudioRecorderProgressButton.OnAudioStatusUpdateListener() {
        @Override
        public void onStartRecording() {

        }

        @Override
        public void onStopRecording() {
            // The no-argument Handler uses the calling thread's Looper. The 500 ms delay means
            // audioFilePath is read when the request runs, not at the moment recording stops.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    request(SealHttpAction.REQUEST_CODE_VOICE_TRANS);
                }
            }, 500);
        }

        @Override
        public void onFileSaveSuccess(String filePath) {
            // Both listeners write this one field. The last saved recording, from either side, is
            // what doInBackground uploads.
            audioFilePath = filePath;
        }

        @Override
        public void onFileSaveFailed(String error) {
            // No file this time: the previous take's path must not be sent again.
            audioFilePath = "";
        }

        // Empty tokenid or userPhone sends the user to LoginMainActivity and returns. In that case
        // type is left unchanged and no recording starts.
        @Override
        public void checkPermission() {
            String tokenid = sps.getPreferenceValue("tokenid", "");
            String account = sps.getPreferenceValue("userPhone", "");
            if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(account)) {
                Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                startActivity(intent);
                return;
            }
            // With isShowAd set, every press attempt adds one to the account's stored count, and
            // the write happens before the VIP test. Example: stored "3" becomes 4, which is more
            // than 3, so recording needs vipState exactly "1" after trimming; otherwise the VIP
            // prompt shows. Counts 1 to 3 pass freely.
            if (ZZApplication.isShowAd) {
                if (!dbCountHelper.isExists(account)) {
                    dbCountHelper.insert(account);
                }
                String countStr = dbCountHelper.getAudioCount(account);
                int count = Integer.parseInt(countStr) + 1;
                dbCountHelper.updateAudioCount(account, count + "");
                if (count > 3) {
                    if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                        // type must be set before the permission request. passPermissons runs
                        // later from the grant path and uses it to pick the button.
                        type = "0";
                        // Below Android M, permissions are granted at install time, so recording
                        // starts at once without a runtime request.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            passPermissons();
                            return;
                        }
                        doRequestPermission();
                    } else {
                        showNormalDialog2("开通VIP会员，解锁功能");
                        return;
                    }
                } else {
                    type = "0";
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        passPermissons();
                        return;
                    }
                    doRequestPermission();
                }
            } else {
                type = "0";
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    passPermissons();
                    return;
                }
                doRequestPermission();
            }
        }

        @Override
        public void onVoiceVolume(int volume) {

        }

        @Override
        public void onRecordData(short[] data, int length) {

        }

        @Override
        public void onRecordError(int code, String errorMsg) {

        }
    };
    /**
     * Mirrors the left listener, except that checkPermission sets type to "1", so a take from this
     * button is sent right→left.
     */
    AudioRecorderProgressButton.OnAudioStatusUpdateListener rightOnAudioStatusUpdateListener = new AudioRecorderProgressButton.OnAudioStatusUpdateListener() {
        @Override
        public void onStartRecording() {

        }

        @Override
        public void onStopRecording() {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    request(SealHttpAction.REQUEST_CODE_VOICE_TRANS);
                }
            }, 500);
        }

        @Override
        public void onFileSaveSuccess(String filePath) {
            audioFilePath = filePath;
        }

        @Override
        public void onFileSaveFailed(String error) {
            // No file this time: the previous take's path must not be sent again.
            audioFilePath = "";
        }

        // Same login, free-count and VIP gates as the left side. This side shares the one
        // per-account counter, so presses on either button use up the free three.
        @Override
        public void checkPermission() {
            String tokenid = sps.getPreferenceValue("tokenid", "");
            String account = sps.getPreferenceValue("userPhone", "");
            if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(account)) {
                Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                startActivity(intent);
                return;
            }
            if (ZZApplication.isShowAd) {
                if (!dbCountHelper.isExists(account)) {
                    dbCountHelper.insert(account);
                }
                String countStr = dbCountHelper.getAudioCount(account);
                int count = Integer.parseInt(countStr) + 1;
                dbCountHelper.updateAudioCount(account, count + "");
                if (count > 3) {
                    if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                        type = "1";
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            passPermissons();
                            return;
                        }
                        doRequestPermission();
                    } else {
                        showNormalDialog2("开通VIP会员，解锁功能");
                        return;
                    }
                } else {
                    type = "1";
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        passPermissons();
                        return;
                    }
                    doRequestPermission();
                }
            } else {
                type = "1";
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    passPermissons();
                    return;
                }
                doRequestPermission();
            }
        }

        @Override
        public void onVoiceVolume(int volume) {

        }

        @Override
        public void onRecordData(short[] data, int length) {

        }

        @Override
        public void onRecordError(int code, String errorMsg) {

        }
    };
    /**
     * Empty until the first saved take, and reset to empty when a save fails.
     */
    private String audioFilePath = "";
    private DBCountHelper dbCountHelper;

    /**
     * True when RECORD_AUDIO was missing just before the request. The first grant callback then
     * only clears the flag and does not start recording, so the user presses again. If the
     * permission was already held, the flag is false and the grant callback starts recording
     * immediately.
     */
    boolean isFirstPermissionsAccess = false;
    public void doRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
            };
            List<String> missingPermissions = new ArrayList<>();
            //检测没有同意的权限
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(getActivity(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permissions[i]);
                }
            }
            if (missingPermissions.size() > 0) {
                isFirstPermissionsAccess = true;
            } else {
                isFirstPermissionsAccess = false;
            }
            // Uses request code 1001, which is the code onActivityResult forwards to
            // EasyPermissionHelper. The alert text explains why the microphone is needed.
            EasyPermission.build()
                    .setContext(getActivity())
                    .mRequestCode(1001)
                    .mPerms(Manifest.permission.RECORD_AUDIO)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明"
                            , "1.翻译您说的话,需要使用录音权限;\n 2.缺少权限,功能将无法正常使用。"))
                    .mResult(new EasyPermissionResult() {
                        //已经获得权限
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            if (isFirstPermissionsAccess) {
                                isFirstPermissionsAccess = false;
                            } else {
                                doPassPermission();
                                return;
                            }
                        }

                        //一直拒绝授权，并勾选了不在显示权功能说明
                        @Override
                        public void onPermissionsDismiss(int requestCode, @NonNull List<String> permissions) {
                            super.onPermissionsDismiss(requestCode, permissions);
                        }
                    })
                    .requestPermission();
        } else {
            doPassPermission();
        }
    }

    //自定义的默认样式权限解释弹窗
    public void showDialogWithDefaultStyle(String title, String message) {
        Activity topActivity = EasyPermissionHelper.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }
        View dialogView = View.inflate(topActivity, R.layout.dialog_info_middle, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(topActivity, R.style.theme_alertdialog_transparent);
        builder.setView(dialogView);

        //弹窗不可取消
        builder.setCancelable(false);
        // The dialog is created before the click listeners because both listeners capture it as
        // final in order to dismiss it.
        final android.app.AlertDialog dialog = builder.create();

        //设置按钮的点击事件
        View.OnClickListener cancleClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        View.OnClickListener confirmClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String[] permissions = new String[]{
                        Manifest.permission.RECORD_AUDIO,
                };
                ConversationNew2025Fragment.this.requestPermissions(permissions, mRequestCode);
            }
        };

        EasyAlphaTouchListener alphaTouchHelper = new EasyAlphaTouchListener();
        dialogView.findViewById(R.id.btnCancel).setOnTouchListener(alphaTouchHelper);
        dialogView.findViewById(R.id.btnConfirm).setOnTouchListener(alphaTouchHelper);

        ((TextView) dialogView.findViewById(R.id.tvAlertTitle)).setText(title);
        ((TextView) dialogView.findViewById(R.id.tvAlertMessage)).setText(message);

        dialogView.findViewById(R.id.btnCancel).setOnClickListener(cancleClick);
        dialogView.findViewById(R.id.btnConfirm).setOnClickListener(confirmClick);

        dialog.show();

    }

    /**
     * Kept as a separate entry point for the grant paths in doRequestPermission; it only starts
     * the current side's button.
     */
    public void doPassPermission() {
        passPermissons();
    }

    /**
     * Asks for confirmation, then wipes the conversation for the stored userPhone. The DB rows,
     * the in-memory list and the record cache directory are all cleared.
     */
    public void onClearClick() {
        String tokenid = sps.getPreferenceValue("tokenid", "");
        final String phone = sps.getPreferenceValue("userPhone", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("要清空对话内容列表吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The directory delete runs on its own thread and is not waited for. The DB
                    // delete and list refresh below go ahead on the UI thread at the same time.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File recordDir = new File(FileUtils.cacheDir.getAbsolutePath() + "/record/");
                            FileUtils.deleteDirWihtFile(recordDir);
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rows are deleted by the userPhone read when the dialog opened. The list is then
                // emptied and pushed to the adapter, so the screen clears without another read
                // from the DB.
                dbVoiceChatHelper.deleteAllByUserId(phone);
                mDatas.clear();
                mAdapter.updateShow(mDatas);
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
