/*
 * Stand-in for the Google Mobile Ads AdError (com.google.android.gms.ads.AdError): why an ad could
 * not be loaded or shown.
 */
package com.google.android.gms.ads;

public class AdError {

    /**
     * Code and domain are kept without getters, unlike the real AdError's getCode and getDomain.
     */
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public String getMessage() {
        return message;
    }
}
