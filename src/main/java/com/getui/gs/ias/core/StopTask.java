/*
 * Runnable wrapper that asks the given tracker to report its stopped page when an executor runs
 * it.
 */
package com.getui.gs.ias.core;

class StopTask implements Runnable {
    final ActivityLifecycleTracker tracker;

    StopTask(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.reportStoppedPage();
    }
}
