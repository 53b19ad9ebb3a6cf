/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here: a full-screen video
   that "plays" as a solid green view over the activity for VIDEO_MS, then ends and is dismissed. */
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class KsFullScreenVideoAd {
    private static final int COLOR = 0xFF20A040;

    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The config is ignored in this stub, whereas the Kuaishou SDK uses it to set how the video
     * plays, for example in landscape.
     */
    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        final View video = new View(activity);
        video.setBackgroundColor(COLOR);
        activity.addContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayStart();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayEnd();
                ((ViewGroup) video.getParent()).removeView(video);
                listener.onPageDismiss();
            }
        }, KsAdSDK.VIDEO_MS);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onPageDismiss();
        void onVideoPlayError(int code, int extra);
        void onVideoPlayEnd();
        void onVideoPlayStart();
        void onSkippedVideo();
        void onAdClicked();
    }
}
