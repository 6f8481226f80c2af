/*
 * Reacts to scrolling by scheduling a hook pass 200 ms later and rescheduling the overlay refresh,
 * so newly shown views get hooked and boxed.
 */
package com.getui.gs.ias.core;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final ActivityLifecycleTracker tracker;

    ScrollListener(final ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onScrollChanged() {
        // Each scroll callback posts its own delayed hook pass; only the overlay refresh is
        // debounced.
        tracker.handler.postDelayed(new DelayedHookTask(this), 200);
        tracker.scheduleHookRefresh();
    }
}
