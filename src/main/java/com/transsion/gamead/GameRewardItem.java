/*
 * A reward's amount and type, as passed to onUserEarnedReward.
 */
package com.transsion.gamead;

public interface GameRewardItem {
    int getAmount();

    String getType();
}
