/*
 * Fetches the dynamic config from the server on a worker thread, doing nothing when no network is
 * available and only logging any failure.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.NetworkUtil;

class ConfigRequestTask implements Runnable {
    final EventUploader reporter;

    ConfigRequestTask(final EventUploader reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        try {
            if (!NetworkUtil.isNetworkAvailable(AppContext.context)) {
                Logger.debug("no network, request dynamic config canceled...");
                return;
            }
            ServerApi.getInstance().requestDynamicConfig();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
