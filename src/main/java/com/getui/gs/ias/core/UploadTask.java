/*
 * Uploads the parameters from AppContext.getUploadParams when a network is available; without one
 * it does nothing and keeps nothing for later.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.NetworkUtil;

class UploadTask implements Runnable {
    final EventUploader reporter;

    UploadTask(final EventUploader reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        try {
            if (NetworkUtil.isNetworkAvailable(AppContext.context)) {
                // Failures from the upload are only logged, and there is no retry here.
                ServerApi.getInstance().upload(AppContext.getUploadParams());
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
