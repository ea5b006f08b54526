package com.quasarix.realtimetranslation.util;

import android.os.Handler;
import android.os.Looper;

/** Work off the UI thread: run() on a worker thread, then OnPostExecute() on the UI thread. */
public abstract class CallbackAsyncTask {

    public abstract void run();

    public abstract void OnPostExecute();

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                run();
            } finally {
                main.post(this::OnPostExecute);
            }
        }, "CallbackAsyncTask").start();
    }
}
