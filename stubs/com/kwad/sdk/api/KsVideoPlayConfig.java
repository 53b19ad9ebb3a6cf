/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here: how a video is
   played; the stand-in's solid view looks the same either way. */
package com.kwad.sdk.api;

public class KsVideoPlayConfig {

    public static class Builder {
        private final KsVideoPlayConfig config = new KsVideoPlayConfig();

        public Builder showLandscape(boolean landscape) {
            return this;
        }

        public KsVideoPlayConfig build() {
            return config;
        }
    }
}
