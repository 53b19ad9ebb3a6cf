/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: an express
   ad as a solid orange view with a small "close" child; render, click and close report until it is
   destroyed. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class TTNativeExpressAd {
    private static final int CLOSE_SIZE = 40;

    private final AdSlot slot;
    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;
    private boolean destroyed = false;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = new FrameLayout(context);
        view.setBackgroundColor(TTAdSdk.AD_COLOR);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && listener != null) listener.onAdClicked(view, 0);
            }
        });
        View close = new View(context);
        close.setContentDescription("close");
        close.setBackgroundColor(0xFFFFFFFF);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && dislike != null) dislike.onSelected(0, "close", false);
            }
        });
        view.addView(close, new FrameLayout.LayoutParams(CLOSE_SIZE, CLOSE_SIZE, Gravity.TOP | Gravity.END));
    }

    public View getExpressAdView() {
        return view;
    }

    // a single view: there is nothing to slide
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    // reports the render at the slot's accepted size, then the show
    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
                if (!destroyed) listener.onAdShow(view, 0);
            }
        });
    }

    // no callbacks after this
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String message, int code);
        void onRenderSuccess(View view, float width, float height);
    }
}
