/*
 * Declares video ad callbacks for ready, loaded, show, failure and close, and each one passes a
 * single content string.
 */
package app.ads.base;

public abstract class VideoAdListener {
    public abstract void onReady(String content);
    public abstract void onShow(String content);
    public abstract void onFailed(String content);
    public abstract void onClose(String content);
    public abstract void onLoaded(String content);
}
