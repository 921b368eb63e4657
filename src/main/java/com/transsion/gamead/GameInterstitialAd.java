/*
 * Wraps a Google Mobile Ads interstitial for one activity. The Builder's constructor checks the
 * activity and the place id and records an error code and message when either is missing.
 * Otherwise it prepares a full-screen callback that reports show and close and reloads after
 * dismissal. Loads go through the RetryableAdLoader state and post InterstitialAd.load to the main
 * thread. Show calls run on the main thread, where showInternal either shows the cached ad or
 * starts a load and marks a pending show for onAdLoaded to complete. The interstitialAd field and
 * the pendingShow flag are the state these paths share.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

public class GameInterstitialAd extends RetryableAdLoader implements AdCallback {
    static final String TAG = "GameInterstitialAd";
    /**
     * Also switched on by the SDK's debug setting, not only by the log level.
     */
    static final boolean DEBUG = AdInitializer.get().debugEnabled || Log.isLoggable(GameInterstitialAd.TAG, Log.VERBOSE);
    private volatile boolean pendingShow;

    private InterstitialAd interstitialAd;
    private String adUnitId;
    /**
     * Set only by the constructor's early returns; otherwise it stays 0 and the message stays
     * null, and these values are what every failed show reports first.
     */
    private int errorCode;
    private String errorMessage;
    final Activity activity;
    GameAdShowListener showListener;
    private FullScreenContentCallback fullScreenCallback;

    /**
     * Either early return leaves adUnitId and fullScreenCallback null, so loadInternal later stops
     * at its empty-id check.
     */
    private GameInterstitialAd(Builder builder) {
        activity = builder.activity;
        if (activity == null || activity.isDestroyed()) {
            interstitialAd = null;
            errorCode = -1;
            errorMessage = "activity is null or destroyed";
            return;
        }
        String id = PlaceIdProvider.getPlaceId();
        // An id made only of whitespace is rejected just like an empty one.
        if (TextUtils.isEmpty(id) || id.trim().length() == 0) {
            interstitialAd = null;
            errorMessage = "no place id.";
            errorCode = -2;
            return;
        } else {
            adUnitId = id;
            if (DEBUG) {
                Log.v(TAG, "setAdUnitId()-> adUnitId = " + adUnitId);
            }
        }
        this.fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // A dismissed interstitial cannot be shown again, so it is dropped and a reload
                // starts before the close is reported.
                interstitialAd = null;
                load(GameInterstitialAd.this.listener);
                GameAdShowListener closeListener = GameInterstitialAd.this.showListener;
                if (closeListener != null) {
                    closeListener.onClose();
                }
                GameSDKUtils.LOG.d( "Interstitial AD onClose.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                GameAdShowListener showListener = GameInterstitialAd.this.showListener;
                if (showListener != null) {
                    showListener.onShowFailed(adError.getCode(), adError.getMessage());
                }
                GameSDKUtils.LOG.d( "Interstitial AD onShowFailed. code = " + adError.getCode() + " message = " + adError.getMessage());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                GameAdShowListener showListener = GameInterstitialAd.this.showListener;
                if (showListener != null) {
                    showListener.onShow();
                }
                GameSDKUtils.LOG.d( "Interstitial AD onShow.");
            }
        };
    }

    /**
     * The listener is stored even during a load or retry, so the latest one is the one held when
     * that load ends.
     */
    public void load(GameAdLoadListener adLoadListener) {
        this.listener = adLoadListener;
        if (isLoadingOrRetrying()) {
            return;
        }
        loadInternal(listener);
    }


    @Override
    protected void loadAd() {
        loadInternal(listener);
    }


    /**
     * The request is built on the calling thread, while InterstitialAd.load itself is posted to
     * the main thread.
     */
    private void loadInternal(GameAdLoadListener adLoadListener) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e("GameSDK", "interstitial ad unit id is null");
            return;
        }
        onLoadStarted();
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        GameSDKUtils.LOG.d( "Interstitial AD begin load.isTestDevice = " + adRequest.isTestDevice(AdInitializer.get().application));
        InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
                GameSDKUtils.LOG.d( "Interstitial AD onAdLoaded.");
                // pendingShow is cleared before show is called, so the show is not marked pending
                // again. The full-screen callback is set after that call.
                if (pendingShow) {
                    pendingShow = false;
                    show(GameInterstitialAd.this.showListener);
                }
                ad.setFullScreenContentCallback(fullScreenCallback);
                onLoadSucceeded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                GameSDKUtils.LOG.d( "Interstitial AD onAdFailedToLoad. reason = " +  loadAdError.toString());
                // A failed load drops any pending show.
                pendingShow = false;
                onLoadFailed(loadAdError);
            }
        };
        GameCoreInitializer.get().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAd.load(activity, adUnitId, adRequest, loadCallback);
            }
        });
    }

    /**
     * Returns silently without an activity. Otherwise the show stays pending, so a missing ad is
     * shown once a load succeeds.
     */
    public void show(GameAdShowListener adShowListener) {
        this.showListener = adShowListener;
        if (activity == null) {
            return;
        }
       showOnMainThread(true, adShowListener);
    }

    /**
     * Shows only an ad that is already loaded; the pending flag is false, so without an ad the
     * listener also gets -3 "not ready".
     */
    public void showImmediately(GameAdShowListener adShowListener) {
        this.showListener = adShowListener;
        showOnMainThread(false, adShowListener);
    }

    private void showOnMainThread(final boolean pending, final GameAdShowListener adShowListener) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showInternal(pending, adShowListener);
        } else {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showInternal(pending, adShowListener);
                }
            });
        }
    }

    /**
     * A pending show from an earlier call is kept. Without an ad, the listener first gets the
     * stored error, then code 2 when the network state is -1, or else -3 when not pending. For
     * example, showImmediately with no ad and a working network gives onShowFailed(0, null) then
     * (-3, "not ready"), and pendingShow ends false.
     */
    private void showInternal(boolean pending, GameAdShowListener adShowListener) {
        pending = pending || pendingShow;
        GameSDKUtils.LOG.d( "Interstitial AD begin show");
        if (interstitialAd != null) {
            pendingShow = false;
            // Cleared before showing, so a later onAdLoaded does not show a second time.
            interstitialAd.show(activity);
        } else {
            if (!isLoadingOrRetrying()) {
                load(this.listener);
            }
            // Set before the possible network-loss return, so the load in flight can still
            // complete the show.
            pendingShow = pending;

            if (adShowListener != null) {
                adShowListener.onShowFailed(errorCode, errorMessage);
            }
            GameSDKUtils.LOG.d( "Interstitial AD onShowFailed. code = " + errorCode + " message = " + errorMessage);
            int state = NetStateSync.getNetState();
            if (state == -1) {
                if (DEBUG) {
                    Log.v(TAG, "show()-> load fail and current net is lost");
                }
                if (adShowListener != null) {
                    adShowListener.onShowFailed(2, "network error");
                }
                GameSDKUtils.LOG.d( "Interstitial AD onShowFailed. code = 2 message = network error");
                return;
            }
            if (!pending) {
                if (adShowListener != null) {
                    adShowListener.onShowFailed(-3, "not ready");
                }
                GameSDKUtils.LOG.d( "Interstitial AD onShowFailed. code = -3 message = not ready");
            }
            pendingShow = pending;
            if (DEBUG) {
                Log.v(TAG, "show()-> load fail ! reload");
            }
        }

    }


    /**
     * Holds only the activity; every check happens in the private constructor.
     */
    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public GameInterstitialAd build() {
            return new GameInterstitialAd(this);
        }
    }
}
