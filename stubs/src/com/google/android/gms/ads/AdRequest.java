// Stand-in for the Google Mobile Ads SDK: it loads no ad without the ad service, which can't be had here, so no ad ever fills.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request. Carries nothing: the ads SDK needs the ad service,
 * which can't be had here, so every request ends in {@link #ERROR_CODE_NO_FILL}.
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
