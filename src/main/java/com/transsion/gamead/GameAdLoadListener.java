/*
 * Reports an ad load's success, or its failure with code and message.
 */
package com.transsion.gamead;

public interface GameAdLoadListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode, String errorMsg);
}
