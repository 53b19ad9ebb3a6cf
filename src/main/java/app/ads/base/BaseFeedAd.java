/*
 * Base for feed ads that load by app and unit id and attach to a parent layout. Width and height
 * start as the string "0", and events go to the listener stored here.
 */
package app.ads.base;

import android.widget.FrameLayout;

public abstract class BaseFeedAd {
    public abstract void load(String appid,String codeid);
    public abstract void setDuration(int duration);
    public abstract void attach(FrameLayout parent);
    protected AdEventListener listener;
    public void setListener(AdEventListener listener){
        this.listener = listener;
    }
    protected String unitId;
    protected String width = "0";
    protected String height = "0";
}
