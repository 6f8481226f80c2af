/*
 * Lazily made singleton whose Handler posts tasks to the main looper, either at once or after a
 * delay; post is simply another name for execute.
 */
package com.getui.gs.ias.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main looper.
 */
public class MainThreadExecutor {
    private static MainThreadExecutor instance;

    /**
     * Bound to the main looper at construction, so getInstance works from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized MainThreadExecutor getInstance() {
        if (instance == null) {
            instance = new MainThreadExecutor();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        handler.post(runnable);
    }

    public void post(Runnable runnable) {
        execute(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }
}
