// Stand-in for the Google Mobile Ads SDK, which the package registry doesn't serve: the ad service can't be had, so no ad ever fills.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (the ads SDK is not served by the package
 * registry). Callbacks of an ad's life; the ad service stand-in only ever calls
 * {@link #onAdFailedToLoad(int)}.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
