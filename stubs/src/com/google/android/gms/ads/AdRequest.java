// Stand-in for the Google Mobile Ads SDK, which the package registry doesn't serve: the ad service can't be had, so no ad ever fills.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request (the ads SDK is not served by the package
 * registry). Carries nothing: the ad service can't be had, so every request ends in
 * {@link #ERROR_CODE_NO_FILL}.
 */
public class AdRequest {

    /**
     * The ad request went through but no ad was returned.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
