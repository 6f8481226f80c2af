/*
 * Background step of entering marking mode: the login code becomes an access token, the server's
 * lists are fetched, and the activity goes back to the tracker.
 */
package com.getui.gs.ias.core;

import android.app.Activity;

import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.ToastUtils;

/**
 * Trades the deep link's login code for an access token and enters marking mode.
 */
class LoginTokenTask implements Runnable {
    final ActivityLifecycleTracker tracker;
    final String code;
    final Activity activity;

    LoginTokenTask(ActivityLifecycleTracker tracker, String code, Activity activity) {
        this.tracker = tracker;
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String token = ServerApi.getInstance().login(code);
            // A refused or failed login shows a toast and returns, leaving selectionMode and the
            // token unchanged.
            if (token == null) {
                ToastUtils.show("登录失败，请重新扫描二维码");
                return;
            }
            // The token must be set before the reloads, because each list request sends it.
            AppContext.accessToken = token;
            AppContext.selectionMode = true;
            AppContext.scanSessionValid = true;
            CoreTasks.getInstance().reloadPages();
            CoreTasks.getInstance().reloadEvents();
            CoreTasks.getInstance().reloadMarks();
            // Runs only after all three lists have loaded, or failed and kept their old values, so
            // the first highlights use them.
            tracker.postActivityTask(activity);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
