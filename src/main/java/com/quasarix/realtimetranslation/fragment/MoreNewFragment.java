/*
 * Shows a tools screen where the user picks a source and a target language and opens one of
 * several translation screens for photos, the camera, video, audio or document files. initView
 * binds the widgets and sets which buttons are visible from ZZApplication flags. It then fills the
 * two language spinners and attaches listeners that keep fromLangCode and toLangCode in step with
 * the selections. Every button goes through the single onClick switch. The camera path checks the
 * stored login values, then asks for the camera permission before starting CameraActivity.
 */
package com.quasarix.realtimetranslation.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.activity.camera.CameraActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.AudioFanYiActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.ImageFanYiActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.NewWordFanYiActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.PdfFanYiActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.TextFanYiActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.VideoFanYiActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.WordFanYiActivity;
import com.quasarix.realtimetranslation.adapter.LanguageAdapter;
import com.quasarix.realtimetranslation.util.LangUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.util.List;
import java.util.Map;

/**
 * 更多
 */
public class MoreNewFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    private Spinner fromLangSpinner, toLangSpinner;
    private LanguageAdapter fromLangAdapter, toLangAdapter;
    /**
     * Each holds the value of the selected adapter entry; initLang sets them to "auto" and "en".
     */
    private String fromLangCode, toLangCode;

    private TextView exchangeLangTextView;
    /**
     * Each of these buttons uses this fragment as its click listener, so each one needs a case in
     * onClick.
     */
    private Button bt_photo_txt, bt_camera_txt, bt_video_txt, bt_audio_txt, bt_word, bt_pdf, bt_txt, bt_excel, bt_ppt;
    private LinearLayout ll_excel_ppt;

    /**
     * Holds the category from the arguments, but initView replaces it with the stored "category"
     * preference when one exists.
     */
    private String categoryStr = "";
    private SharedPreferencesSettings sps;

    /**
     * Stores the category under the "category" key, which initView reads back with getArguments.
     */
    public static MoreNewFragment newInstance(String category) {
        MoreNewFragment fragment = new MoreNewFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more_tools;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the key is absent, getString returns null, and that null becomes the preference
            // default below.
            categoryStr = bundle.getString("category");
        }
        sps = new SharedPreferencesSettings(getActivity());
        // The stored preference takes priority, and the argument is only the fallback default.
        categoryStr = sps.getPreferenceValue("category", categoryStr);

        fromLangSpinner = (Spinner) findView(R.id.text_from_lang_spinner);
        toLangSpinner = (Spinner) findView(R.id.text_to_lang_spinner);
        exchangeLangTextView = (TextView) findView(R.id.text_exchange_lang_text_view);
        bt_photo_txt = (Button) findView(R.id.bt_photo_txt);
        bt_photo_txt.setOnClickListener(this);
        bt_camera_txt = (Button) findView(R.id.bt_camera_txt);
        bt_camera_txt.setOnClickListener(this);
        bt_video_txt = (Button) findView(R.id.bt_video_txt);
        bt_video_txt.setOnClickListener(this);
        bt_audio_txt = (Button) findView(R.id.bt_audio_txt);
        bt_audio_txt.setOnClickListener(this);
        bt_word = (Button) findView(R.id.bt_word);
        bt_word.setOnClickListener(this);
        bt_pdf = (Button) findView(R.id.bt_pdf);
        bt_pdf.setOnClickListener(this);
        bt_txt = (Button) findView(R.id.bt_txt);
        bt_txt.setOnClickListener(this);
        ll_excel_ppt = (LinearLayout) findView(R.id.ll_excel_ppt);
        bt_excel = (Button) findView(R.id.bt_excel);
        bt_excel.setOnClickListener(this);
        bt_ppt = (Button) findView(R.id.bt_ppt);
        bt_ppt.setOnClickListener(this);

        // When ZZApplication.isJiaMi is set, the video and audio buttons are hidden; otherwise
        // both are shown.
        if (ZZApplication.isJiaMi) {
            bt_video_txt.setVisibility(View.GONE);
            bt_audio_txt.setVisibility(View.GONE);
        } else {
            bt_video_txt.setVisibility(View.VISIBLE);
            bt_audio_txt.setVisibility(View.VISIBLE);
        }

        // Only mode "2" shows the Excel/PPT row, and "1" and "3" hide it. Any other value leaves
        // the row as the layout defines it.
        if ("1".equals(ZZApplication.switchRemarkMode)) {
            ll_excel_ppt.setVisibility(View.GONE);
        } else if ("2".equals(ZZApplication.switchRemarkMode)) {
            ll_excel_ppt.setVisibility(View.VISIBLE);
        } else if ("3".equals(ZZApplication.switchRemarkMode)) {
            ll_excel_ppt.setVisibility(View.GONE);
        }

        initLang();
        initListener();
    }

    private void initLang() {
        // The from and to lists come from separate LangUtil methods, so a position in one spinner
        // need not mean the same language in the other.
        fromLangAdapter = new LanguageAdapter(getActivity(), LangUtil.getTextualFromLangList());
        toLangAdapter = new LanguageAdapter(getActivity(), LangUtil.getTextualToLangList());
        fromLangSpinner.setAdapter(fromLangAdapter);
        toLangSpinner.setAdapter(toLangAdapter);

        // The codes are set directly here because the listeners are attached only later, in
        // initListener. These defaults stand for selections 0 and 1 until a listener overwrites
        // them.
        fromLangCode = "auto";
        toLangCode = "en";

        fromLangSpinner.setSelection(0);
        toLangSpinner.setSelection(1);
    }

    private void initListener() {
        fromLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each adapter item is a map, and the value of its first entry is the language
                // code. An empty map would make next() throw NoSuchElementException.
                Map.Entry<String, String> entry = fromLangAdapter.getItem(position).entrySet().iterator().next();
                fromLangCode = entry.getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        toLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Map.Entry<String, String> entry = toLangAdapter.getItem(position).entrySet().iterator().next();
                toLangCode = entry.getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        exchangeLangTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping is refused while the source is "auto", and a toast explains why.
                if (fromLangCode.equals("auto")) {
                    Toast.makeText(getActivity(), "源语言为自动检测无法交换", Toast.LENGTH_SHORT).show();
                } else {
                    int tmpFromIndex = fromLangSpinner.getSelectedItemPosition();
                    int tmpToIndex = toLangSpinner.getSelectedItemPosition();

                    // The positions shift by one between the lists: the source takes the target
                    // position plus one, and the target takes the source position minus one. For
                    // example, source 4 and target 2 become source 3 and target 3. The spinner
                    // listeners then update both codes.
                    fromLangSpinner.setSelection(tmpToIndex + 1);
                    toLangSpinner.setSelection(tmpFromIndex - 1);
                }
            }
        });
    }


    /**
     * No data loading is needed, so this base-class hook is left empty.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBar();
    }

    /**
     * A fragment switched with show/hide does not get onResume, so the colour is also reapplied
     * when it is unhidden.
     */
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
     * Uses the host activity both for the window being coloured and for the colour resource.
     */
    private void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(),
                getActivity().getResources().getColor(R.color.de_title_bg));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {

        // The login values are read on every click, so a login made elsewhere takes effect without
        // recreating the fragment.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String userphone = sps.getPreferenceValue("userPhone", "");

        switch (v.getId()) {
            case R.id.bt_photo_txt:
                startActivity(new Intent(getActivity(), ImageFanYiActivity.class));
                break;
            case R.id.bt_camera_txt:
                // The camera needs both a token and a phone number; if either is empty, the user
                // goes to LoginMainActivity instead.
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userphone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    doRequestPermission();
                }
                break;
            case R.id.bt_video_txt:
                startActivity(new Intent(getActivity(), VideoFanYiActivity.class));
                break;
            case R.id.bt_audio_txt:
                startActivity(new Intent(getActivity(), AudioFanYiActivity.class));
                break;
            case R.id.bt_word:
                // Mode "3" opens the dedicated Word screen. Any other mode opens
                // NewWordFanYiActivity with the "filetype" extra "3".
                if ("3".equals(ZZApplication.switchRemarkMode)) {
                    startActivity(new Intent(getActivity(), WordFanYiActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), NewWordFanYiActivity.class);
                    intent.putExtra("filetype", "3");
                    startActivity(intent);
                }
                break;
            case R.id.bt_pdf:
                // Same split as the Word button, but the shared screen receives filetype "4".
                if ("3".equals(ZZApplication.switchRemarkMode)) {
                    startActivity(new Intent(getActivity(), PdfFanYiActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), NewWordFanYiActivity.class);
                    intent.putExtra("filetype", "4");
                    startActivity(intent);
                }
                break;
            case R.id.bt_txt:
                // Same split again, with filetype "9" for the shared screen.
                if ("3".equals(ZZApplication.switchRemarkMode)) {
                    startActivity(new Intent(getActivity(), TextFanYiActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), NewWordFanYiActivity.class);
                    intent.putExtra("filetype", "9");
                    startActivity(intent);
                }
                break;
            // Excel and PPT always open NewWordFanYiActivity whatever the mode, with filetype "6"
            // and "5".
            case R.id.bt_excel:
                Intent intent = new Intent(getActivity(), NewWordFanYiActivity.class);
                intent.putExtra("filetype", "6");
                startActivity(intent);
                break;
            case R.id.bt_ppt:
                Intent it = new Intent(getActivity(), NewWordFanYiActivity.class);
                it.putExtra("filetype", "5");
                startActivity(it);
                break;
            default:
                break;
        }
    }

    /**
     * A missing or empty "vipState" counts as "0". Any other stored value counts as VIP, not just
     * "1".
     */
    public boolean isVip() {
        String vip = sps.getPreferenceValue("vipState", "");
        String vv = TextUtils.isEmpty(vip) ? "0" : vip;
        if ("0".equals(vv)) {
            return false;
        }
        return true;
    }

    /**
     * The dialog cannot be cancelled, so the user must press a button. "去开通" opens VipPayActivity
     * and dismisses the dialog; "取消" only closes it.
     */
    private void showNormalDialog2(String message) {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(getActivity());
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

    public void doRequestPermission() {
        // Runtime permission requests start at Android 6.0 (M). Older versions grant the camera at
        // install time, so the camera starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(getActivity())
                    .mRequestCode(1001)
                    .mPerms(Manifest.permission.CAMERA)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.拍照翻译功能,需要使用照相机权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        // Only a granted result goes on to the camera. On a dismissal, nothing
                        // happens here beyond the library's own handling.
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

    public void doPassPermission() {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra("MongolianLayerType", CameraActivity.MongolianLayerType.IDCARD_POSITIVE);
        // The intent is started through the host activity, so request code 2005 reaches the
        // activity's onActivityResult, not this fragment's. getActivity() must be non-null at this
        // point.
        getActivity().startActivityForResult(intent, 2005);
    }


}
