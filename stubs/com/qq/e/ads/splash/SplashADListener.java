/* Stand-in for the GDT ad SDK (com.qq.e), which can't be had here: the splash callbacks. */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADLoaded(long expireTimestamp);
    void onADPresent();
    void onADClicked();
    void onADTick(long millisUntilFinished);
    void onADExposure();
    void onADDismissed();
    void onNoAD(AdError error);
}
