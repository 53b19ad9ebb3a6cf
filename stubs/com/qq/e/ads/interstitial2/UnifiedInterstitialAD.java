/* Stand-in for the GDT ad SDK (com.qq.e), which can't be had here: an interstitial shown as a
   solid blue view over the activity until closed. */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class UnifiedInterstitialAD {
    private static final int COLOR = 0xFF2060C0;

    private final Activity activity;
    private final String posId;
    private View view;

    public UnifiedInterstitialAD(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    // shows the ad over the activity; nothing to show for an empty pos id
    public void showAsPopupWindow() {
        if (view != null || posId == null || posId.isEmpty()) return;
        view = new View(activity);
        view.setBackgroundColor(COLOR);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void close() {
        if (view == null) return;
        ((ViewGroup) view.getParent()).removeView(view);
        view = null;
    }
}
