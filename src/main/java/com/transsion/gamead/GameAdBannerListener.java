/*
 * Banner callbacks: the load results plus open, impression and close.
 */
package com.transsion.gamead;

public interface GameAdBannerListener extends GameAdLoadListener {
    void onAdOpened();

    void onAdImpression();

    void onAdClosed();
}
