/*
 * Repeating task that asks the UI thread to read the found WebView's title, choosing the platform
 * reader or the other named class's reader by type, then cancels its own schedule once the owner's
 * pageTitle is non-null.
 */
package com.getui.gs.ias.core;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getui.gs.ias.util.Logger;

class WebViewCheckTask implements Runnable {
    final ViewGroup group;
    final Activity activity;
    final ActivityPageTracker owner;

    WebViewCheckTask(ActivityPageTracker owner, ViewGroup group, Activity activity) {
        this.owner = owner;
        this.group = group;
        this.activity = activity;
    }

    public void run() {
        try {
            if (group instanceof WebView) {
                this.activity.runOnUiThread(new WebViewTitleRunnable(this));
            } else if (owner.isSubclassNamed(group.getClass(), "com.tencent.smtt.sdk.WebView")) {
                this.activity.runOnUiThread(new TbsWebViewTitleRunnable(this));
            }

            // The read is posted, not awaited, so this test sees the pageTitle from before the
            // read; the text "null" set by startTracking already counts as non-null.
            if (owner.pageTitle != null && owner.scheduledTask != null) {
                owner.scheduledTask.cancel(true);
                owner.scheduledTask = null;
            }
        } catch (Throwable t) {
            Logger.error(t);
        }

    }
}
