/*
 * Declares a result callback that takes a method name and a message, plus a reset hook.
 */
package app.ads.base;

public abstract class AdHandler {
    public abstract void onResult(String method,String msg);
    public abstract void reset();
}
