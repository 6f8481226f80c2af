/*
 * Reads the platform WebView's title on the UI thread, as posted by WebViewCheckTask, into the
 * owner's pageTitle, which becomes null when the page has no title yet.
 */
package com.getui.gs.ias.core;

import android.webkit.WebView;

import com.getui.gs.ias.util.Logger;

class WebViewTitleRunnable implements Runnable {
    final WebViewCheckTask parent;

    WebViewTitleRunnable(WebViewCheckTask parent) {
        this.parent = parent;
    }

    public void run() {
        try {
            parent.owner.pageTitle = ((WebView) parent.group).getTitle();
            Logger.debug("origin webview title:" + parent.owner.pageTitle);
        } catch (Throwable t) {
            Logger.error(t);
        }

    }
}
