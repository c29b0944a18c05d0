/*
 * Stand-in for the Google Mobile Ads InitializationStatus
 * (com.google.android.gms.ads.initialization.InitializationStatus): the outcome of MobileAds.initialize.
 * The stand-in has no ad network adapters to report on.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
