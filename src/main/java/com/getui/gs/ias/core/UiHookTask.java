/*
 * Runnable, posted to the UI thread, that asks the tracker to hook the clickable views under the
 * activity window's root view.
 */
package com.getui.gs.ias.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.getui.gs.ias.util.Logger;

/**
 * UI thread: hooks the clickable views of the activity, new ones included.
 */
class UiHookTask implements Runnable {
    final ActivityLifecycleTracker tracker;
    final Activity activity;

    UiHookTask(ActivityLifecycleTracker tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The root view is cast to ViewGroup; a failed cast or any error while hooking is
            // logged here rather than thrown onto the UI thread.
            tracker.hookClickableChildren((ViewGroup) activity.getWindow().getDecorView().getRootView());
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
