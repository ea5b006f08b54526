/*
 * Shows the splash screen and decides where the app goes next. On first launch it shows a privacy
 * dialog that cannot be cancelled. Only after the user agrees, now or on an earlier launch, does
 * it call initSDK and fire the ad request. doInBackground fetches the ad config and onSuccess
 * parses it into static ZZApplication switches. Every result, including failure and bad JSON, ends
 * in start(boolean, String), which sets ZZApplication.isShowAd and opens MainNormalActivity.
 */
package com.quasarix.realtimetranslation.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.util.ScreenUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.HttpException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /**
     * Stores the IS_AGREE_PRIVACY_PROTOCOL flag, so the dialog appears only until the user agrees
     * once.
     */
    private SharedPreferencesSettings sps;
    private Dialog mDialog;

    /**
     * Restarts the app at the splash screen. It launches a fresh SplashActivity, then asks
     * ZZApplication to finish the activities it tracks.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        ZZApplication.getInstance().finishAll();
    }

    /**
     * 将状态栏的颜色设置为白色
     */
    private void handleMaterialStatusBar() {
        // The status bar colour calls below need API 21, so older devices keep whatever
        // StatusBarCompat set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        // This runs after StatusBarCompat.translucentStatusBar in onCreate, so clearing the
        // translucent flag here overrides that call and gives an opaque white bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    /**
     * 设置状态栏图标为深色和白色
     *
     * @param activity  需要设置的页面
     * @param lightMode true：亮色，false：暗色
     */
    public static void setStatusBarMode(Activity activity, boolean lightMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //android6.0以后可以对状态栏文字颜色和图标进行修改
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                // Reads the current flags and toggles only the light-status-bar bit, so other
                // system UI flags set by earlier calls survive.
                int vis = decorView.getSystemUiVisibility();

                if (lightMode) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }

                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalash);

        StatusBarCompat.translucentStatusBar(this);
        handleMaterialStatusBar();
        // The bar is white, so light mode is requested, which makes the icons dark enough to be
        // seen.
        setStatusBarMode(SplashActivity.this, true);


        ZZApplication.getInstance().addActivity(this);

        sps = new SharedPreferencesSettings(this);
        // Defaults to false, so a fresh install always gets the dialog. The SDK and network are
        // touched only after consent.
        boolean privacyAgreed = sps.getPreferenceValue("IS_AGREE_PRIVACY_PROTOCOL", false);
        if (!privacyAgreed) {
            showPrivacyProtocolDialog();
        } else {
            ZZApplication.getInstance().initSDK();
            request(SealHttpAction.REQUEST_CODE_AD);
        }
    }

    //实现跳转
    public void startJumpActivity() {
        Intent intent = new Intent(SplashActivity.this, MainNormalActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public Object doInBackground(int requestCode, String host) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_AD:
                return action.getAppAd();
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null result skips parsing and opens the main screen with ads off.
        if (result == null) {
            start(false);
            return;
        }

        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_AD: {
                try {
                    String jsonStr = (String) result;
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // getInt and getJSONArray throw if the key is missing. The catch below then
                    // sends the user on with ads off.
                    if (jsonObj.getInt("code") != 200) {
                        start(false, "");
                        return;
                    }

                    JSONArray jsonArr = jsonObj.getJSONArray("data");
                    if (jsonArr.length() > 0) {
                        // Only the first config entry is read; any others are ignored.
                        JSONObject jsonObject = jsonArr.getJSONObject(0);
                        // getString throws when switchStatus is absent, which falls to the catch
                        // and gives start(false, "").
                        String switchStatus = jsonObject.getString("switchStatus");
                        String switchUrl = "";
                        if (jsonObject.has("switchUrl")) {
                            // switchUrl is passed to start() as the version limit, not used as a
                            // URL here. Empty or the literal text "null" becomes "", which later
                            // fails to parse.
                            switchUrl = jsonObject.getString("switchUrl");
                            if (TextUtils.isEmpty(switchUrl) || "null".equals(switchUrl.toLowerCase())) {
                                switchUrl = "";
                            }
                        }

                        // Anything other than "0" turns isJiaMi on. For example, "1" or "abc"
                        // gives true, while missing, empty or "null" gives false.
                        String switchJiami = "0";
                        if (jsonObject.has("switchJiami")) {
                            switchJiami = jsonObject.getString("switchJiami");
                            if (switchJiami == null) {
                                switchJiami = "";
                            }
                            if (TextUtils.isEmpty(switchJiami) || "null".equals(switchJiami.toLowerCase())) {
                                switchJiami = "0";
                            }
                        }
                        if ("0".equals(switchJiami)) {
                            ZZApplication.isJiaMi = false;
                        } else {
                            ZZApplication.isJiaMi = true;
                        }


                        String remarkMode = "";
                        if (jsonObject.has("switchRemark")) {
                            remarkMode = jsonObject.getString("switchRemark");
                            if (TextUtils.isEmpty(remarkMode) || "null".equals(remarkMode.toLowerCase())) {
                                remarkMode = "";
                            }
                            // The checks run in order and later matches win, so "13" becomes "3".
                            // A value with no 1, 2 or 3, such as "x", is kept as is.
                            if (remarkMode.contains("1")) {
                                remarkMode = "1";
                            }
                            if (remarkMode.contains("2")) {
                                remarkMode = "2";
                            }
                            if (remarkMode.contains("3")) {
                                remarkMode = "3";
                            }
                        }
                        ZZApplication.switchRemarkMode = remarkMode;

                        // Default used when switchContent is missing, empty or "null".
                        String contentMode = "444";
                        if (jsonObject.has("switchContent")) {
                            contentMode = jsonObject.getString("switchContent");
                            if (TextUtils.isEmpty(contentMode) || "null".equals(contentMode.toLowerCase())) {
                                contentMode = "444";
                            }
                        }
                        ZZApplication.switchContentMode = contentMode;

                        if ("1".equals(switchStatus)) {
                            start(true, switchUrl);
                        } else {
                            start(false, switchUrl);
                        }
                    } else {
                        start(false, "");
                    }
                } catch (Exception e) {
                    start(false, "");
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int stateCode, Object result) {
        Toast.makeText(SplashActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
        // Without the switches the app still opens, with the free-use checks on.
        start(true);
    }

    public void start(boolean isShowAd) {
        start(isShowAd, "");
    }

    public void start(boolean isShowAd, String limitVersion) {
        int curVersion = getAppVersionCode(this);
        // A sentinel left in place when limitVersion is empty or not a number, so it is very
        // unlikely to equal a real version code.
        int limitVersionInt = 100000000;
        try {
            limitVersionInt = Integer.parseInt(limitVersion);
        } catch (Exception e) {
        }

        if (isShowAd) {
            // The ad is turned off only for the version code that matches the limit. For example,
            // switchStatus "1" with switchUrl "25" on a build with versionCode 25 gives isShowAd
            // false, while versionCode 26 keeps it true.
            if (limitVersionInt == curVersion) {
                isShowAd = false;
            }
        }
        // Set before startJumpActivity, so MainNormalActivity can read the value when it is
        // created.
        ZZApplication.isShowAd = isShowAd;
        Log.e("xxx", " ZZApplication.isShowAd ==>" + ZZApplication.isShowAd);
        startJumpActivity();
    }


    public int getAppVersionCode(Context context) {
        // Returned if the package lookup fails, so a limit of "1" would also match in that case.
        int versionCode = 1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }


    public void showPrivacyProtocolDialog() {
        try {
            // Stops a second dialog from stacking on top when one is already visible.
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    return;
                }
            }

            mDialog = new Dialog(this, R.style.dialog_default_style);
            View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_protocol, null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getColor(R.color.transparent)));
            }
            //设置全屏属性
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Must come before setContentView, because window features cannot be requested once
            // content has been added.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(rootView);
            mDialog.getWindow().getAttributes();
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  //设置输入法显示模式
            // Together with the next line, this leaves the two buttons as the only way out, so the
            // user must make a choice.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);   // 点击外部不可取消
            LinearLayout layout = mDialog.findViewById(R.id.ll_layout);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            ScreenUtil.init(this);
            // The layout's own width is replaced with the width from ScreenUtil, which needs the
            // init call just above.
            params.width = ScreenUtil.getDialogWidth();
            layout.setLayoutParams(params);


            SpannableString spannableString = new SpannableString(getString(R.string.privacy_protocol_content0));
            //设置下划线文字
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ProgressWebActivity.start(SplashActivity.this, getString(R.string.privacy_protocol_content1), ZZApplication.YhXieYi);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Blue and underlined so the two clickable ranges look like links.
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(true);
                }
            }, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置下划线文字
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ProgressWebActivity.start(SplashActivity.this, getString(R.string.privacy_protocol_content2), ZZApplication.YsXieYi);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(true);
                }
            }, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView contentView = mDialog.findViewById(R.id.content2);
            // Without LinkMovementMethod the TextView does not send touches to the ClickableSpans,
            // so the links would not respond.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(spannableString);


            ((TextView) mDialog.findViewById(R.id.yes)).setText(getString(R.string.privacy_protocol_agree));
            mDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved first, so the dialog will not show again even if the
                    // request or the app fails afterwards.
                    sps.setPreferenceValue("IS_AGREE_PRIVACY_PROTOCOL", true);
                    ZZApplication.getInstance().initSDK();
                    // Starts the same request onCreate makes for users who have already agreed, so
                    // both paths end in onSuccess or onFailure.
                    request(SealHttpAction.REQUEST_CODE_AD);

                    mDialog.dismiss();
                }
            });
            mDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            ((TextView) mDialog.findViewById(R.id.cancel)).setText(getString(R.string.privacy_protocol_unagree));
            mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining only closes the splash. Nothing is saved, so the dialog appears
                    // again on the next launch.
                    mDialog.dismiss();
                    finish();
                }
            });

            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
