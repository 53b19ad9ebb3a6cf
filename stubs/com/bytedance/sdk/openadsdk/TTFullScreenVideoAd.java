/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: a
   full-screen video that "plays" as a solid orange view over the activity, then closes. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a solid view instead of a video, then completes and closes by itself after a fixed five
 * seconds. Skip and bar click never fire here, unlike in the real SDK.
 */
public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        final View video = new View(activity);
        video.setBackgroundColor(TTAdSdk.AD_COLOR);
        activity.addContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                ((ViewGroup) video.getParent()).removeView(video);
                listener.onAdClose();
            }
        }, TTAdSdk.VIDEO_MS);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onSkippedVideo();
    }
}
