/*
 * Holds fields shared by full-screen video implementations: a primary and a backup code id, a load
 * state, and the listener they notify. Subclasses build loading, showing and readiness checks on
 * top of these fields.
 */
package app.ads.base;

public abstract class BaseVideoAd {
    public abstract void show();
    public abstract void reset();
    public abstract boolean isReady();
    public abstract boolean hasListener();
    public abstract void load();
    public abstract void clear();
    public abstract void setConfig(String appid, String codeid, String backupCodeId);
    protected String codeId;
    protected String backupCodeId;
    // 0 = idle, 1 = loading, 2 = ready, -1 = failed
    protected int state = 0;
    protected VideoAdListener listener;
    public void setListener(VideoAdListener listener){
        this.listener = listener;
    };
}
