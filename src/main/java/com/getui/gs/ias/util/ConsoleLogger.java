package com.getui.gs.ias.util;

import android.util.Log;

/**
 * Messages meant for the app developer's console, logged whatever the debug setting.
 */
public class ConsoleLogger {

    public static void print(String msg) {
        Log.i("GS-SDK", msg);
    }
}
