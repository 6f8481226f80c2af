/*
 * Obtains overlay permission and reports the result to queued callers. requestFloat answers at
 * once when permission is already held; otherwise it queues the callback and posts a hint dialog
 * only when it first creates the queue. The dialog's button launches this activity, which opens
 * the overlay settings screen. When that screen returns, the activity schedules a
 * PermissionCheckTask that re-checks permission and lets the dispatcher drain the queue.
 */
package com.getui.gs.ias.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.getui.gs.ias.task.MainThreadExecutor;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.OverlayPermissionChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FloatActivity extends Activity {
    static List<ResultCallback>  pendingCallbacks;
    static ResultCallback dispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings screen is launched only from API 23 up; on older versions onCreate does
        // nothing further.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestOverlayPermission();
        }

    }

    private void requestOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 756232212);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity finishes whatever the result; the recheck runs 500 ms later and reads the
        // permission state at that point.
        if (requestCode == 756232212)    {
            MainThreadExecutor.getInstance().postDelayed(new PermissionCheckTask(this), 500L);
        }
        finish();
    }

    /**
     * Synchronized on the class so the queue and dispatcher are created only once. When permission
     * is already held, cb runs right away on the caller's thread and is never queued.
     */
    public static synchronized void requestFloat(Context context, ResultCallback cb) {
        if (OverlayPermissionChecker.hasPermission(context)) {
            cb.onSuccess();
            return;
        }

        if (pendingCallbacks == null) {
            pendingCallbacks = new ArrayList<>();
            dispatcher = new CallbackDispatcher();
            showPermissionHint();
        }

        pendingCallbacks.add(cb);
    }

    private static void showPermissionHint(){
        MainThreadExecutor.getInstance().post(new OverlayPermissionDialog());
    }

    public static boolean isFlyme() {
        String display = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(display)) {
            return false;
        }
        // The match ignores case: an id such as "X_FlYmE_2" lowercases to contain the substring,
        // so the method returns true.
        if (!(display.contains("flyme") || display.toLowerCase().contains("flyme"))) {
            return false;
        }
        return true;
    }

    public static String getSystemProperty(String name) {
        String property = null;
        BufferedReader reader = null;
        Process process = null;
        try {
            // Only the first line of getprop output is read. Empty output makes readLine return
            // null, and an IOException also leaves null, so callers must handle null.
            process = Runtime.getRuntime().exec("getprop " + name);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            property = reader.readLine();
            reader.close();
        } catch (IOException e) {
            // property stays null when it cannot be read
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return property;
    }
}
