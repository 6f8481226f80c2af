/*
 * Runnable that shows a short toast with the application context; any error is logged rather than
 * thrown on the thread running it.
 */
package com.getui.gs.ias.util;

import android.widget.Toast;

import com.getui.gs.ias.core.AppContext;

class ShowToastTask implements Runnable {
    final String text;

    ShowToastTask(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(AppContext.context, text, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
