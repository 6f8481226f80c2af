/*
 * Public entry point that starts the SDK and turns app calls into Event objects. start reads the
 * app id from manifest metadata, registers a GsReceiver and starts GtcService. When that receiver
 * later gets a gicid broadcast, it calls GsExtension.onCreate with the app id stored here. Each
 * track method stamps the current time and a numeric type and passes the event to
 * GsExtension.setEvent, which drops it until onCreate has set the context.
 */
package com.getui.gs.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.stub.GsExtension;
import com.getui.gs.ias.util.Logger;
import com.getui.gtc.GtcService;

import org.json.JSONObject;

public class EventReporter {


    /**
     * Sent to GtcService Base64-encoded under the "10010" extra; the $ makes it name SdkInfo
     * nested inside GsManager.
     */
    private static String sdkInfoClassName="com.getui.gs.sdk.GsManager$SdkInfo";
    /**
     * Set by registerAppIdReceiver and read by GsReceiver when it calls onCreate; stays null if
     * start never ran or the key is absent.
     */
    static String appId;
    /**
     * Registers the gicid receiver and starts the GTC service with the SdkInfo class name.
     */
    public static void start(Context context) {
        try {
            if (context == null)
                return;
            // Registration runs first; if the app id is missing it only logs, and the service
            // below is still started.
            registerAppIdReceiver(context);
            Intent intent =new Intent(context, GtcService.class);
            intent.putExtra("10010", Base64.encode(sdkInfoClassName.getBytes(),Base64.DEFAULT));
            context.startService(intent);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    private static void registerAppIdReceiver(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null)
                if (null != info.metaData)
                    appId = info.metaData.getString("GETUI_APPID");
            // An empty or missing GETUI_APPID skips registering the receiver, so onCreate is never
            // reached through this path.
            if (TextUtils.isEmpty(appId)) {
                Logger.info("gc sdk init fail,because appid is null");
                return;
            } else {
                Logger.info("gc sdk init registerReciver ,appid : " + appId);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("GS-2.4.0.0");
                // From API 33 the receiver is registered as not exported, so broadcasts from other
                // apps do not reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(new GsReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(new GsReceiver(), intentFilter);
                }
            }
        } catch (Exception exception) {
            Logger.error(exception);
        }
    }




    /**
     * Sets only beginTime under type 15, while the end variant below keeps type 15 and sets only
     * endTime instead.
     */
    public static void trackEventBeginWithProperties(String eventName, JSONObject jsonObject) {
        try {
            Event event = new Event();
            event.setEventId(eventName);
            event.setBeginTime(System.currentTimeMillis());
            event.setJsonObject(jsonObject);
            event.setType(15);
            GsExtension.setEvent(event);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void trackEventEndWithProperties(String eventName, JSONObject jsonObject) {
        try {
            Event event = new Event();
            event.setEventId(eventName);
            event.setJsonObject(jsonObject);
            event.setEndTime(System.currentTimeMillis());
            event.setType(15);
            GsExtension.setEvent(event);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Same fields as trackEventBegin except that it also carries properties; both use type 13 with
     * only beginTime set.
     */
    public static void trackTimedEventWithProperties(String eventName, JSONObject jsonObject) {
        try {
            Event event = new Event();
            event.setEventId(eventName);
            event.setJsonObject(jsonObject);
            event.setBeginTime(System.currentTimeMillis());
            event.setType(13);
            GsExtension.setEvent(event);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void trackEventBegin(String eventName) {
        try {
            Event event = new Event();
            event.setEventId(eventName);
            event.setBeginTime(System.currentTimeMillis());
            event.setType(13);
            GsExtension.setEvent(event);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A page event has no event id, only properties and a begin time, under type 14.
     */
    public static void trackPageBegin(JSONObject jsonObject) {
        try {
            Event event = new Event();
            event.setJsonObject(jsonObject);
            event.setBeginTime(System.currentTimeMillis());
            event.setType(14);
            GsExtension.setEvent(event);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
