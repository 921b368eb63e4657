package com.transsion.gamead.proguard;

import com.transsion.gamead.bean.FloatAdInfo;

/**
 * Load and show events of an ad.
 */
public interface AdEventTracker {
    void trackShowRequest();

    void trackLoadStart();

    void trackLoadResult(FloatAdInfo info, AdResult<AdResultPayload> result);

    void trackShowResult(FloatAdInfo info, AdResult<AdResultPayload> result);
}
