/*
 * Receiver registered by EventReporter. A broadcast with a gicid extra triggers
 * GsExtension.onCreate, with the stored app id and the gicid as the extension. The receiver
 * unregisters itself after any broadcast, whether or not it carries a gicid.
 */
package com.getui.gs.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.getui.gs.ias.stub.GsExtension;
import com.getui.gs.ias.util.Logger;

final class GsReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && intent.hasExtra("gicid")) {
                String gicid = intent.getStringExtra("gicid");
                new GsExtension().onCreate(context, EventReporter.appId, gicid);
            } else {
                Logger.info("gcmanager receive ,but gicid is null");
            }
            context.unregisterReceiver(this);
        } catch(Exception e) {
            Logger.error(e);
        }
    }


}
