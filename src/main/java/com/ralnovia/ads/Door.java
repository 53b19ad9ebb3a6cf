package com.ralnovia.ads;

/**
 * Mini program and H5 game ids set from the home config.
 */
public class Door {
    /**
     * Plain static fields; readers see "" until the config sets them.
     */
    public static String XCX_APPID = "";
    public static String H5Game_APPID = "";
}
