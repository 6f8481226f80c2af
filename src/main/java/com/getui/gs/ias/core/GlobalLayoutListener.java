/*
 * Turns every global layout pass into a page check for the tracker's current activity;
 * DelayedPageTask later checks it only if that activity is still current.
 */
package com.getui.gs.ias.core;

import android.app.Activity;
import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityLifecycleTracker tracker;

    GlobalLayoutListener(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onGlobalLayout() {
        tracker.schedulePageCheck((Activity) tracker.currentActivityRef.get());
    }
}
