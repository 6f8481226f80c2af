package com.getui.gs.ias.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.getui.gs.ias.floatwindow.ResultCallback;

/**
 * Vendor ROMs before API 23 that gate overlay windows behind their own permission screens.
 */
public class RomCompat {

    private static final String[] ROMS = {"xiaomi", "meizu", "huawei", "oppo", "vivo", "qiku", "360"};

    public static boolean needsRomPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return false;
        }
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase();
        for (String rom : ROMS) {
            if (manufacturer.contains(rom)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Below API 19, and on the ROMs above, a TYPE_TOAST window takes no touches, so TYPE_PHONE is
     * used.
     */
    public static boolean isLegacyRom() {
        return Build.VERSION.SDK_INT < 19 || needsRomPermission();
    }

    /**
     * Granted already: success at once. Otherwise the app's settings page is opened for the user
     * and the caller hears a failure.
     */
    public static void requestPermission(Context context, ResultCallback callback) {
        if (OverlayPermissionChecker.hasPermission(context)) {
            callback.onSuccess();
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            Logger.error(e);
        }
        callback.onFail();
    }
}
