/*
 * Dialog button handler that starts FloatActivity in a new task, using the activity held by
 * AppContext.activityRef as both context and starter; if that reference is empty, the click
 * throws.
 */
package com.getui.gs.ias.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.getui.gs.ias.core.AppContext;

class OpenSettingsListener implements DialogInterface.OnClickListener {
    final OverlayPermissionDialog owner;

    OpenSettingsListener(OverlayPermissionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent((Context) AppContext.activityRef.get(), FloatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Activity) AppContext.activityRef.get()).startActivity(intent);
    }
}
