package com.getui.gs.ias.core;

import com.getui.gs.ias.floatwindow.ResultListener;

/**
 * While the float icon is dragged the highlights of defined views are cleared; on release they
 * are drawn again.
 */
class FloatIconListener implements ResultListener {
    final ActivityLifecycleTracker tracker;

    FloatIconListener(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onSuccess() {
        tracker.scheduleHookRefresh();
    }

    @Override
    public void onFail() {
        tracker.floatWindow.clearViews();
    }
}
