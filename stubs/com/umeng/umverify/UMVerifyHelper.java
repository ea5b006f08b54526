// Stand-in for com.umeng.umverify (UMVerifyHelper) written from its callers.
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;

/**
 * Plain stand-in for the one-key carrier sign-in. getLoginToken answers on the main thread: first
 * code "600001" (auth page shown), then "600000" with the token "umverify:<phone>", where phone is
 * this device's number from the System property umverify.phone (default 13800138000). When that
 * property is set to "", it answers onTokenFailed with code "600011" instead.
 */
public class UMVerifyHelper {
    private static final String CODE_PAGE_SHOWN = "600001";
    private static final String CODE_TOKEN_OK = "600000";
    private static final String CODE_TOKEN_FAILED = "600011";
    private static final String PHONE_PROPERTY = "umverify.phone";
    private static final String DEFAULT_PHONE = "13800138000";
    private static final String TOKEN_PREFIX = "umverify:";

    private static UMVerifyHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private UMTokenResultListener listener;
    private String authSDKInfo;
    private boolean loginPageShown;

    private UMVerifyHelper() {
    }

    /** The one helper; each call sets the context and the listener that hears the answers. */
    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.context = context != null ? context.getApplicationContext() : null;
        instance.listener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String info) {
        this.authSDKInfo = info;
    }

    /** Shows the (stand-in) auth page and answers the token; timeout is in milliseconds. */
    public void getLoginToken(Context context, int timeout) {
        final UMTokenResultListener target = listener;
        if (target == null) {
            return;
        }
        final String phone = System.getProperty(PHONE_PROPERTY, DEFAULT_PHONE);
        if (phone.isEmpty()) {
            mainHandler.post(() -> target.onTokenFailed(ret(CODE_TOKEN_FAILED, "获取token失败", null)));
            return;
        }
        mainHandler.post(() -> {
            loginPageShown = true;
            target.onTokenSuccess(ret(CODE_PAGE_SHOWN, "唤起授权页成功", null));
        });
        mainHandler.post(() -> target.onTokenSuccess(ret(CODE_TOKEN_OK, "获取token成功", TOKEN_PREFIX + phone)));
    }

    /** Closes the auth page; here that only clears the state. */
    public void quitLoginPage() {
        loginPageShown = false;
    }

    public boolean isLoginPageShown() {
        return loginPageShown;
    }

    /** Drops the custom views a page config registered; the stand-in page has none. */
    public void removeAuthRegisterXmlConfig() {
    }

    /** Drops the custom views a page config registered; the stand-in page has none. */
    public void removeAuthRegisterViewConfig() {
    }

    private static String ret(String code, String msg, String token) {
        UMTokenRet ret = new UMTokenRet();
        ret.setCode(code);
        ret.setMsg(msg);
        ret.setToken(token);
        return ret.toJson();
    }
}
