/*
 * Runs a hook pass on the tracker's current activity, posted by ScrollListener after scrolling.
 */
package com.getui.gs.ias.core;

import android.app.Activity;

class DelayedHookTask implements Runnable {
    final ScrollListener listener;

    DelayedHookTask(final ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The activity comes from a weak reference and may be null by the time this runs.
        listener.tracker.hookIfEnabled((Activity) listener.tracker.currentActivityRef.get());
    }
}
