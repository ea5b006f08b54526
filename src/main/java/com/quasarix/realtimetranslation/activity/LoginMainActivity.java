/*
 * Offers the login choice screen. The one-key button asks the UMVerify SDK for a login token. The
 * other button, and any SDK failure whose code is not 700000, hand over to LoginActivity. sdkInit
 * builds the single token listener and helper, and onCreate runs it before BaseUIConfig.init,
 * which is given that helper. A token that arrives is kept in oneKeyLoginToken and sent through
 * request, whose doInBackground calls quickLogin. onSuccess then stores the returned session token
 * and user fields in SharedPreferencesSettings and closes the auth page, which is also quit on
 * token failure, request failure and parse errors.
 */
package com.quasarix.realtimetranslation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.log.Logger;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.util.umengOneKey.config.AuthPageConfig;
import com.quasarix.realtimetranslation.util.umengOneKey.config.BaseUIConfig;
import com.quasarix.realtimetranslation.widgets.DialogMaker;

import org.json.JSONObject;

public class LoginMainActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_base_title;
    private Button btn_login;
    private ImageView iv_left;
    private SharedPreferencesSettings sps;
    private AuthPageConfig mUIConfig;
    private Button shanyan_view_bt_one_key_login;
    private UMVerifyHelper mPhoneNumberAuthHelper;
    private UMTokenResultListener mTokenResultListener;
    private ProgressDialog mProgressDialog;
    /**
     * Read once in onCreate and sent with the quick-login request; it is an empty string when the
     * package version cannot be read.
     */
    private String versionId;
    /**
     * Set by getResultWithToken just before the request and read by doInBackground, so it holds
     * only the latest token the SDK returned.
     */
    private String oneKeyLoginToken;

    /**
     * Opens this screen with CLEAR_TOP and SINGLE_TOP, then calls the application's finishAll; any
     * exception from either step is printed and swallowed, so callers never see it.
     */
    public static void start(Context context) {
         try {
             Intent intent = new Intent(context, LoginMainActivity.class);
             intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
             context.startActivity(intent);
             ZZApplication.getInstance().finishAll();
         } catch (Exception e) {
             e.printStackTrace();
         }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        ZZApplication.getInstance().addActivity(this);
        handleMaterialStatusBar();
        setStatusBarMode(this,true);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText("选择登录方式");
        // initView must run before initListener, which calls setOnClickListener on the buttons
        // found here and would otherwise hit null fields.
        initView();
        findViewById(R.id.iv_left).setOnClickListener(this);

        initListener();
        sps = new SharedPreferencesSettings(this);
        // sdkInit creates mPhoneNumberAuthHelper, so it has to come before BaseUIConfig.init,
        // which is handed that helper; mUIConfig in turn must exist before onResume and the token
        // callbacks use it.
        sdkInit();
        mUIConfig = BaseUIConfig.init(this, mPhoneNumberAuthHelper);
        versionId = getAppVersionName(LoginMainActivity.this);
    }

    /**
     * Builds the one token listener used by both helper lookups, here and in oneKeyLogin, then
     * registers the SDK key held in ZZApplication.umeng_one_key_login.
     */
    public void sdkInit() {
        mTokenResultListener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                // The loading dialog opened by getLoginToken is closed on every success callback,
                // whatever code it carries.
                hideLoadingDialog();
                try {
                    UMTokenRet tokenRet = UMTokenRet.fromJson(ret);
                    if ("600001".equals(tokenRet.getCode())) {
                        //唤起授权页成功
                        Log.e("xxx", "唤起授权页成功：" + ret);
                    }
                    // Only code 600000 leads to a login request; any other success code is at most
                    // logged and leaves the auth page as it is.
                    if ("600000".equals(tokenRet.getCode())) {
                        //获取token成功
                        Log.e("xxx", "获取token成功");
                        getResultWithToken(tokenRet.getToken());
                        // The page config is released once the login request has been started,
                        // without waiting for the server's reply.
                        mUIConfig.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(final String ret) {
                //获取token失败
                Log.e("xxx", "获取token失败：" + ret);
                hideLoadingDialog();
                // quitLoginPage is called before the code is read, so it happens in both branches
                // below and also when the JSON cannot be parsed.
                mPhoneNumberAuthHelper.quitLoginPage();
                try {
                    UMTokenRet tokenRet = UMTokenRet.fromJson(ret);
                    // Code 700000 only closes this screen; every other code shows a hint and opens
                    // LoginActivity instead. If parsing throws, neither happens and this screen
                    // stays open.
                    if ("700000".equals(tokenRet.getCode())) {
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "一键登录失败切换到其他登录方式", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(LoginMainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the config is released even when parsing the
                // failure JSON throws.
                mUIConfig.release();
            }
        };
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(this, mTokenResultListener);
        mPhoneNumberAuthHelper.setAuthSDKInfo(ZZApplication.umeng_one_key_login);
    }

    private void oneKeyLogin() {
        // Fetches the helper again, this time with the application context and the same listener,
        // before each login attempt.
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(getApplicationContext(), mTokenResultListener);
        mUIConfig.configAuthPage();
        // The auth page is configured first, then 5000 is passed to the SDK as the token request
        // timeout.
        getLoginToken(5000);
    }

    /**
     * 获取登录 token
     *
     * @param timeOut 超时时间
     */
    public void getLoginToken(int timeOut) {
        // The dialog is shown after the SDK call starts; hideLoadingDialog in either listener
        // callback closes it.
        mPhoneNumberAuthHelper.getLoginToken(LoginMainActivity.this, timeOut);
        showLoadingDialog("正在唤起授权页");
    }

    /**
     * 获取login信息
     *
     * @param token 获取的token
     */
    public void getResultWithToken(String token) {
        // 携带 token 请求一键登录接口
        oneKeyLoginToken = token;
        // doInBackground takes no token argument, so the token reaches quickLogin only through the
        // oneKeyLoginToken field set above.
        request(SealHttpAction.REQUEST_CODE_ONE_KEY_LOGIN);
    }

    /**
     * 展示 load 框
     *
     * @param title
     */
    public void showLoadingDialog(String title) {
        // One dialog is created lazily and then reused; later calls only change its message before
        // showing it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(LoginMainActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(title);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * 隐藏 loading 框
     */
    public void hideLoadingDialog() {
        // Does nothing when no dialog was ever created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the lifecycle on to the auth page config; mUIConfig is set in onCreate, which
        // runs before onResume.
        mUIConfig.onResume();
    }

    private void handleMaterialStatusBar() {
        // setStatusBarColor exists only from API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The translucent flag is cleared and bar-background drawing is enabled because the window
        // paints the status bar colour only in that mode.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    public static void setStatusBarMode(Activity activity, boolean isDarkFont) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  // 无状态栏字体颜色修改
            return;
        }

        Window window = activity.getWindow();
        View decor = window.getDecorView();
        if (decor != null) {
            // Reads the current flags first so that only the light-status-bar bit changes; on the
            // white bar set by handleMaterialStatusBar, true gives dark status icons.
            int ui = decor.getSystemUiVisibility();
            if (isDarkFont) { //修改
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {    // 还原
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(ui);
        }
    }



    private void initView() {
        shanyan_view_bt_one_key_login = (Button) findViewById(R.id.shanyan_view_bt_one_key_login);
        btn_login = (Button) findViewById(R.id.btn_login);
        iv_left = (ImageView) findViewById(R.id.iv_left);
    }

    private void initListener() {
        iv_left.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        shanyan_view_bt_one_key_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back arrow only finishes. The btn_login branch replaces this screen with
        // LoginActivity. The one-key button starts the SDK flow without finishing this screen.
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_login:
                Intent intent = new Intent(LoginMainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.shanyan_view_bt_one_key_login:
                oneKeyLogin();
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode){
            case SealHttpAction.REQUEST_CODE_ONE_KEY_LOGIN:
                // Sends the platform sign, the SDK token, the app key and the version read in
                // onCreate; other request codes fall through to null.
                return action.quickLogin(ZZApplication.platSign,oneKeyLoginToken , ZZApplication.umeng_App_Key, versionId);

            default:
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        // A null result ends here, so nothing is stored and the auth page stays open.
        if  (result == null){
            return;
        }
        switch (requestCode){

            case SealHttpAction.REQUEST_CODE_ONE_KEY_LOGIN:
            try{
                    String response = (String) result;
                    JSONObject object = new JSONObject(response);
                    // getString throws when a key is missing; the catch below then skips storing
                    // anything and closes the auth page.
                    String code = object.getString("code");
                    Logger.e("xxx", "response code = " + code);
                    // Only code "200" stores a session. data, token and userInfo are read with
                    // getString or getJSONObject, so a missing one throws into the catch. The
                    // optString fields fall back to an empty string when absent.
                    if (code.equals("200")) {
                        JSONObject data = object.getJSONObject("data");
                        String token = data.getString("token");
                        JSONObject userInfo = data.getJSONObject("userInfo");
                        String userCode = userInfo.optString("userCode");
                        String userPhone = userInfo.optString("userPhone");
                        String userName = userInfo.optString("userName");
                        String userUrl = userInfo.optString("userUrl");
                        String vipState = userInfo.optString("vipState");
                        String vipTime = userInfo.optString("vipTime");
                        String vipDay = userInfo.optString("vipDay");
                        String gender = userInfo.optString("gender");
                        String birthDay = userInfo.optString("birthDay");

                        // These keys, tokenid and userPhone among them, are the ones
                        // MainNormalActivity.onResume checks before refreshing the user info.
                        sps.setPreferenceValue("tokenid", token);
                        sps.setPreferenceValue("userCode", userCode);
                        sps.setPreferenceValue("userPhone", userPhone);
                        sps.setPreferenceValue("userName", userName);
                        sps.setPreferenceValue("userUrl", userUrl);
                        sps.setPreferenceValue("vipState", vipState);
                        sps.setPreferenceValue("vipTime", vipTime);
                        sps.setPreferenceValue("vipDay", vipDay);
                        sps.setPreferenceValue("gender", gender);
                        sps.setPreferenceValue("birthDay", birthDay);
                        // Success closes the SDK page and then this screen before the confirmation
                        // toast.
                        mPhoneNumberAuthHelper.quitLoginPage();

                        finish();
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // For any other code the server message is shown and the auth page stays
                        // open; a missing message key throws, and the catch quits the page
                        // instead.
                        Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    mPhoneNumberAuthHelper.quitLoginPage();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        try{
            // A failed request closes the progress dialog and the auth page but keeps this screen
            // open; exceptions from either call are printed and ignored.
            DialogMaker.dismissProgressDialog();
            mPhoneNumberAuthHelper.quitLoginPage();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null or empty versionName gives "". A lookup exception is logged and leaves the initial ""
     * in place, so callers always get a non-null string.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {

            Log.e("VersionInfo", "Exception", e);

        }
        return versionName;
    }
}
