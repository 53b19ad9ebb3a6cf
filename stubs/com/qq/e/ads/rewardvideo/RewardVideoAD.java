/* Stand-in for the GDT ad SDK (com.qq.e), which can't be had here: a rewarded video that loads on
   the main looper, "plays" as a solid blue view over the activity for VIDEO_MS, rewards and closes. */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

public class RewardVideoAD {
    private static final long VIDEO_MS = 5000;
    private static final int COLOR = 0xFF2060C0;

    private final Activity activity;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // volumeOn has no effect: the stand-in plays no sound
    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    listener.onError(new AdError(1, "empty pos id"));
                } else {
                    listener.onADLoad();
                    listener.onVideoCached();
                }
            }
        });
    }

    public void showAD() {
        final View video = new View(activity);
        video.setBackgroundColor(COLOR);
        activity.addContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onReward(Collections.<String, Object>singletonMap("posId", posId));
                listener.onVideoComplete();
                ((ViewGroup) video.getParent()).removeView(video);
                listener.onADClose();
            }
        }, VIDEO_MS);
    }
}
