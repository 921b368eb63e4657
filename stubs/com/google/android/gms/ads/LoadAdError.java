package com.google.android.gms.ads;

/**
 * STAND-IN for Google Mobile Ads (an ad service that is not served here): an error of an ad load.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain, AdError cause, Object responseInfo) {
        super(code, message, domain);
    }
}
