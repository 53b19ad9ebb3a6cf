/*
 * Holds the state that a banner implementation shares between loading, placement and hiding: the
 * container it is added to, its height, a placement keyword (default "TOP") with a vertical
 * offset, a hidden flag, and the listener it reports to.
 */
package app.ads.base;

import android.widget.FrameLayout;

public abstract class BaseBannerAd {
    public abstract void init(String appid, String codeid);
    public abstract void show(FrameLayout adContainer);
    public abstract void destroy();
    public abstract void setPosition(String position, int offsetY);
    public abstract void setHidden(boolean hidden);
    protected FrameLayout container = null;
    protected int height = 0;
    protected int offsetY = 0;
    protected String position = "TOP";
    protected boolean hidden = false;
    public void setCallback(BannerListener callback){
        this.callback = callback;
    }
    protected BannerListener callback;
    protected String codeId;
}
