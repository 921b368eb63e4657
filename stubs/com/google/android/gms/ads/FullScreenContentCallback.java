package com.google.android.gms.ads;

/**
 * STAND-IN for Google Mobile Ads (an ad service that is not served here): events of a full-screen ad.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
