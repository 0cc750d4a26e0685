// Stand-in for the Google Mobile Ads SDK, which the package registry doesn't serve: the ad service can't be had, so no ad ever fills.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads native ad base (the ads SDK is not served by the package
 * registry); holds the image type of a native ad's assets.
 */
public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
