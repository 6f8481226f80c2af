/*
 * Runs the tracker's pause steps for an activity: its page information is saved first, then the
 * app's pause is recorded.
 */
package com.getui.gs.ias.core;

import android.app.Activity;

class PauseTask implements Runnable {
    final ActivityLifecycleTracker tracker;
    final Activity activity;

    PauseTask(ActivityLifecycleTracker tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public void run() {
        tracker.savePageInfo(activity);
        tracker.recordAppPause();
    }
}
