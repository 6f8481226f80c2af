/*
 * Static holders for a Context and an enabled flag, default false.
 */
package com.getui.gs.sdk.web;

import android.content.Context;

public class JsBridgeConfig {

    public static Context context;
    public static boolean enabled = false;

}
