/*
 * Holds the GsExtension instance and app id captured at onCreate, and performs the deferred
 * start-up once the executor runs it.
 */
package com.getui.gs.ias.stub;

import com.getui.gs.ias.core.EventUploader;
import com.getui.gs.ias.util.ConsoleLogger;
import com.getui.gs.ias.util.Logger;
import com.getui.gtc.GtcEventBus;

/**
 * Runs on MainThreadExecutor; registers GsExtension on the GTC event bus before starting the uploader.
 */
class InitTask implements Runnable {

    final GsExtension extension;
    final String appId;

    InitTask(GsExtension extension, String appId) {
        this.extension = extension;
        this.appId = appId;
    }

    @Override
    public void run() {
        // Throwable is caught so a failing bus registration or uploader start is only logged and
        // never escapes into the executor's thread.
        try {
            GtcEventBus.register(GsExtension.class);
            ConsoleLogger.print("gssdk init success,sdk verison is GS-IAS-2.4.0.0 , appid is " + appId);
            EventUploader.getInstance().start();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }


}
