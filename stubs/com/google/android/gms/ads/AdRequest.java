/*
 * Stand-in for the Google Mobile Ads AdRequest (com.google.android.gms.ads.AdRequest): a request for
 * one ad, made with its Builder. The stand-in's ads are blank, so a request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
