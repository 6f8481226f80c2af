package com.getui.gs.ias.stub;

import android.content.Context;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.core.EventUploader;
import com.getui.gs.ias.task.MainThreadExecutor;
import com.getui.gs.ias.util.DensityUtils;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.entities.Event;

public class GsExtension {


    /**
     * sdk init
     */
    public void onCreate(Context context, String appId, String extension) {
        try {
            // Application context, so the static field never holds an activity.
            AppContext.context = context.getApplicationContext();
            AppContext.appId = appId;
            AppContext.extension = extension;
            Logger.info("ias on create...");
            // Runs asynchronously; onCreate returns before init completes.
            MainThreadExecutor.getInstance().execute(new InitTask(this, appId));
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * sdk version
     */
    public String version() {
        // Same version text as InitTask's log line.
        return "GS-IAS-2.4.0.0";
    }


    /**
     * report event
     */
    public static void setEvent(final Event event) {
        // Before onCreate has set the context the SDK has not started: the event is dropped, so
        // storage is never opened without a context.
        if (!AppContext.sdkEnabled || AppContext.context == null) {
            return;
        }
        // Events that fail validation (null result) are dropped silently.
        if (DensityUtils.validate(event) != null) {
            EventUploader.getInstance().upload(event);
        }
    }


}
