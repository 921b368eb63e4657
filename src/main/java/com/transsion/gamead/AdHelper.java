/*
 * Exposes the game-facing ad calls: each one wraps its request in a ReadyCallback and hands it to
 * GameAdManager.withInstance, which calls onReady with the manager. The activity, params and
 * listener are declared final so that the anonymous callbacks can capture them. Load and show are
 * separate calls for interstitial, rewarded and float ads, while the banner has a single show call
 * that loads.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;

/**
 * The ads SDK's entry points for a game. Each call reaches GameAdManager on the main thread.
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static void showBanner(final Activity activity, final LayoutParams params, final GameAdBannerListener listener) {
        // The banner is loaded with the caller's params and listener; there is no separate load
        // step for banners.
        GameAdManager.withInstance(new GameAdManager.ReadyCallback() {
            @Override
            public void onReady(GameAdManager instance) {
                instance.loadBanner(activity, params, listener);
            }
        });
    }

    public static void closeBanner(final Activity activity) {
        GameAdManager.withInstance(new GameAdManager.ReadyCallback() {
            @Override
            public void onReady(GameAdManager instance) {
                // No params are passed, so the close only reaches a banner that an earlier show
                // stored for this activity.
                instance.closeBannerAsync(activity);
            }
        });
    }

    public static void loadInterstitial(final Activity activity, final GameAdLoadListener listener) {
        GameAdManager.withInstance(new GameAdManager.ReadyCallback() {
            @Override
            public void onReady(GameAdManager instance) {
                // This only loads the interstitial; showing it needs showInterstitial.
                instance.loadInterstitialAd(activity, listener);
            }
        });
    }

    public static void showInterstitial(final Activity activity, final GameAdShowListener listener) {
        GameAdManager.withInstance(new GameAdManager.ReadyCallback() {
            @Override
            public void onReady(GameAdManager instance) {
                instance.showInterstitialAd(activity, listener);
            }
        });
    }

    public static void loadReward(final Activity activity, final GameAdLoadListener listener) {
        GameAdManager.withInstance(new GameAdManager.ReadyCallback() {
            @Override
            public void onReady(GameAdManager instance) {
                // This only loads the rewarded ad; showRewardWhenLoaded shows it.
                instance.loadRewardAd(activity, listener);
            }
        });
    }

    /**
     * Shows the rewarded ad, at once or as soon as it has loaded.
     */
    public static void showRewardWhenLoaded(final Activity activity, final GameAdRewardShowListener listener) {
        GameAdManager.withInstance(new GameAdManager.ReadyCallback() {
            @Override
            public void onReady(GameAdManager instance) {
                instance.showRewardAd(activity, listener);
            }
        });
    }

    public static void loadFloat(final Activity activity, final GameAdLoadListener listener) {
        GameAdManager.withInstance(new GameAdManager.ReadyCallback() {
            @Override
            public void onReady(GameAdManager instance) {
                // The float ad is loaded without layout params; only showFloat takes them.
                instance.loadFloatAd(activity, null, listener);
            }
        });
    }

    public static void showFloat(final Activity activity, final LayoutParams params, final GameAdShowListener listener) {
        GameAdManager.withInstance(new GameAdManager.ReadyCallback() {
            @Override
            public void onReady(GameAdManager instance) {
                // The params passed here are the ones that place the float ad on screen.
                instance.showFloatAd(activity, params, listener);
            }
        });
    }

    public static void closeFloat(final Activity activity) {
        GameAdManager.withInstance(new GameAdManager.ReadyCallback() {
            @Override
            public void onReady(GameAdManager instance) {
                // Closes the float ad held for this activity.
                instance.closeFloatAd(activity);
            }
        });
    }
}
