/*
 * Re-runs the page check on the tracker's current activity as a normal page change, not a tab
 * change, logging any failure.
 */
package com.getui.gs.ias.core;

import android.app.Activity;

import com.getui.gs.ias.util.Logger;

class PageChangeTask implements Runnable {
    final TrackerPageCallback listener;

    PageChangeTask(final TrackerPageCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // The activity is read at run time from the weak reference, so it is the latest
            // resumed one and can be null.
            listener.tracker.onPageChanged((Activity) listener.tracker.currentActivityRef.get(), false);
        } catch (Throwable e) {
            Logger.error(e);
        } // prevent from crash
    }

}
