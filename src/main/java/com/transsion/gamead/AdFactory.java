/*
 * Keeps one banner, float, rewarded and interstitial ad for each activity, so a later show or
 * close reaches the same ad object that a load created. The four maps are static and shared, and
 * every accessor is synchronized on the class. A float ad can be created before its layout params
 * are known and bound to them later. A nested listener turns float-ad lifecycle callbacks into
 * GameAnalytics tracker calls with an action name, an ad id and a result string.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;

import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamead.bean.FloatAdInfo;
import com.transsion.gamead.proguard.AdResult;
import com.transsion.gamead.proguard.AdResultPayload;
import com.transsion.gamead.proguard.FloatAdListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One ad of each kind per activity, so that a later show or close reaches the ad that was loaded.
 * Called on the main thread.
 */
final class AdFactory {
    /**
     * Weak keys let an activity that is gone be collected along with its ads, without anyone
     * removing its entries.
     */
    private static final Map<Activity, BannerAd> BANNERS = new WeakHashMap<>();
    private static final Map<Activity, GameFloatAd> FLOATS = new WeakHashMap<>();
    private static final Map<Activity, GameRewardedAd> REWARDS = new WeakHashMap<>();
    private static final Map<Activity, GameInterstitialAd> INTERSTITIALS = new WeakHashMap<>();

    private AdFactory() {
    }

    /**
     * A banner made without params (a close before any show) has no container and isn't kept.
     */
    static synchronized BannerAd getBannerAd(Activity activity, LayoutParams params) {
        BannerAd ad = BANNERS.get(activity);
        if (ad == null) {
            // Without params the banner is still built and returned, but the next call builds a
            // new one; a call with params builds one that is kept and reused.
            ad = new BannerAd.Builder(activity, params).build();
            if (params != null) {
                BANNERS.put(activity, ad);
            }
        }
        return ad;
    }

    /**
     * A float ad loaded without params gets its container from the first call that brings them.
     */
    static synchronized GameFloatAd getFloatAd(Activity activity, LayoutParams params) {
        GameFloatAd ad = FLOATS.get(activity);
        if (ad == null) {
            // The ad is stored even when params is null; a later call with params then binds its
            // container through bindContainer.
            ad = new GameFloatAd(activity, params, new FloatAdEvents());
            FLOATS.put(activity, ad);
        } else if (params != null) {
            ad.bindContainer(params);
        }
        return ad;
    }

    static synchronized GameRewardedAd getRewardAd(Activity activity) {
        GameRewardedAd ad = REWARDS.get(activity);
        if (ad == null) {
            ad = new GameRewardedAd.Builder(activity).build();
            REWARDS.put(activity, ad);
        }
        return ad;
    }

    static synchronized GameInterstitialAd getInterstitialAd(Activity activity) {
        GameInterstitialAd ad = INTERSTITIALS.get(activity);
        if (ad == null) {
            ad = new GameInterstitialAd.Builder(activity).build();
            INTERSTITIALS.put(activity, ad);
        }
        return ad;
    }

    /**
     * Records each float-ad event through GameAnalytics: the action, the ad id and the result.
     */
    static class FloatAdEvents implements FloatAdListener {

        /**
         * A missing info gives a null ad id rather than failing.
         */
        private static String idOf(FloatAdInfo info) {
            return info == null ? null : info.id;
        }

        /**
         * For example, a failed result with msg timeout and no data gives fail: timeout, and a
         * success with data D and no msg gives success D.
         */
        private static String resultOf(AdResult<?> result) {
            String text = result.success ? "success" : "fail";
            if (result.msg != null) {
                text += ": " + result.msg;
            }
            return result.data == null ? text : text + " " + result.data;
        }

        @Override
        public void trackShowRequest() {
            GameAnalytics.tracker("float_show_request", null, null);
        }

        @Override
        public void trackLoadStart() {
            GameAnalytics.tracker("float_load_start", null, null);
        }

        @Override
        public void trackLoadResult(FloatAdInfo info, AdResult<AdResultPayload> result) {
            GameAnalytics.tracker("float_load_result", idOf(info), resultOf(result));
        }

        @Override
        public void trackShowResult(FloatAdInfo info, AdResult<AdResultPayload> result) {
            GameAnalytics.tracker("float_show_result", idOf(info), resultOf(result));
        }

        @Override
        public void trackClick(FloatAdInfo info) {
            GameAnalytics.tracker("float_click", idOf(info), null);
        }

        @Override
        public void trackJumpStart(FloatAdInfo info) {
            GameAnalytics.tracker("float_jump_start", idOf(info), null);
        }

        @Override
        public void trackJumpResult(FloatAdInfo info, AdResult<String> result) {
            GameAnalytics.tracker("float_jump_result", idOf(info), resultOf(result));
        }

        @Override
        public void trackClose(FloatAdInfo info, boolean userOperator) {
            // Records whether the user or the SDK closed the ad, as user or sdk.
            GameAnalytics.tracker("float_close", idOf(info), userOperator ? "user" : "sdk");
        }
    }
}
