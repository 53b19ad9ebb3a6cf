/* Stand-in for the GDT ad SDK (com.qq.e), which can't be had here: the interstitial's two calls that
   GdtInterstitial makes; the project never creates one. */
package com.qq.e.ads.interstitial2;

public class UnifiedInterstitialAD {

    /**
     * Does nothing in this stub, unlike the GDT SDK, where it shows the loaded interstitial in a
     * popup window.
     */
    public void showAsPopupWindow() {
    }

    public void close() {
    }
}
