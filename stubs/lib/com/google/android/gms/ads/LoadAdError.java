package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here: no ad is ever filled.
 */
public class LoadAdError extends AdError {
}
