/*
 * Background-thread body that starts the owner's WebView search from the given root view, cast to
 * ViewGroup; a cast or scan failure is logged.
 */
package com.getui.gs.ias.core;

import android.view.View;
import android.view.ViewGroup;

import com.getui.gs.ias.util.Logger;

class ViewScanRunnable implements Runnable {
    final View rootView;
    final RootViewRunnable parent;

    ViewScanRunnable(RootViewRunnable parent, View rootView) {
        this.parent = parent;
        this.rootView = rootView;
    }

    public void run() {
        try {
            parent.owner.scanForWebView(parent.activity, (ViewGroup) this.rootView);
        } catch (Throwable t) {
            Logger.error(t);
        }

    }
}
