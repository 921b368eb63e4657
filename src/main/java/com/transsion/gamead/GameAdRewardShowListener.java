/*
 * Show callbacks plus the reward handed over once the player earns it.
 */
package com.transsion.gamead;

public interface GameAdRewardShowListener extends GameAdShowListener {
    void onUserEarnedReward(GameRewardItem reward);
}
