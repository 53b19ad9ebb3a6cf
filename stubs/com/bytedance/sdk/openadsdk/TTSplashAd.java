/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: a splash as
   a solid orange view that reports its show and then its time-over after the countdown. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {
    private final View view;

    TTSplashAd(Context context) {
        view = new View(context);
        view.setBackgroundColor(TTAdSdk.AD_COLOR);
    }

    public View getSplashView() {
        return view;
    }

    // starts the splash: shown now, over after the countdown
    public void setSplashInteractionListener(final AdInteractionListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(view, 0);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdTimeOver();
            }
        }, TTAdSdk.SPLASH_COUNTDOWN_MS);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }
}
