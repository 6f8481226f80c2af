package com.getui.gs.ias.core;

import com.getui.gs.ias.task.TaskExecutor2;

class TrackerPageCallback implements PageChangeCallback {
    final ActivityLifecycleTracker tracker;

    TrackerPageCallback(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onPageChanged() {
        TaskExecutor2.getInstance().execute(new PageChangeTask(this));
    }
}
