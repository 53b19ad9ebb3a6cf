package com.gq.hp.downloadlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the library's one SharedPreferences file.
 */
public class SpUtil {
    /**
     * Changing this name starts a new file, and values saved under the old one are no longer read.
     */
    private static final String SP_NAME = "downloadlib_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background; getString sees the new value at once.
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * "" when the key was never set.
     */
    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }
}
