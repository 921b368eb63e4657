package com.google.android.gms.ads;

/**
 * STAND-IN for Google Mobile Ads (an ad service that is not served here): events of a banner.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
