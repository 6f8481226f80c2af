package com.getui.gs.ias.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.getui.gs.ias.util.Logger;

/**
 * UI thread: hooks the clickable views of the activity and listens for its layout and scroll
 * changes.
 */
class HookViewsTask implements Runnable {
    final ActivityLifecycleTracker tracker;
    final Activity activity;

    HookViewsTask(ActivityLifecycleTracker tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            View root = activity.getWindow().getDecorView().getRootView();
            tracker.hookClickableChildren((ViewGroup) root);
            tracker.addLayoutListeners(root);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
