/* Stand-in for the GDT ad SDK (com.qq.e), which can't be had here: the banner callbacks. */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onADReceive();
    void onADExposure();
    void onADClosed();
    void onADClicked();
    void onADLeftApplication();
    void onNoAD(AdError error);
    void onADOpenOverlay();
    void onADCloseOverlay();
}
