// Stand-in for com.lidroid.xutils (http.ResponseInfo) written from its callers.
package com.lidroid.xutils.http;

/** A successful answer; result is the response body. */
public class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
