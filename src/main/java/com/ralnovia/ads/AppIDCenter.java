package com.ralnovia.ads;

/**
 * Settings shared by the ad classes; region comes from the splash config.
 */
public class AppIDCenter {

    /**
     * Surrounding whitespace is ignored when the type is read.
     */
    public static String region = "";

    /**
     * The splash button type that region names: 1 full screen, 2 download bar. An empty region or
     * any other value gives 1.
     */
    public static int getSplashButtonType() {
        try {
            // A null region throws here and is caught, which gives 1 as well.
            int type = Integer.parseInt(region.trim());
            if (type == 1 || type == 2) {
                return type;
            }
        } catch (Exception e) {
        }
        return 1;
    }
}
