/*
 * Tells whether the app may draw overlay windows: on API 23 and up it asks
 * Settings.canDrawOverlays, and below that it always says yes.
 */
package com.getui.gs.ias.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class OverlayPermissionChecker {

    /**
     * Before API 23 overlay windows need no runtime permission.
     */
    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
