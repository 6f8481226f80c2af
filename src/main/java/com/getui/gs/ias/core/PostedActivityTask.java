package com.getui.gs.ias.core;

import android.app.Activity;

import com.getui.gs.ias.floatwindow.FloatWindow;

import java.lang.ref.WeakReference;

/**
 * Main thread, after the login: shows the float icon over the activity, hooks its views and
 * highlights the defined ones.
 */
class PostedActivityTask implements Runnable {
    final ActivityLifecycleTracker tracker;
    final Activity activity;

    PostedActivityTask(ActivityLifecycleTracker tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public void run() {
        AppContext.activityRef = new WeakReference(activity);
        tracker.attachFloatListener();
        FloatWindow.getInstance().showIcon();
        tracker.hookActivityViews(activity);
        tracker.scheduleHookRefresh();
    }
}
