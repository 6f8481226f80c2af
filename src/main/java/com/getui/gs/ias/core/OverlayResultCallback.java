/*
 * Callback passed when the highlight overlay window is shown; it only logs the outcome at debug
 * level and changes no state.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.floatwindow.ResultCallback;
import com.getui.gs.ias.util.Logger;

/**
 * Result of showing the highlight overlay window; only logged.
 */
class OverlayResultCallback implements ResultCallback {
    final ActivityLifecycleTracker tracker;

    OverlayResultCallback(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onSuccess() {
        Logger.debug("overlay window shown");
    }

    @Override
    public void onFail() {
        Logger.debug("overlay window not shown");
    }
}
