/*
 * Queued task that tells the tracker the app has come back to the foreground.
 */
package com.getui.gs.ias.core;

class ResumeTask implements Runnable {
    final ActivityLifecycleTracker tracker;

    ResumeTask(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.onAppForeground();
    }
}
