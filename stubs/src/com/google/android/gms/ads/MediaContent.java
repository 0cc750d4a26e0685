// Stand-in for the Google Mobile Ads SDK, which the package registry doesn't serve: the ad service can't be had, so no ad ever fills.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads media content of a native ad (the ads SDK is not served by
 * the package registry).
 */
public interface MediaContent {

    boolean hasVideoContent();
}
