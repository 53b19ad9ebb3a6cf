/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here: the entry point
   handing out the load manager, and the length of its videos. */
package com.kwad.sdk.api;

public class KsAdSDK {
    static final long VIDEO_MS = 5000;

    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
