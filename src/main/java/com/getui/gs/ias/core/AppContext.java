package com.getui.gs.ias.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.getui.gs.ias.c.db.dao.EventDao;
import com.getui.gs.ias.c.db.dao.PageDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's shared runtime state. The switches start with working defaults and the dynamic
 * config replaces them.
 */
public class AppContext {
    /** Application context, set by GsExtension.onCreate. */
    public static Context context;
    public static String appId;
    /** The gicid handed over by the core service. */
    public static String extension;

    // transport key
    public static String aesKey;
    public static String sid;
    public static String etype;
    public static long keyExpireTime;

    // dynamic config switches
    public static boolean sdkEnabled = true;
    public static boolean alwaysHookEnabled = true;
    public static boolean collectAllClicks = false;
    public static boolean markFeatureEnabled = true;
    public static boolean floatEnabled = true;
    public static long sessionInterval = 30 * 1000;
    public static int eventQueryLimit = 100;

    // app package, stamped on stored rows
    public static String channelId;
    public static String versionName;

    // pages and sessions
    public static String currentPage;
    public static String currentPageId;
    public static List fragmentViews = new ArrayList();
    public static String sessionFlag;
    public static long lastPageEnterTime;
    public static long lastPageExitTime;
    public static String lastPageName;
    public static String lastPageFrom;
    public static String lastPageTitle;
    public static String lastWebTitle;
    public static long lastReportTime;
    public static long lastReportEndTime;

    // click tracking
    /** Views whose clicks are reported (PageViewInfo); null until the server's view config arrives. */
    public static List baseConfs;
    public static String eventIdPrefix = "";
    public static List containerViews;
    public static int containerHitCount;
    public static List pageItems;

    // visual marking
    public static String accessToken;
    public static boolean selectionMode = false;
    public static boolean scanSessionValid = false;
    public static WeakReference activityRef;
    /** Defined events (PageInfo): highlighted, and checked before a new element is marked. */
    public static List definedEvents;
    /** Defined pages (PageInfo). */
    public static List definedPages;
    public static String selectedPath;
    public static String viewInfo;
    public static Bitmap pageBitmap;
    public static int viewDepth;

    /**
     * The channel ("q") and version ("v") whose stored rows go next: those of stored events, else
     * of stored pages, else the app's current ones.
     */
    public static HashMap getUploadParams() {
        HashMap params = EventDao.getInstance().getChannelVersions();
        if (params.isEmpty()) {
            params = PageDao.getInstance().getChannelVersions();
        }
        if (params.isEmpty()) {
            params.put("q", channelId);
            params.put("v", versionName);
        }
        return params;
    }
}
