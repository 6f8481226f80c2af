/*
 * Asks ActivityManager for the running processes and reports whether the one named like the app's
 * package is at foreground importance.
 */
package com.getui.gs.ias.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppStateUtil {

    /**
     * True when this app's process is the foreground one.
     */
    public static boolean isInForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named exactly as the package counts, so a secondary process
                // with a suffixed name reads false; a null list or any error also yields false.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return false;
    }
}
