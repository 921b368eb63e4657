package com.google.android.gms.ads.initialization;

/**
 * STAND-IN for Google Mobile Ads (an ad service that is not served here): the outcome of initialisation.
 */
public interface InitializationStatus {
}
