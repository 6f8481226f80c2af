/*
 * Runs on the UI thread when posted by WebViewCheckTask. It calls getTitle on the other named
 * WebView class through reflection and stores the result in the owner's pageTitle; any failure,
 * including that class being absent, is only logged.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.Logger;

import java.lang.reflect.Method;

class TbsWebViewTitleRunnable implements Runnable {
    final WebViewCheckTask parent;

    TbsWebViewTitleRunnable(WebViewCheckTask parent) {
        this.parent = parent;
    }

    public void run() {
        try {
            Class webViewClass = parent.owner.loadClass("com.tencent.smtt.sdk.WebView");
            Method m = webViewClass.getDeclaredMethod("getTitle");
            m.setAccessible(true);
            parent.owner.pageTitle = (String) m.invoke(parent.group);
            Logger.debug("qq webview title:" + parent.owner.pageTitle);
        } catch (Throwable t) {
            Logger.error(t);
        }

    }
}
