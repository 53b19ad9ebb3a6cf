package app.ads.base;

/**
 * Sends report events; the extra variant adds one more string.
 */
public abstract class AdReporter {
    public abstract void report(String type,String method,String params);
    public abstract void reportWithExtra(String type,String method,String params,String extra);
}
