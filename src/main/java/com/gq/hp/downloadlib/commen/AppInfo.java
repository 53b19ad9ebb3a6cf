/*
 * Static app-wide values: a fixed library version, plus a package name and channel filled by init.
 */
package com.gq.hp.downloadlib.commen;

import android.app.Activity;

public class AppInfo {
    public static final String VERSION = "1.2.0";
    public static String CHANNEL = "";
    public static String PACKAGE_NAME = "";

    public static void init(Activity activity,String channel){
        PACKAGE_NAME = activity.getPackageName();
        // A null channel is stored as an empty string.
        CHANNEL = channel == null ? "" : channel;
    }
}
