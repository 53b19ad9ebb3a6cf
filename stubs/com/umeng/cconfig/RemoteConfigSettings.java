/* Stand-in for the Umeng remote config SDK (com.umeng.cconfig), which can't be had here: the
 * settings of the remote config; fetched values apply only through activeFetchConfig. */
package com.umeng.cconfig;

public class RemoteConfigSettings {

    public static class Builder {

        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings();
        }
    }
}
