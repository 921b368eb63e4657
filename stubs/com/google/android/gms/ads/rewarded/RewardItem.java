package com.google.android.gms.ads.rewarded;

/**
 * STAND-IN for Google Mobile Ads (an ad service that is not served here): the reward a player earned.
 */
public interface RewardItem {
    int getAmount();

    String getType();
}
