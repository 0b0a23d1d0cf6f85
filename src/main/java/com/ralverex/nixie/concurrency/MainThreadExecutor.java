/*
 * Runs posted Runnables on the Android main thread through a Handler bound to the main Looper,
 * using one lazily created shared instance that callers get as a UiExecutor.
 */
package com.ralverex.nixie.concurrency;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor implements UiExecutor {

    private static UiExecutor instance;
    private Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    public static UiExecutor getInstance() {
        if (instance == null)
            instance = new MainThreadExecutor();
        return instance;
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
