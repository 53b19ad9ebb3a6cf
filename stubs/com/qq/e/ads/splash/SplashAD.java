/* Stand-in for the GDT ad SDK (com.qq.e), which can't be had here: a splash that loads on the main
   looper, shows a solid blue view and dismisses itself after its countdown. */
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final long COUNTDOWN_MS = 3000;
    private static final long EXPIRE_MS = 30 * 60 * 1000;
    private static final int COLOR = 0xFF2060C0;

    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    // loads without showing: an ad for a pos id, an error for an empty one
    public void fetchAdOnly() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    listener.onNoAD(new AdError(1, "empty pos id"));
                } else {
                    listener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRE_MS);
                }
            }
        });
    }

    // adds the ad view, then counts down once a second and dismisses
    public void showAd(ViewGroup container) {
        View view = new View(context);
        view.setBackgroundColor(COLOR);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            private long left = COUNTDOWN_MS;

            @Override
            public void run() {
                if (left == COUNTDOWN_MS) {
                    listener.onADPresent();
                    listener.onADExposure();
                }
                if (left > 0) {
                    listener.onADTick(left);
                    left -= 1000;
                    handler.postDelayed(this, 1000);
                } else {
                    listener.onADDismissed();
                }
            }
        });
    }
}
