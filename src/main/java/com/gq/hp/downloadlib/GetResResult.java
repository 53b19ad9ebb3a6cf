/*
 * Callback for PushAar.getResource: success gets three strings, fail gets a message.
 */
package com.gq.hp.downloadlib;

public interface GetResResult {
    void success(String[] result);

    void fail(String msg);
}
