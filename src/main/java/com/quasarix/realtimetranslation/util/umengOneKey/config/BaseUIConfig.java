package com.quasarix.realtimetranslation.util.umengOneKey.config;

import android.app.Activity;

import com.umeng.umverify.UMVerifyHelper;

/** The plain authorisation page: no custom views of its own, only the SDK's default page. */
public class BaseUIConfig implements AuthPageConfig {
    private final UMVerifyHelper mAuthHelper;

    private BaseUIConfig(UMVerifyHelper authHelper) {
        mAuthHelper = authHelper;
    }

    public static AuthPageConfig init(Activity activity, UMVerifyHelper authHelper) {
        return new BaseUIConfig(authHelper);
    }

    @Override
    public void configAuthPage() {
        // Start from the default page: clear views left by an earlier configuration.
        release();
    }

    @Override
    public void release() {
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
    }

    @Override
    public void onResume() {
    }
}
