/* Stand-in for the Umeng remote config SDK (com.umeng.cconfig), which can't be had here: the
 * listener told when a config was fetched and when it was applied. */
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {

    void onFetchComplete();

    void onActiveComplete();
}
