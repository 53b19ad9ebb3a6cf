/*
 * Declares banner callbacks keyed by a tag string for show, failure, click, close and status,
 * where only the show callback also carries a height.
 */
package app.ads.base;

public abstract class BannerListener {
    public abstract void onShow(String tag, int height);
    public abstract void onFailed(String tag);
    public abstract void onClick(String tag);
    public abstract void onClose(String tag);
    public abstract void onStatus(String tag);
}
