package com.getui.gs.ias.core;

import android.app.Activity;

/**
 * The page check scheduled after a layout change. A screen left within the delay is no longer the
 * page, so only the screen still current is checked.
 */
class DelayedPageTask implements Runnable {
    final ActivityLifecycleTracker tracker;
    final Activity activity;

    DelayedPageTask(ActivityLifecycleTracker tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (tracker.currentActivityRef != null && activity == tracker.currentActivityRef.get()) {
            tracker.onPageChanged(activity, false);
        }
    }
}
