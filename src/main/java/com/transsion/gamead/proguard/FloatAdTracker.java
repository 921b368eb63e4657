package com.transsion.gamead.proguard;

import com.transsion.gamead.bean.FloatAdInfo;

/**
 * What a player does with a float ad.
 */
public interface FloatAdTracker {
    void trackClick(FloatAdInfo info);

    void trackJumpStart(FloatAdInfo info);

    /**
     * The result's data is where the jump went.
     */
    void trackJumpResult(FloatAdInfo info, AdResult<String> result);

    void trackClose(FloatAdInfo info, boolean userOperator);
}
