/* Stand-in for the GDT ad SDK (com.qq.e), which can't be had here: a solid blue banner with a small
   "close" child; loads on the main looper, reports clicks and closes until destroyed. */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private static final int COLOR = 0xFF2060C0;
    private static final int CLOSE_SIZE = 40;

    private final String posId;
    private final UnifiedBannerADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed = false;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setBackgroundColor(COLOR);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) UnifiedBannerView.this.listener.onADClicked();
            }
        });
        View close = new View(activity);
        close.setContentDescription("close");
        close.setBackgroundColor(0xFFFFFFFF);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) UnifiedBannerView.this.listener.onADClosed();
            }
        });
        addView(close, new LayoutParams(CLOSE_SIZE, CLOSE_SIZE, Gravity.TOP | Gravity.END));
    }

    // answers on the main looper: received and exposed for a pos id, an error for an empty one
    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (posId == null || posId.isEmpty()) {
                    listener.onNoAD(new AdError(1, "empty pos id"));
                } else {
                    listener.onADReceive();
                    listener.onADExposure();
                }
            }
        });
    }

    // no callbacks after this
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
