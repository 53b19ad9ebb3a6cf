/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: the entry
   point handing out the ad manager, and the timings and colour of its ads. */
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    static final long SPLASH_COUNTDOWN_MS = 3000;
    static final long VIDEO_MS = 5000;
    static final int AD_COLOR = 0xFFF07020;

    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
