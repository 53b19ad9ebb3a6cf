/*
 * Base for interstitial ads that load with a position, show in a container and are released. The
 * visibility and progress hooks do nothing by default, so a subclass overrides only the ones it
 * needs.
 */
package app.ads.base;

import android.widget.FrameLayout;

public abstract class BaseInterstitialAd {
    public abstract void load(String appid, String codeid, String position);
    public abstract void show(FrameLayout adContainer);
    public abstract void setReporter(AdReporter reporter);

    protected  String codeId;
    protected  String position;

    public abstract void release();

    public void onVisibilityChanged(int visibility){

    }

    public void onProgress(int percent){

    }
}
