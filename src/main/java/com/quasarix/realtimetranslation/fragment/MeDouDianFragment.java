/*
 * Shows the stored user (header image, name, phone, VIP state) from shared preferences, and lets
 * the user edit their profile, log in, open VIP payment or remove the account. showUser redraws
 * everything from the prefs on resume, when the fragment is unhidden, and on any prefs change
 * while it is visible. Removing the account is a confirm dialog, then request 73 through the base
 * class's background and success/failure callbacks. On success it blanks every key in USER_KEYS
 * and opens the login screen.
 */
package com.quasarix.realtimetranslation.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.ReviseInfoActivity;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.widgets.CircleImageView;

import org.json.JSONObject;

/**
 * 我的 (tab 4): the stored user from the prefs MainNormalActivity refreshes, the VIP row and
 * remove account. Logged out (no tokenid or userPhone) the header opens the login screen.
 */
public class MeDouDianFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    /** The user prefs LoginMainActivity and MainNormalActivity write; removing the account clears them. */
    private static final String[] USER_KEYS = {"tokenid", "userCode", "userPhone", "userName", "userUrl",
            "vipState", "vipTime", "vipDay", "gender", "birthDay"};

    /**
     * Built in initView; isLogin and showUser read every value through it.
     */
    private SharedPreferencesSettings sps;
    private CircleImageView iv_user_header;
    private TextView tv_user_name, tv_user_phone, tv_vip_state, tv_vip_time, tv_remove_account;
    /**
     * Cached by showUser, and doInBackground sends it, so a removal uses the phone from the most
     * recent redraw.
     */
    private String userPhone = "";

    // MainNormalActivity's refresh (request 4) lands after onResume: show it when it arrives.
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    // Fires for any key, and each change redraws the whole view. The guard skips
                    // detached or hidden states; onHiddenChanged catches up when the fragment is
                    // shown again.
                    if (isAdded() && !isHidden()) {
                        showUser();
                    }
                }
            };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView() {
        // Made together with the views, because showUser uses both.
        sps = new SharedPreferencesSettings(getActivity());
        iv_user_header = findView(R.id.iv_user_header);
        tv_user_name = findView(R.id.tv_user_name);
        tv_user_phone = findView(R.id.tv_user_phone);
        tv_vip_state = findView(R.id.tv_vip_state);
        tv_vip_time = findView(R.id.tv_vip_time);
        tv_remove_account = findView(R.id.tv_remove_account);
        findView(R.id.rl_user_header).setOnClickListener(this);
        findView(R.id.rl_vip).setOnClickListener(this);
        tv_remove_account.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so no prefs updates arrive in the background. The
        // immediate showUser covers changes made before registration.
        getActivity().getSharedPreferences(SharedPreferencesSettings.NAME, Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(prefsListener);
        showUser();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must mirror the onResume registration, or updates would keep redrawing a paused
        // fragment.
        getActivity().getSharedPreferences(SharedPreferencesSettings.NAME, Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching tabs with hide/show does not call onResume, so the view is refreshed here.
        if (!hidden) {
            showUser();
        }
    }

    /**
     * Both values must be non-empty: a token with an empty phone counts as logged out.
     */
    private boolean isLogin() {
        return !TextUtils.isEmpty(sps.getPreferenceValue("tokenid", ""))
                && !TextUtils.isEmpty(sps.getPreferenceValue("userPhone", ""));
    }

    private void showUser() {
        // Before the layout exists the views are null, so nothing is drawn.
        if (rootView == null) {
            return;
        }
        boolean login = isLogin();
        userPhone = sps.getPreferenceValue("userPhone", "");
        // An exception from starting the image load is only printed, so the text fields below are
        // still filled.
        try {
            RequestOptions requestOptions = new RequestOptions().centerCrop()
                    .error(R.drawable.mine_image_defaul_n).diskCacheStrategy(DiskCacheStrategy.ALL);
            // A logged-out user always gets the default image, even if an old userUrl is stored; a
            // URL that fails to load also falls back to it via error().
            String userUrl = login ? sps.getPreferenceValue("userUrl", "") : "";
            if (TextUtils.isEmpty(userUrl)) {
                Glide.with(this).load(R.drawable.mine_image_defaul_n).apply(requestOptions).into(iv_user_header);
            } else {
                Glide.with(this).load(userUrl).apply(requestOptions).into(iv_user_header);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged-out state: hint text, empty phone and VIP time, the "open VIP" label, and the
        // remove-account row hidden.
        if (!login) {
            tv_user_name.setText(R.string.me_login_hint);
            tv_user_phone.setText("");
            tv_vip_state.setText(R.string.me_vip_open);
            tv_vip_time.setText("");
            tv_remove_account.setVisibility(View.GONE);
            return;
        }
        String userName = sps.getPreferenceValue("userName", "");
        if (TextUtils.isEmpty(userName)) {
            // With no stored name, the app name and userCode are joined, e.g. code "A12" gives the
            // app name followed by "A12".
            userName = getString(R.string.app_name) + sps.getPreferenceValue("userCode", "");
        }
        tv_user_name.setText(userName);
        tv_user_phone.setText(userPhone);
        // Only exactly "1" counts as VIP, and a missing value reads as "0". vipTime and vipDay
        // fill the two arguments of me_vip_time.
        if ("1".equals(sps.getPreferenceValue("vipState", "0"))) {
            tv_vip_state.setText(R.string.me_vip_on);
            tv_vip_time.setText(getString(R.string.me_vip_time, sps.getPreferenceValue("vipTime", ""),
                    sps.getPreferenceValue("vipDay", "")));
        } else {
            tv_vip_state.setText(R.string.me_vip_open);
            tv_vip_time.setText("");
        }
        tv_remove_account.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_header:
                // Login state is read again at click time, not taken from the last redraw.
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), ReviseInfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            case R.id.rl_vip:
                startActivity(new Intent(getActivity(), VipPayActivity.class));
                break;
            case R.id.tv_remove_account:
                // Only the positive button starts the removal; cancel just closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage(R.string.me_remove_account_confirm)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The base class runs doInBackground with this code and then calls
                                // onSuccess or onFailure with it.
                                request(73);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        if (requestCode == 73) {
            // Any request code other than 73 returns null.
            return action.removeAccount(userPhone);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The reply can arrive after the fragment is detached; the toasts and
        // LoginMainActivity.start need an activity.
        if (requestCode != 73 || getActivity() == null) {
            return;
        }
        try {
            // A non-String or malformed result lands in the catch, which shows the network error
            // and leaves the stored user untouched.
            JSONObject object = new JSONObject((String) result);
            // optString turns a numeric 200 into "200" too, so both forms of the code pass.
            if (!"200".equals(object.optString("code"))) {
                Toast.makeText(getActivity(), object.optString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        // Blanking tokenid and userPhone makes isLogin false; if the fragment is visible, the
        // prefs listener redraws it in the logged-out state.
        for (String key : USER_KEYS) {
            sps.setPreferenceValue(key, "");
        }
        Toast.makeText(getActivity(), "账号已注销", Toast.LENGTH_SHORT).show();
        LoginMainActivity.start(getActivity());
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // The base class's handling runs first; the toast is shown only while attached.
        super.onFailure(requestCode, state, result);
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }
    }
}
