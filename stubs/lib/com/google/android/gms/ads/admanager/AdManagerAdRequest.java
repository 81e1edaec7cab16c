package com.google.android.gms.ads.admanager;

/**
 * Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here: no ad is ever filled.
 */
public class AdManagerAdRequest {
    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
