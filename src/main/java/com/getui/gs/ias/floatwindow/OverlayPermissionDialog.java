/*
 * Runnable that shows an alert saying overlay permission is missing, with one button wired to
 * OpenSettingsListener; any exception while building or showing it is logged and dropped.
 */
package com.getui.gs.ias.floatwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.util.Logger;

final class OverlayPermissionDialog implements Runnable {
    @Override
    public void run() {
        try {
            final AlertDialog dialog =  new AlertDialog.Builder((Context) AppContext.activityRef.get())
                    .setPositiveButton("设置", new OpenSettingsListener(this))
                    .setMessage("手机未授权浮窗权限，可视化埋点不能正常使用。请在设置内开启浮窗权限。\n")
                    .create();
            dialog.show();
            // getButton returns the button only after show(), so the color has to be applied last.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#01acf3"));
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
