/*
 * Single entry point for banner, float, reward and interstitial ads: it checks a global switch
 * before each request and moves banner and float show work onto the main thread. The one instance
 * is created lazily on the initializer's executor, where the constructor starts the Mobile Ads SDK
 * and registers any test device IDs. withInstance hands that instance to a ReadyCallback on the
 * main thread. Each ad call first runs a check method, which reports code -4 to the given
 * listeners when the total switch is off and stops the call; otherwise the call goes to the ad
 * object that AdFactory returns for that activity.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.transsion.gamecore.util.GameSDKUtils;

/**
 * 广告管理类
 */
public final class GameAdManager {

    private static final String TAG = "AdInitializer";
    private static final boolean DEBUG = false;
    /** volatile is required! */
    private static volatile GameAdManager instance;

    private GameAdManager() {
        AdInitializer initializer = AdInitializer.get();
        // Initialization starts without waiting for it to finish; the completion callback is
        // ignored.
        MobileAds.initialize(initializer.application, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // do nothing
            }
        });
        // Test device IDs are set only when the list is non-null and non-empty.
        if ((initializer.testDeviceIds == null ? 0 : initializer.testDeviceIds.size()) > 0) {
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setTestDeviceIds(initializer.testDeviceIds)
                    .build());
        }
    }

    /**
     * Float show requests always reach showFloatAdOnMain on the main thread. When forced is true
     * the ad shows through showImmediately; when false it shows through show.
     */
    private void dispatchFloatAd(final Activity activity, final LayoutParams params, final GameAdShowListener listener, final boolean forced) {
        if (onMainThread()) {
            showFloatAdOnMain(activity, params, listener, forced);
        }
        else {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showFloatAdOnMain(activity, params, listener, forced);
                }
            });
        }
    }

    static void withInstance(final GameAdManager.ReadyCallback readyCallback) {
        // A single volatile read. When it finds no instance, creation is left to the executor, so
        // the callback comes later, after that task runs.
        GameAdManager instance = GameAdManager.instance;
        if (instance == null) {
            loadInstance(readyCallback);
        }
        else {
            runOnMainThread(instance, readyCallback);
        }
    }

    private static void loadInstance(final ReadyCallback readyCallback) {
        AdInitializer initializer = AdInitializer.get();
        initializer.executor.execute(new Runnable() {
            @Override
            public void run() {
                GameAdManager manager;
                // Double-checked under the class lock so that concurrent first calls build only
                // one instance and each caller gets that same instance.
                synchronized (GameAdManager.class) {
                    if (GameAdManager.instance == null) {
                        GameAdManager.instance = new GameAdManager();
                    }
                    manager = GameAdManager.instance;
                }
                // The instance is built on the executor thread, so the callback is handed back to
                // the main thread from there.
                runOnMainThread(manager, readyCallback);
            }
        });
    }

    private static boolean checkBannerDisabled(GameAdBannerListener listener) {
        // Unlike the other checks, this one calls the listener on the current thread; both of its
        // callers already run on the main thread.
        if (isTotalSwitchOn()) {
            return false;
        }
        GameSDKUtils.LOG.w("bannerDoUnavailableCallback()-> total switch is disabled");
        if (listener != null) {
            listener.onAdFailedToLoad(-4, "switch disabled");
        }
        return true;
    }

    private static boolean checkRewardDisabled(final GameAdLoadListener loadListener,
            final GameAdRewardShowListener rewardListener) {
        if (isTotalSwitchOn()) {
            return false;
        }
        GameSDKUtils.LOG.w("gameRewardDoUnavailableCallback()-> total switch is disabled");
        // With no listener there is nothing to report, but the request is still refused.
        if (loadListener == null && rewardListener == null) {
            return true;
        }
        // Failures reach listeners on the main thread, directly when the call is already there and
        // by posting otherwise.
        if (onMainThread()) {
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(-4, "switch disabled");
            }
            if (rewardListener != null) {
                rewardListener.onShowFailed(-4, "switch disabled");
            }
        }
        else {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadListener != null) {
                        loadListener.onAdFailedToLoad(-4, "switch disabled");
                    }
                    if (rewardListener != null) {
                        rewardListener.onShowFailed(-4, "switch disabled");
                    }
                }
            });
        }
        return true;
    }

    private static boolean checkFloatDisabled(final GameAdLoadListener loadListener,
            final GameAdShowListener showListener) {
        if (isTotalSwitchOn()) {
            return false;
        }
        GameSDKUtils.LOG.w("gameFloatDoUnavailableCallback()-> total switch is disabled");
        if (showListener == null && loadListener == null) {
            return true;
        }
        // Here show failures are reported before load failures, the reverse of the order in the
        // reward and interstitial checks.
        if (onMainThread()) {
            if (showListener != null) {
                showListener.onShowFailed(-4, "switch disabled");
            }
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(-4, "switch disabled");
            }
        }
        else {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (showListener != null) {
                        showListener.onShowFailed(-4, "switch disabled");
                    }
                    if (loadListener != null) {
                        loadListener.onAdFailedToLoad(-4, "switch disabled");
                    }
                }
            });
        }
        return true;
    }

    private static boolean isTotalSwitchOn() {
        // Read on every call, so a change to the switch applies to the next request.
        return AdInitializer.get().totalSwitch;
    }

    void closeBannerAsync(final Activity activity) {
        if (onMainThread()) {
            closeBanner(activity);
        } else {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    closeBanner(activity);
                }
            });
        }
    }
    private void closeBanner(Activity activity) {
        if (checkBannerDisabled(null)) {
            return;
        }
        // Passes null layout params; if the banner has no ad view, destroy returns without
        // changing anything.
        AdFactory.getBannerAd(activity, null).destroy();
    }

    void loadBanner(final Activity activity, final LayoutParams params, final GameAdBannerListener listener) {
        if (onMainThread()) {
            // Runs the show on the main thread, where BannerAd does its view work.
            showBanner(activity, params, listener);
        } else {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showBanner(activity, params, listener);
                }
            });
        }
    }
    private void showBanner(final Activity activity, final LayoutParams params, GameAdBannerListener listener) {
        if (checkBannerDisabled(listener)) {
            return;
        }

        // The banner's load call both stores the listener and starts the show.
        AdFactory.getBannerAd(activity, params).loadBanner(listener);
    }


    /** float */
    void loadFloatAd(final Activity activity, final LayoutParams params, final GameAdLoadListener listener) {
        // The switch check and the load run on the calling thread; unlike show, the load is not
        // posted to the main thread.
        if (checkFloatDisabled(listener, null)) {
            return;
        }

        AdFactory.getFloatAd(activity, params).load(listener);
    }
    void showFloatAd(Activity activity, LayoutParams params, GameAdShowListener listener) {
        dispatchFloatAd(activity, params, listener, false);
    }
    /**
     * A forced show skips the load step through showImmediately.
     */
    void showFloatAdForced(Activity activity, LayoutParams params, GameAdShowListener listener) {
        dispatchFloatAd(activity, params, listener, true);
    }

    private void showFloatAdOnMain(final Activity activity, final LayoutParams params,
            GameAdShowListener listener, final boolean forced) {
        if (checkFloatDisabled(null, listener)) {
            return;
        }

        GameFloatAd floatAd = AdFactory.getFloatAd(activity, params);
        if (forced) {
            floatAd.showImmediately(listener);
        }
        else {
            floatAd.show(listener);
        }
    }

    void closeFloatAd(final Activity activity) {
        // The switch is checked on the calling thread before posting, whereas closeBanner checks
        // it on the main thread.
        if (checkFloatDisabled(null, null)) {
            return;
        }
        if (onMainThread()) {
            AdFactory.getFloatAd(activity, null).close();
        }
        else {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdFactory.getFloatAd(activity, null).close();
                }
            });
        }
    }

    /** reward */
    void loadRewardAd(Activity activity, GameAdLoadListener listener) {
        if (checkRewardDisabled(listener, null)) {
            return;
        }

        AdFactory.getRewardAd(activity).setLoadListener(listener);
    }

    void showRewardAd(Activity activity, GameAdRewardShowListener listener) {
        if (checkRewardDisabled(null, listener)) {
            return;
        }

        AdFactory.getRewardAd(activity).show(listener);
    }

    void showRewardAdWithListener(Activity activity, GameAdRewardShowListener listener) {
        if (checkRewardDisabled(null, listener)) {
            return;
        }

        // This path calls preload with the show listener, while showRewardAd calls show.
        AdFactory.getRewardAd(activity).preload(listener);
    }

    /** interstitial */
    private static boolean checkInterstitialDisabled(final GameAdLoadListener loadListener,
            final GameAdShowListener showListener) {
        if (isTotalSwitchOn()) {
            return false;
        }
        // Logs under the interstitial class's tag and debug flag instead of the shared logger used
        // by the other checks.
        if (GameInterstitialAd.DEBUG) {
            Log.v("GameInterstitialAd", "interstitialDoUnavailableCallback()-> total switch is disabled");
        }
        if (loadListener == null && showListener == null) {
            return true;
        }
        if (onMainThread()) {
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(-4, "switch disabled");
            }
            if (showListener != null) {
                showListener.onShowFailed(-4, "switch disabled");
            }
        }
        else {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadListener != null) {
                        loadListener.onAdFailedToLoad(-4, "switch disabled");
                    }
                    if (showListener != null) {
                        showListener.onShowFailed(-4, "switch disabled");
                    }
                }
            });
        }
        return true;
    }

    void loadInterstitialAd(Activity activity, GameAdLoadListener listener) {
        if (checkInterstitialDisabled(listener, null)) {
            return;
        }

        AdFactory.getInterstitialAd(activity).load(listener);
    }

    void showInterstitialAd(Activity activity, GameAdShowListener listener) {
        if (checkInterstitialDisabled(null, listener)) {
            return;
        }

        AdFactory.getInterstitialAd(activity).show(listener);
    }

    void showInterstitialAdWithListener(Activity activity, GameAdShowListener listener) {
        if (checkInterstitialDisabled(null, listener)) {
            return;
        }

        // Goes through showImmediately, where showInterstitialAd uses show.
        AdFactory.getInterstitialAd(activity).showImmediately(listener);
    }

    private static void runOnMainThread(final GameAdManager instance, final ReadyCallback readyCallback) {
        // When already on the main thread the callback runs inline, so callers must not assume
        // that it is deferred.
        if (onMainThread()) {
            readyCallback.onReady(instance);
        } else {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    readyCallback.onReady(instance);
                }
            });
        }
    }

    private static boolean onMainThread() {
        // Compares threads, so the check works from any thread, even one without a Looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * 获取GameAdManager实例的回调
     */
    interface ReadyCallback {
        /** 在主线程中执行 */
        void onReady(GameAdManager instance);
    }

}
