// Stand-in for the Google Mobile Ads SDK: it loads no ad without the ad service, which can't be had here, so no ad ever fills.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads media content of a native ad (the ads SDK needs the ad
 * service, which can't be had here).
 */
public interface MediaContent {

    boolean hasVideoContent();
}
