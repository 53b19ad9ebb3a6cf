/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here: loads answer on the
   main looper, with one ad for a positive pos id or onError otherwise. */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class KsLoadManager {
    KsLoadManager() {
    }

    public void loadFullScreenVideoAd(final KsScene scene, final FullScreenVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (scene.posId > 0) listener.onFullScreenVideoAdLoad(Collections.singletonList(new KsFullScreenVideoAd()));
                else listener.onError(1, "pos id must be positive");
            }
        });
    }

    public interface FullScreenVideoAdListener {
        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList);
        void onError(int code, String msg);
    }
}
