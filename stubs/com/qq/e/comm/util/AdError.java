/* Stand-in for the GDT ad SDK (com.qq.e), which can't be had here: the error a failed load reports. */
package com.qq.e.comm.util;

public class AdError {
    private final int code;
    private final String msg;

    public AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + msg;
    }
}
