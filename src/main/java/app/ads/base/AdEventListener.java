/*
 * Declares four callbacks, for click, show, close and failure, and each one receives a single
 * content string.
 */
package app.ads.base;

public abstract class AdEventListener {
    public abstract void onClick(String content);
    public abstract void onShow(String content);
    public abstract void onClose(String content);
    public abstract void onFailed(String content);
}
