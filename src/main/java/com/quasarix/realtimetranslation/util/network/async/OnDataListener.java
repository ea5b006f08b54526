package com.quasarix.realtimetranslation.util.network.async;

import com.quasarix.realtimetranslation.util.network.http.HttpException;

/** What a screen does with one request: the work off the UI thread, the outcome on it. */
public interface OnDataListener {

    Object doInBackground(int requestCode, String id) throws HttpException;

    void onSuccess(int requestCode, Object result);

    void onFailure(int requestCode, int state, Object result);
}
