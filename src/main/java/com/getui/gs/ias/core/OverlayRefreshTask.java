package com.getui.gs.ias.core;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.getui.gs.ias.task.MainThreadExecutor;
import com.getui.gs.ias.util.Logger;

/**
 * Scheduled in the background; moves itself to the UI thread, then highlights the defined views
 * of the current activity.
 */
class OverlayRefreshTask implements Runnable {
    final ActivityLifecycleTracker tracker;

    OverlayRefreshTask(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainThreadExecutor.getInstance().execute(this);
            return;
        }
        try {
            Activity activity = (Activity) tracker.currentActivityRef.get();
            if (activity != null) {
                tracker.showOverlayHighlights((ViewGroup) activity.getWindow().getDecorView().getRootView());
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
