/*
 * Posted to the UI thread by startTracking, it takes the window's root view there and hands it to
 * a new thread running ViewScanRunnable, so the WebView search happens off the UI thread; failures
 * are only logged.
 */
package com.getui.gs.ias.core;

import android.app.Activity;
import android.view.View;

import com.getui.gs.ias.util.Logger;

class RootViewRunnable implements Runnable {
    final Activity activity;
    final ActivityPageTracker owner;

    RootViewRunnable(ActivityPageTracker owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    public void run() {
        try {
            View currentRootView = activity.getWindow().getDecorView().getRootView();
            Thread scanThread = new Thread(new ViewScanRunnable(this, currentRootView));
            scanThread.start();
        } catch (Throwable t) {
            Logger.error(t);
        }

    }
}
