/*
 * Both checks read the active network's NetworkInfo; available and connected are separate tests,
 * and no active network or a lookup error gives false.
 */
package com.getui.gs.ias.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any failure, including a missing service, is logged and becomes null, which both
            // callers treat as no network.
            return cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            Logger.error(e);
            return null;
        }
    }
}
