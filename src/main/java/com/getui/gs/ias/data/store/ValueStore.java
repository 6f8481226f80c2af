package com.getui.gs.ias.data.store;

import android.content.Context;

/**
 * Small values kept in the SDK's SharedPreferences file.
 */
public class ValueStore {

    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences("gs_ias", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
