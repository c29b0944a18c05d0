/*
 * Stand-in for the Google Mobile Ads LoadAdError (com.google.android.gms.ads.LoadAdError): why an ad
 * could not be loaded.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
