package com.google.android.gms.ads;

/**
 * STAND-IN for Google Mobile Ads (an ad service that is not served here): what its interstitial and rewarded ads
 * share. An ad shows once: showing it reports, later on the main thread, shown, what happens while
 * it is shown, and dismissed; a second show fails.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showOnce(Runnable whileShown) {
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            }
            return;
        }
        shown = true;
        MobileAds.answer(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            whileShown.run();
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
