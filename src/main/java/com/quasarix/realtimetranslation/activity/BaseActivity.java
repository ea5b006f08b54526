/*
 * Screens inherit two objects from onCreate: a SealHttpAction for server calls and the shared
 * AsyncTaskManager. A subclass calls request with a code, overrides doInBackground to choose the
 * server call for that code, and handles the reply in onSuccess or onFailure. Both fields are null
 * until super.onCreate has run, so request must not be called before it.
 */
package com.quasarix.realtimetranslation.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quasarix.realtimetranslation.util.log.Logger;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.async.AsyncTaskManager;
import com.quasarix.realtimetranslation.util.network.async.OnDataListener;
import com.quasarix.realtimetranslation.util.network.http.HttpException;

/** Base of the screens: the server action and requests run off the UI thread. */
public class BaseActivity extends AppCompatActivity implements OnDataListener {

    protected SealHttpAction action;
    protected AsyncTaskManager mAsyncTaskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = new SealHttpAction(this);
        mAsyncTaskManager = AsyncTaskManager.getInstance(this);
    }

    /** Runs doInBackground on a worker thread, then onSuccess or onFailure on the UI thread. */
    public void request(int requestCode) {
        mAsyncTaskManager.request(requestCode, null, this);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // The default failure handling only logs the request code and the result. LoginActivity,
        // VipPayActivity and AudioFanYiActivity call super first, so this log line is kept.
        Logger.e(getClass().getSimpleName(), "request " + requestCode + " failed: " + result);
    }
}
