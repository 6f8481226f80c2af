package com.getui.gs.ias.util;

import android.util.Log;

/**
 * The SDK's log: every call form used in the code, each a short delegate to android.util.Log.
 */
public class Logger {

    private static final String TAG = "GS-IAS";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg, String more) {
        Log.d(TAG, msg + more);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void error(Object o) {
        Log.e(TAG, String.valueOf(o));
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
