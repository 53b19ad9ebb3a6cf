/*
 * Declares reporting hooks that take a type, a value and a position, with one variant adding an
 * extra string.
 */
package app.ads.base;

public abstract class AdReporter {
    public abstract void report(String type,String value,String position);
    public abstract void reportWithExtra(String type,String value,String extra,String position);
}
