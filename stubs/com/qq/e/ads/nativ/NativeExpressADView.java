/* Stand-in for the GDT ad SDK (com.qq.e), which can't be had here: a native express ad as a solid
   blue view that reports its render on the main looper until destroyed. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    private static final int COLOR = 0xFF2060C0;

    private final NativeExpressAD.NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed = false;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(COLOR);
    }

    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) listener.onRenderSuccess(NativeExpressADView.this);
            }
        });
    }

    public void setAdSize(ADSize adSize) {
    }

    // no callbacks after this
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
