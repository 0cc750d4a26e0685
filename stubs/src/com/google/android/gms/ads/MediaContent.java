package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads media content of a native ad (the ads SDK is not served by
 * the package registry).
 */
public interface MediaContent {

    boolean hasVideoContent();
}
