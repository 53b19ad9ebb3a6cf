/* Stand-in for the GDT ad SDK (com.qq.e), which can't be had here: a native ad's size in dp; the
   stand-in's solid views take the size of their container. */
package com.qq.e.ads.nativ;

public class ADSize {

    public ADSize(int width, int height) {
    }
}
