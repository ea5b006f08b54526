/*
 * Runs a two-sided voice conversation screen. Each side picks a language and presses its own
 * button to dictate; the first recognized phrase is translated into the other side's language,
 * stored per user phone in a local database and shown in a chat list. Tapping a stored message
 * plays spoken audio of its translation in a dialog. The field type ("0" left, "1" right) is set
 * by the button click and steers three later steps: the dictation language, the translation
 * direction in doInBackground and the language saved in onSuccess, so it must be set before
 * dictation starts. Language choices live in static ZZApplication fields, which initLang and
 * doSpeekButtonShow read to refresh the labels and buttons.
 */
package com.quasarix.realtimetranslation.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.utils.EncodeUtils;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.SelectVoiceLanguageActivity;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.adapter.ChatDetailRecycleViewAdapter;
import com.quasarix.realtimetranslation.util.CommonUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.SpeechUtil;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.entity.ChatMessage;
import com.quasarix.realtimetranslation.util.entity.LanguageEntity;
import com.quasarix.realtimetranslation.util.local.DBCountHelper;
import com.quasarix.realtimetranslation.util.local.DBVoiceChatHelper;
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
 * Lazy fragment whose async request hooks (doInBackground, onSuccess, onFailure) come from
 * BaseAsyncLazyFragment. It also handles the clicks for each view that initView registers with
 * this listener.
 */
