/*
 * Reports the resumed activity as the current page through onPageChanged, without
 * DelayedPageTask's check that it is still the current activity.
 */
package com.getui.gs.ias.core;

import android.app.Activity;

class ResumeActivityTask implements Runnable {
    final ActivityLifecycleTracker tracker;
    final Activity activity;

    ResumeActivityTask(ActivityLifecycleTracker tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public void run() {
        tracker.onPageChanged(activity, false);
    }
}
