/*
 * Stand-in for the Google Mobile Ads AdListener (com.google.android.gms.ads.AdListener): told by an
 * AdView when its ad has loaded and when a person opens (taps) it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }
}
