package com.quasarix.realtimetranslation.util.network;

import android.content.Context;

import com.quasarix.realtimetranslation.util.network.http.SyncHttpClient;

/** Base of the server actions: holds the HTTP client. */
public class BaseAction {

    protected SyncHttpClient httpManager;

    public BaseAction(Context context) {
        this.httpManager = new SyncHttpClient(context);
    }
}
