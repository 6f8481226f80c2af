/*
 * Re-reads overlay permission, using the finished activity as context, and reports granted or
 * denied to FloatActivity.dispatcher, which must already have been set by requestFloat.
 */
package com.getui.gs.ias.floatwindow;

import com.getui.gs.ias.util.OverlayPermissionChecker;

class PermissionCheckTask implements Runnable {
    final FloatActivity activity;

    PermissionCheckTask(FloatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (OverlayPermissionChecker.hasPermission(activity)) {
            FloatActivity.dispatcher.onSuccess();
        } else {
            FloatActivity.dispatcher.onFail();
        }
    }
}
