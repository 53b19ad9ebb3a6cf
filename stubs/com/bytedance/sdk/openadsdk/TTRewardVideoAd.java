/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: a rewarded
   video that "plays" as a solid orange view over the activity, then rewards the slot's reward and
   closes. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a solid view instead of a video, then after a fixed five seconds always reports the slot's
 * reward as verified and closes. Skip, bar click and video error never fire here, unlike in the
 * real SDK.
 */
public class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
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
                listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, "");
                ((ViewGroup) video.getParent()).removeView(video);
                listener.onAdClose();
            }
        }, TTAdSdk.VIDEO_MS);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onSkippedVideo();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean verified, int amount, String name, int errorCode, String errorMsg);
    }
}
