// Stand-in for com.lidroid.xutils (http.callback.RequestCallBack) written from its callers.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Answers of HttpUtils.send, all on the main thread. */
public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** Progress while the body is sent: current of total bytes. */
    public void onLoading(long total, long current, boolean isUploading) {
    }
}
