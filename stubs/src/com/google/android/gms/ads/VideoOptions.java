// Stand-in for the Google Mobile Ads SDK, which the package registry doesn't serve: the ad service can't be had, so no ad ever fills.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads video options (the ads SDK is not served by the package
 * registry). The options are taken and not used: no ad is ever served.
 */
public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {

        public Builder setClickToExpandRequested(boolean clickToExpandRequested) {
            return this;
        }

        public Builder setCustomControlsRequested(boolean customControlsRequested) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
