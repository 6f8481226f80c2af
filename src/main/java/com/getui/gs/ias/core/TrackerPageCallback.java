/*
 * Page-change callback that hands each notification to a new PageChangeTask queued on the SDK's
 * single background thread, so the caller returns without waiting.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.task.BackgroundExecutor;

class TrackerPageCallback implements PageChangeCallback {
    final ActivityLifecycleTracker tracker;

    TrackerPageCallback(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onPageChanged() {
        BackgroundExecutor.getInstance().execute(new PageChangeTask(this));
    }
}
