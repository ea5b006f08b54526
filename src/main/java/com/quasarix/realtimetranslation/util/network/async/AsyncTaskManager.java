package com.quasarix.realtimetranslation.util.network.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quasarix.realtimetranslation.util.network.http.HttpException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs requests on a worker pool and hands their outcome back to the UI thread. */
public class AsyncTaskManager {

    /** onFailure state: the request threw an HttpException. */
    public static final int HTTP_ERROR_CODE = -200;
    /** onFailure state: the request threw anything else. */
    public static final int REQUEST_ERROR_CODE = -999;

    private static AsyncTaskManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AsyncTaskManager() {
    }

    public static synchronized AsyncTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncTaskManager();
        }
        return instance;
    }

    public void request(final int requestCode, final String id, final OnDataListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = listener.doInBackground(requestCode, id);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(requestCode, result);
                        }
                    });
                } catch (final Exception e) {
                    final int state = e instanceof HttpException ? HTTP_ERROR_CODE : REQUEST_ERROR_CODE;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(requestCode, state, e);
                        }
                    });
                }
            }
        });
    }
}
