// Stand-in for com.umeng.umverify (listener.UMTokenResultListener) written from its callers.
package com.umeng.umverify.listener;

/** Answers of UMVerifyHelper.getLoginToken; each argument is a ret JSON {code,msg,token}. */
public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
