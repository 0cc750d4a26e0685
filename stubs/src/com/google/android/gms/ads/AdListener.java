// Stand-in for the Google Mobile Ads SDK: it loads no ad without the ad service, which can't be had here, so no ad ever fills.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (the ads SDK needs the ad service, which can't be
 * had here). Callbacks of an ad's life; the ad service stand-in only ever calls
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