public class ConversationNewFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    private RelativeLayout rl_left_speak_button, rl_right_speak_button;
    private ImageView ic_yellow_clean;
    private DBVoiceChatHelper dbVoiceChatHelper;
    private DBCountHelper dbCountHelper;
    private SharedPreferencesSettings sps;
    private TextView tv_speek1;
    private TextView tv_speek2;
    private TextView tv_common;
    private TextView tv_src;
    private TextView tv_dst;
    private TextView text_exchange_lang_text_view;
    private LinearLayout ll_select_src;
    private LinearLayout ll_select_dst;
    private String categoryStr = "";
    private ChatDetailRecycleViewAdapter mAdapter;
    /**
     * Holds the chat rows for the current phone. After each change it is cleared and refilled from
     * dbVoiceChatHelper rather than edited item by item, and the same list is handed to the
     * adapter again through updateShow.
     */
    private List<ChatMessage> mDatas = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    private final int mRequestCode = 9;

    /**
     * "0" means the left speaker is talking and "1" the right. It is set in onClick before
     * permission and dictation, and read later by doPassPermission, doInBackground and onSuccess.
     * A reply is therefore stored according to the value at the moment it arrives.
     */
    private String type = "0";
    /**
     * Recognized text of the current dictation. The dictation callback writes it just before
     * calling request, and doInBackground sends it as the text to translate.
     */
    private String content = "";
    /**
     * Reset to true at the start of each dictation and cleared on the first non-empty result, so
     * later results of the same session start no more translations.
     */
    private boolean firstTime = true;


    /**
     * Audio address for the tapped message. playMusic stores it, downloadFile fetches from it, and
     * the handler passes it to VoicePlayerDialog together with the local path.
     */
    private String mp3Url = "";

    /**
     * Chooses how audio reaches the player based on ZZApplication.switchContentMode. For "5", "6",
     * "7" or "8" it deletes any earlier temp file and hands the player the file path plus the URL,
     * with no download. Any other mode downloads to that path first and posts to the handler when
     * the download is done.
     */
    private void playMusic(String mp3Url) {
        if ("5".equals(ZZApplication.switchContentMode)) {
            this.mp3Url = mp3Url;

            // Every branch uses the same fixed file name in the app's external files directory, so
            // each playback removes or overwrites the previous clip.
            String savePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
            String saveName = "baidu_fanyi_tmp_file.mp3";
            File file = new File(savePath, saveName);
            if (file.exists()) {
                //如果文件已经存在，则删除
                file.delete();
                //重新创建
                file = new File(savePath, saveName);
            }

            // Goes through handler instead of opening the dialog directly, which matches
            // downloadFile; that callback must hand its result back to the handler's thread.
            Message msg = Message.obtain();
            msg.obj = file.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else if ("6".equals(ZZApplication.switchContentMode)) {
            // Modes "6", "7" and "8" repeat the mode "5" steps exactly.
            this.mp3Url = mp3Url;

            String savePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
            String saveName = "baidu_fanyi_tmp_file.mp3";
            File file = new File(savePath, saveName);
            if (file.exists()) {
                //如果文件已经存在，则删除
                file.delete();
                //重新创建
                file = new File(savePath, saveName);
            }

            Message msg = Message.obtain();
            msg.obj = file.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else if ("7".equals(ZZApplication.switchContentMode)) {
            this.mp3Url = mp3Url;

            String savePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
            String saveName = "baidu_fanyi_tmp_file.mp3";
            File file = new File(savePath, saveName);
            if (file.exists()) {
                //如果文件已经存在，则删除
                file.delete();
                //重新创建
                file = new File(savePath, saveName);
            }

            Message msg = Message.obtain();
            msg.obj = file.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else if ("8".equals(ZZApplication.switchContentMode)) {
            this.mp3Url = mp3Url;

            String savePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
            String saveName = "baidu_fanyi_tmp_file.mp3";
            File file = new File(savePath, saveName);
            if (file.exists()) {
                //如果文件已经存在，则删除
                file.delete();
                //重新创建
                file = new File(savePath, saveName);
            }

            Message msg = Message.obtain();
            msg.obj = file.getAbsolutePath();
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            // The address is stored before downloadFile runs because downloadFile reads the field
            // mp3Url, not a parameter.
            this.mp3Url = mp3Url;
            downloadFile();
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Only what == 1 is acted on, and obj then holds the local audio
     * path.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String absolutePath = (String) msg.obj;
            if (msg.what == 1) {

                // The dialog gets both the local path and mp3Url. In modes 5 to 8 this class has
                // written no file at that path.
                new VoicePlayerDialog(getActivity(), absolutePath, mp3Url).showDialog();
            }
        }
    };

    /**
     * Factory that puts the category into the arguments bundle. initView reads the argument, but
     * it only serves as the default for a stored "category" preference.
     */
    public static ConversationNewFragment newInstance(String category) {
        ConversationNewFragment fragment = new ConversationNewFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation_new;
    }

    @Override
    protected void initView() {
        if (null != getArguments()) {
            categoryStr = getArguments().getString("category");
        }

        // Both helpers are created with the activity context, so initView needs the fragment
        // attached.
        dbVoiceChatHelper = new DBVoiceChatHelper(getActivity());
        dbCountHelper = new DBCountHelper(getActivity());

        sps = new SharedPreferencesSettings(getActivity());
        // The argument is passed as the default value for the "category" preference lookup.
        categoryStr = sps.getPreferenceValue("category", categoryStr);

        tv_common = (TextView) findView(R.id.tv_common);
        tv_common.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        rl_left_speak_button = (RelativeLayout) findView(R.id.rl_left_speak_button);
        rl_right_speak_button = (RelativeLayout) findView(R.id.rl_right_speak_button);
        rl_left_speak_button.setOnClickListener(this);
        rl_right_speak_button.setOnClickListener(this);
        ic_yellow_clean = (ImageView) findView(R.id.ic_yellow_clean);
        ic_yellow_clean.setOnClickListener(this);

        ll_select_src = (LinearLayout) findView(R.id.ll_select_src);
        ll_select_dst = (LinearLayout) findView(R.id.ll_select_dst);
        ll_select_src.setOnClickListener(this);
        ll_select_dst.setOnClickListener(this);
        tv_src = (TextView) findView(R.id.tv_src);
        tv_dst = (TextView) findView(R.id.tv_dst);
        text_exchange_lang_text_view = (TextView) findView(R.id.text_exchange_lang_text_view);
        text_exchange_lang_text_view.setOnClickListener(this);
        tv_speek1 = (TextView) findView(R.id.tv_speek1);
        tv_speek2 = (TextView) findView(R.id.tv_speek2);

        // History rows are loaded for the phone number saved in preferences. Inserts in onSuccess
        // and the clear actions use the same key.
        mDatas.clear();
        String phone = sps.getPreferenceValue("userPhone", "");
        mDatas.addAll(dbVoiceChatHelper.getAll(phone));
        mAdapter = new ChatDetailRecycleViewAdapter(getActivity(), mDatas);
        mAdapter.setItemClickListener(new ChatDetailRecycleViewAdapter.onItemClickListener() {
            @Override
            public void onClick(ChatMessage chatMessage) {
                // Replays only the translated side. The request carries speed 3, the voice code
                // that CommonUtil.getBaiduVoice gives for the message's stored language, and the
                // target text URL-encoded as UTF-8 so spaces and non-ASCII characters survive in
                // the query.
                String text = chatMessage.getTarget();

                String url = "https://fanyi.baidu.com/gettts?lan="
                        + CommonUtil.getBaiduVoice(chatMessage.getBdLanguageType())
                        + "&spd=3&source=web&text="
                        + EncodeUtils.urlEncode(text, "utf-8");

                playMusic(url);
            }
        });
        mRecyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Vertical list with the overscroll glow turned off.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER); //去掉滑动阴影

        // Scrolls to the adapter's item count, one past the last index, to bring the newest
        // message into view. Any exception is printed and ignored, so setup still continues to
        // initLang.
        try {
            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // initLang must run after tv_src, tv_dst, tv_speek1, tv_speek2 and rl_right_speak_button
        // are found, because it writes to all of them.
        initLang();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The status bar colour is applied on view creation, on resume and whenever the fragment
        // is shown again after being hidden. Switching between hidden and shown fragments
        // therefore restores this screen's colour.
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
     * Needs an attached activity, since both the colour lookup and the status bar change go
     * through getActivity().
     */
    private void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.de_title_bg));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        // Both values are read on every click. The speak buttons send the user to login when
        // either one is empty, and the clear confirmation deletes rows by the phone.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String phone = sps.getPreferenceValue("userPhone", "");


        Intent intent;
        switch (v.getId()) {
            case R.id.ic_yellow_clean:
                // Clearing asks for confirmation first. On confirm, this phone's rows are deleted
                // from the database and the in-memory list is emptied so the adapter shows
                // nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("温馨提示");
                builder.setMessage("要清空对话内容列表吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
                break;
            case R.id.ll_select_src:
                // Request codes 0 and 1 tell onActivityResult whether to update the source or the
                // target label. The "type" extra tells the picker the same side.
                intent = new Intent(getActivity(), SelectVoiceLanguageActivity.class);
                intent.putExtra("type", "0");
                intent.putExtra("isAudio", "1");
                startActivityForResult(intent, 0);
                break;

            case R.id.ll_select_dst:
                intent = new Intent(getActivity(), SelectVoiceLanguageActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("isAudio", "1");
                startActivityForResult(intent, 1);
                break;

            case R.id.text_exchange_lang_text_view:
                // Swaps the display tags and the short codes of the two sides together, so each
                // side keeps a matching pair. initLang then refreshes the labels and the speak
                // button state.
                String leftLanguageTypeVoice = ZZApplication.leftLanguageTypeVoice;
                String leftBDLanguageTypeVoice = ZZApplication.leftBDLanguageTypeVoice;
                ZZApplication.leftLanguageTypeVoice = ZZApplication.rightLanguageTypeVoice;
                ZZApplication.leftBDLanguageTypeVoice = ZZApplication.rightBDLanguageTypeVoice;
                ZZApplication.rightLanguageTypeVoice = leftLanguageTypeVoice;
                ZZApplication.rightBDLanguageTypeVoice = leftBDLanguageTypeVoice;

                initLang();
                break;

            case R.id.rl_left_speak_button:
                // Speech setup runs before the login check, so it happens even when the user is
                // then sent to log in.
                ZZApplication.getInstance().initSpeechUtility();

                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    return;
                }

                // When ZZApplication.isShowAd is set, each press adds one to the phone's stored
                // audio count, creating a row first if none exists. A new total above 3 needs a
                // trimmed "vipState" of exactly "1"; otherwise the VIP offer is shown and no
                // dictation starts. Example: stored "3" becomes 4, which is over 3, so the VIP
                // check applies; stored "2" becomes 3 and passes.
                if (ZZApplication.isShowAd) {
                    int dbLeftNum = 0;
                    if (dbCountHelper.isExists(phone)) {
                        //+1
                        String audioCount = dbCountHelper.getAudioCount(phone);
                        dbLeftNum = Integer.parseInt(audioCount) + 1;
                    } else {
                        //添加
                        dbCountHelper.insert(phone);
                        String audioCount = dbCountHelper.getAudioCount(phone);
                        dbLeftNum = Integer.parseInt(audioCount) + 1;
                    }
                    //修改
                    dbCountHelper.updateAudioCount(phone, String.valueOf(dbLeftNum));
                    if (dbLeftNum > 3) {
                        boolean vip = "1".equals(sps.getPreferenceValue("vipState", "").trim());
                        if (vip) {
                            type = "0";
                            // Runtime permissions only exist from Android M on. Below M dictation
                            // starts at once; from M on, doRequestPermission asks for microphone
                            // access first.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                this.doPassPermission();
                            } else {
                                this.doRequestPermission();
                            }
                        } else {
                            showNormalDialog2("开通VIP会员，解锁功能");
                        }
                    } else {
                        type = "0";
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            this.doPassPermission();
                        } else {
                            this.doRequestPermission();
                        }
                    }
                } else {
                    type = "0";
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        this.doPassPermission();
                    } else {
                        this.doRequestPermission();
                    }
                }

                break;

            // Mirrors the left button but sets type "1". Both buttons read and raise the same
            // per-phone audio count, so presses on either side add up toward the limit of 3.
            case R.id.rl_right_speak_button:
                ZZApplication.getInstance().initSpeechUtility();

                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    return;
                }

                if (ZZApplication.isShowAd) {
                    int dbRightNum = 0;
                    if (dbCountHelper.isExists(phone)) {
                        String audioCount = dbCountHelper.getAudioCount(phone);
                        dbRightNum = Integer.parseInt(audioCount) + 1;
                    } else {
                        //添加
                        dbCountHelper.insert(phone);
                        String audioCount = dbCountHelper.getAudioCount(phone);
                        dbRightNum = Integer.parseInt(audioCount) + 1;
                    }
                    //修改
                    dbCountHelper.updateAudioCount(phone, String.valueOf(dbRightNum));
                    if (dbRightNum > 3) {
                        boolean vip = "1".equals(sps.getPreferenceValue("vipState", "").trim());
                        if (vip) {
                            type = "1";
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                this.doPassPermission();
                            } else {
                                this.doRequestPermission();
                            }
                        } else {
                            showNormalDialog2("开通VIP会员，解锁功能");
                        }
                    } else {
                        type = "1";
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            this.doPassPermission();
                        } else {
                            this.doRequestPermission();
                        }
                    }
                } else {
                    type = "1";
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        this.doPassPermission();
                    } else {
                        this.doRequestPermission();
                    }
                }

                break;

            default:
                break;
        }
    }

    private void showNormalDialog2(String message) {
        // The dialog cannot be cancelled, so the user must tap a button. "去开通" opens
        // VipPayActivity and closes the dialog; the other button only closes it.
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
        normalDialog.show();
    }


    /**
     * Counts any stored vipState other than empty or "0" as VIP, and treats an empty value as "0".
     * This is wider than the speak buttons' check, which needs exactly "1".
     */
    public boolean isVip() {
        String vipType = sps.getPreferenceValue("vipState", "");
        vipType = TextUtils.isEmpty(vipType) ? "0" : vipType;
        if ("0".equals(vipType)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without a result intent leaves the labels unchanged, and the early
        // return also skips the superclass call.
        if (null == data) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        try {
            String name = data.getStringExtra("name");
            String englishName = data.getStringExtra("englishName");
            // The request code picks the side: 0 updates the source label, 1 the target label.
            // When ZZApplication.languageType is "0" the label shows the returned "name",
            // otherwise the "englishName". Any other code changes no label but still refreshes the
            // speak buttons.
            switch (requestCode) {
                case 0:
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
                    break;
            }

            // The button captions and visibility come from the static short codes, not from the
            // returned extras, so they show whatever those fields hold at this point.
            doSpeekButtonShow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each side's button caption from that side's short code. A code that matches none of the
     * listed ones leaves the left caption, and the right caption and visibility, as they were.
     * This method never changes the left button's visibility.
     */
    public void doSpeekButtonShow() {
        Log.e("xxx", "ZZApplication.leftBDLanguageTypeVoice==>" + ZZApplication.leftBDLanguageTypeVoice);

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


        // 右侧按钮只在部分语言下显示
        if ("zh".equals(ZZApplication.rightBDLanguageTypeVoice) || "yue".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            // Visible only for zh, yue, en, jp and kor. The codes ara, de, spa, fra, pt, ru and th
            // hide the button but still set its caption.
            tv_speek2.setText(R.string.zh_press_speak);
            rl_right_speak_button.setVisibility(View.VISIBLE);
        } else if ("ara".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.ara_press_speak);
            rl_right_speak_button.setVisibility(View.GONE);
        } else if ("de".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.de_press_speak);
            rl_right_speak_button.setVisibility(View.GONE);
        } else if ("en".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.en_press_speak);
            rl_right_speak_button.setVisibility(View.VISIBLE);
        } else if ("spa".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.spa_press_speak);
            rl_right_speak_button.setVisibility(View.GONE);
        } else if ("fra".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.fra_press_speak);
            rl_right_speak_button.setVisibility(View.GONE);
        } else if ("jp".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.jp_press_speak);
            rl_right_speak_button.setVisibility(View.VISIBLE);
        } else if ("kor".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.kor_press_speak);
            rl_right_speak_button.setVisibility(View.VISIBLE);
        } else if ("pt".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.pt_press_speak);
            rl_right_speak_button.setVisibility(View.GONE);
        } else if ("ru".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.ru_press_speak);
            rl_right_speak_button.setVisibility(View.GONE);
        } else if ("th".equals(ZZApplication.rightBDLanguageTypeVoice)) {
            tv_speek2.setText(R.string.th_press_speak);
            rl_right_speak_button.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one LanguageEntity per index of CommonUtil.transferZHLanguages, reading the name,
     * English name and code from transferZHLanguages, transferLanguages and transferBDLanguages at
     * the same index. The three arrays must therefore line up, and the last two must be at least
     * as long as the first. The entities whose English name equals the current left and right
     * voice tags become the label sources; if several match, the last one wins.
     */
    private void initLang() {
        List<LanguageEntity> languageList = new ArrayList<>();
        LanguageEntity entityLeft = null;
        LanguageEntity entityRight = null;
        for (int k = 0; k < CommonUtil.transferZHLanguages.length; k++) {
            LanguageEntity languageEntity = new LanguageEntity();
            languageEntity.setName(CommonUtil.transferZHLanguages[k]);
            languageEntity.setEnglishName(CommonUtil.transferLanguages[k]);
            languageEntity.setCode(CommonUtil.transferBDLanguages[k]);
            languageEntity.setSelected(false);
            languageList.add(languageEntity);

            if (languageEntity.getEnglishName().equals(ZZApplication.rightLanguageTypeVoice)) {
                entityRight = languageEntity;
            }

            if (languageEntity.getEnglishName().equals(ZZApplication.leftLanguageTypeVoice)) {
                entityLeft = languageEntity;
            }
        }

        // Both voice tags must match some English name in the table. If one does not, its entity
        // stays null and setText throws here.
        if ("0".equals(ZZApplication.languageType)) {
            tv_src.setText(entityLeft.getName());
            tv_dst.setText(entityRight.getName());
        } else {
            tv_src.setText(entityLeft.getEnglishName());
            tv_dst.setText(entityRight.getEnglishName());
        }

        doSpeekButtonShow();
    }


    /**
     * Handles REQUEST_CODE_TRANS_TXT. Type "0" translates content from the left code to the right
     * code, and type "1" the reverse. Any other request code returns null, and onSuccess returns
     * early on null.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_TRANS_TXT:
                if ("0".equals(type)) {
                    return action.translateTextForConversation(content, ZZApplication.leftBDLanguageTypeVoice, ZZApplication.rightBDLanguageTypeVoice);
                } else {
                    return action.translateTextForConversation(content, ZZApplication.rightBDLanguageTypeVoice, ZZApplication.leftBDLanguageTypeVoice);
                }

            default:
                break;
        }

        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The progress dialog is closed first, so it goes away even when the result is null or
        // cannot be parsed.
        DialogMaker.dismissProgressDialog();
        if (result == null)
            return;

        // Expects a JSON envelope whose "code" is 200 and whose "data" is itself a JSON string,
        // which is parsed a second time. Example: data
        // {"trans_result":[{"src":"你好","dst":"Hello"}]} yields src 你好 and dst Hello. A JSON
        // failure inside the try is printed and nothing is shown.
        String res = (String) result;
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_TRANS_TXT:
                try {
                    JSONObject json = new JSONObject(res);
                    int status = json.getInt("code");
                    if (status == 200) {
                        String data = json.getString("data");

                        JSONObject jsonObject = new JSONObject(data);
                        // error_code and trans_result are checked separately, so a payload with
                        // both shows the message and still stores the translation.
                        if (jsonObject.has("error_code")) {
                            String error_msg = jsonObject.getString("error_msg");
                            Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT).show();
                        }

                        if (jsonObject.has("trans_result")) {
                            JSONArray trans_result = jsonObject.getJSONArray("trans_result");
                            // Only the first trans_result entry is read.
                            JSONObject transObject = trans_result.getJSONObject(0);
                            String src = transObject.getString("src");
                            String dst = transObject.getString("dst");

                            String userPhone = sps.getPreferenceValue("userPhone", "");
                            // The stored row carries the speaker role and the target side's
                            // language. For type "0" that is the right side's tag and code, for
                            // "1" the left side's. The item click later uses this code to choose
                            // the playback voice.
                            if ("0".equals(type)) {
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setRole(type);
                                chatMessage.setBdLanguageType(ZZApplication.rightBDLanguageTypeVoice);
                                chatMessage.setLanguageType(ZZApplication.rightLanguageTypeVoice);
                                chatMessage.setSource(src);
                                chatMessage.setTarget(dst);
                                dbVoiceChatHelper.insert(userPhone, type, src, dst, "",
                                        ZZApplication.rightLanguageTypeVoice,
                                        ZZApplication.rightBDLanguageTypeVoice);
                            } else {
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setRole(type);
                                chatMessage.setBdLanguageType(ZZApplication.leftBDLanguageTypeVoice);
                                chatMessage.setLanguageType(ZZApplication.leftLanguageTypeVoice);
                                chatMessage.setSource(src);
                                chatMessage.setTarget(dst);
                                dbVoiceChatHelper.insert(userPhone, type, src, dst, "",
                                        ZZApplication.leftLanguageTypeVoice,
                                        ZZApplication.leftBDLanguageTypeVoice);
                            }

                            // The list is rebuilt from the database instead of appended to, so the
                            // screen shows exactly what was stored for this phone.
                            mDatas.clear();
                            mDatas.addAll(dbVoiceChatHelper.getAll(userPhone));
                            mAdapter.updateShow(mDatas);
                            try {
                                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    } else {
                        // Any code other than 200 shows the envelope's "message" as a toast.
                        String error_msg = json.getString("message");
                        Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * A failure only closes the progress dialog; no message is shown and no row is stored.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches mp3Url with a new OkHttp client per call, and the response is handled on OkHttp's
     * callback thread. The body is streamed into the fixed temp file, overwriting any earlier
     * clip. On success the path is posted to handler so the player dialog is built on the
     * handler's thread. Failures are only logged, and startTime feeds the total time in the log.
     */
    private void downloadFile() {
        final long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);
        Request request = new Request.Builder().url(mp3Url).build();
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
                    // 储存下载文件的目录
                    String savePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/";
                    String saveName = "baidu_fanyi_tmp_file.mp3";
                    File file = new File(savePath, saveName);
                    sink = Okio.buffer(Okio.sink(file));

                    // writeAll copies the whole body before the path is posted, so this method
                    // never hands the player a partly written file.
                    sink.writeAll(response.body().source());

                    sink.close();

                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));
                    Message msg = Message.obtain();
                    msg.obj = file.getAbsolutePath();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                } finally {
                    // The response is closed on every path, success or failure, which releases its
                    // connection.
                    response.close();
                    if (sink != null) sink.close();
                }

            }
        });
    }


    /**
     * On Android M and above, asks for RECORD_AUDIO with request code 1001 and shows the
     * explanation alert. When permission is granted, doPassPermission starts dictation; when it is
     * refused, nothing else happens here. Below M it starts dictation directly.
     */
    public void doRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(this.getActivity())
                    .mRequestCode(1001)
                    .mPerms(Manifest.permission.RECORD_AUDIO)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.语音对话功能,需要使用录音权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            doPassPermission();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, @NonNull List<String> permissions) {
                            super.onPermissionsDismiss(requestCode, permissions);
                        }
                    }).requestPermission();
        } else {
            doPassPermission();
        }
    }


    public void doPassPermission() {
        // Resets firstTime so the first result of this new session is translated, then maps the
        // speaking side's voice tag to a dictation language. Example: type "1" with right tag
        // "pt-BR" sets "pt_PT", "en-GB" maps to "en_us", and a tag matching no list, such as
        // "zh-CN", falls through to "zh_cn". The side's tag must not be null, because equals is
        // called on it.
        firstTime = true;

        SpeechUtil.init(getActivity());
        // 根据当前说话一方的语言选择听写语言
        if ("0".equals(type)) {
            if (ZZApplication.leftLanguageTypeVoice.equals("ja-JP")) {
                SpeechUtil.language = "ja_jp";
            } else if (ZZApplication.leftLanguageTypeVoice.equals("ko-KR")) {
                SpeechUtil.language = "ko_kr";
            } else if (ZZApplication.leftLanguageTypeVoice.equals("en-US") ||
                    ZZApplication.leftLanguageTypeVoice.equals("en-AE") ||
                    ZZApplication.leftLanguageTypeVoice.equals("en-AU") ||
                    ZZApplication.leftLanguageTypeVoice.equals("en-CA") ||
                    ZZApplication.leftLanguageTypeVoice.equals("en-GB") ||
                    ZZApplication.leftLanguageTypeVoice.equals("en-ID") ||
                    ZZApplication.leftLanguageTypeVoice.equals("en-IE") ||
                    ZZApplication.leftLanguageTypeVoice.equals("en-IN") ||
                    ZZApplication.leftLanguageTypeVoice.equals("en-NZ") ||
                    ZZApplication.leftLanguageTypeVoice.equals("en-PH") ||
                    ZZApplication.leftLanguageTypeVoice.equals("en-SA") ||
                    ZZApplication.leftLanguageTypeVoice.equals("en-SG") ||
                    ZZApplication.leftLanguageTypeVoice.equals("en-ZA")
            ) {
                SpeechUtil.language = "en_us";
            } else if (ZZApplication.leftLanguageTypeVoice.equals("ru-RU")) {
                SpeechUtil.language = "ru-ru";
            } else if (ZZApplication.leftLanguageTypeVoice.equals("th-TH")) {
                SpeechUtil.language = "th_TH";
            } else if (ZZApplication.leftLanguageTypeVoice.equals("ar-SA")) {
                SpeechUtil.language = "ar_il";
            } else if (ZZApplication.leftLanguageTypeVoice.equals("de-DE") ||
                    ZZApplication.leftLanguageTypeVoice.equals("de-CH") ||
                    ZZApplication.leftLanguageTypeVoice.equals("de-AT")
            ) {
                SpeechUtil.language = "de_DE";
            } else if (ZZApplication.leftLanguageTypeVoice.equals("pt-PT") ||
                    ZZApplication.leftLanguageTypeVoice.equals("pt-BR")
            ) {
                SpeechUtil.language = "pt_PT";
            } else if (ZZApplication.leftLanguageTypeVoice.equals("fr-FR") ||
                    ZZApplication.leftLanguageTypeVoice.equals("fr-BE") ||
                    ZZApplication.leftLanguageTypeVoice.equals("fr-CA") ||
                    ZZApplication.leftLanguageTypeVoice.equals("fr-CH")
            ) {
                SpeechUtil.language = "fr_fr";
            } else if (ZZApplication.leftLanguageTypeVoice.equals("es-ES") ||
                    ZZApplication.leftLanguageTypeVoice.equals("es-CL") ||
                    ZZApplication.leftLanguageTypeVoice.equals("es-CO") ||
                    ZZApplication.leftLanguageTypeVoice.equals("es-MX") ||
                    ZZApplication.leftLanguageTypeVoice.equals("es-US")
            ) {
                SpeechUtil.language = "es_es";
            } else {
                // Anything not matched above falls back to Chinese dictation, Cantonese when this
                // side's voice language is Cantonese.
                if (ZZApplication.leftLanguageTypeVoice.equals("yue-CN")) {
                    SpeechUtil.language = "yue-CN";
                } else {
                    SpeechUtil.language = "zh_cn";
                }
            }


        } else {
            // Same mapping table for the right side. Both branches must be changed together when a
            // language is added.
            if (ZZApplication.rightLanguageTypeVoice.equals("ja-JP")) {
                SpeechUtil.language = "ja_jp";
            } else if (ZZApplication.rightLanguageTypeVoice.equals("ko-KR")) {
                SpeechUtil.language = "ko_kr";
            } else if (ZZApplication.rightLanguageTypeVoice.equals("en-US") ||
                    ZZApplication.rightLanguageTypeVoice.equals("en-AE") ||
                    ZZApplication.rightLanguageTypeVoice.equals("en-AU") ||
                    ZZApplication.rightLanguageTypeVoice.equals("en-CA") ||
                    ZZApplication.rightLanguageTypeVoice.equals("en-GB") ||
                    ZZApplication.rightLanguageTypeVoice.equals("en-ID") ||
                    ZZApplication.rightLanguageTypeVoice.equals("en-IE") ||
                    ZZApplication.rightLanguageTypeVoice.equals("en-IN") ||
                    ZZApplication.rightLanguageTypeVoice.equals("en-NZ") ||
                    ZZApplication.rightLanguageTypeVoice.equals("en-PH") ||
                    ZZApplication.rightLanguageTypeVoice.equals("en-SA") ||
                    ZZApplication.rightLanguageTypeVoice.equals("en-SG") ||
                    ZZApplication.rightLanguageTypeVoice.equals("en-ZA")
            ) {
                SpeechUtil.language = "en_us";
            } else if (ZZApplication.rightLanguageTypeVoice.equals("ru-RU")) {
                SpeechUtil.language = "ru-ru";
            } else if (ZZApplication.rightLanguageTypeVoice.equals("th-TH")) {
                SpeechUtil.language = "th_TH";
            } else if (ZZApplication.rightLanguageTypeVoice.equals("ar-SA")) {
                SpeechUtil.language = "ar_il";
            } else if (ZZApplication.rightLanguageTypeVoice.equals("de-DE") ||
                    ZZApplication.rightLanguageTypeVoice.equals("de-CH") ||
                    ZZApplication.rightLanguageTypeVoice.equals("de-AT")
            ) {
                SpeechUtil.language = "de_DE";
            } else if (ZZApplication.rightLanguageTypeVoice.equals("pt-PT") ||
                    ZZApplication.rightLanguageTypeVoice.equals("pt-BR")
            ) {
                SpeechUtil.language = "pt_PT";
            } else if (ZZApplication.rightLanguageTypeVoice.equals("fr-FR") ||
                    ZZApplication.rightLanguageTypeVoice.equals("fr-BE") ||
                    ZZApplication.rightLanguageTypeVoice.equals("fr-CA") ||
                    ZZApplication.rightLanguageTypeVoice.equals("fr-CH")
            ) {
                SpeechUtil.language = "fr_fr";
            } else if (ZZApplication.rightLanguageTypeVoice.equals("es-ES") ||
                    ZZApplication.rightLanguageTypeVoice.equals("es-CL") ||
                    ZZApplication.rightLanguageTypeVoice.equals("es-CO") ||
                    ZZApplication.rightLanguageTypeVoice.equals("es-MX") ||
                    ZZApplication.rightLanguageTypeVoice.equals("es-US")
            ) {
                SpeechUtil.language = "es_es";
            } else {
                if (ZZApplication.rightLanguageTypeVoice.equals("yue-CN")) {
                    SpeechUtil.language = "yue-CN";
                } else {
                    SpeechUtil.language = "zh_cn";
                }
            }

        }

        SpeechUtil.startDictation(new SpeechUtil.SpeechCallback() {
            @Override
            public void dictationResults(String result) {
                // An empty result is skipped without clearing firstTime, so a later non-empty
                // result of the same session is still translated.
                if (result.isEmpty()) {
                    return;
                }

                // 只翻译本次听写的第一条结果
                if (firstTime) {
                    firstTime = false;

                    // content must be written before request, because doInBackground reads it when
                    // the translation runs.
                    content = result;
                    request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
                }
            }
        });
    }


    /**
     * Same confirmation and deletion as the clear icon in onClick, callable directly. On confirm
     * it removes this phone's rows and empties the shown list.
     */
    public void onClearClick() {
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String phone = sps.getPreferenceValue("userPhone", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("要清空对话内容列表吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
