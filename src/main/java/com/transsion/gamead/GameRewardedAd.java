/*
 * Wraps one Google Mobile Ads rewarded ad for an activity: it loads an ad, shows it when asked,
 * and reports show, close, failure and reward events to a GameAdRewardShowListener. Loading goes
 * through loadAd, which posts RewardedAd.load and stores the result in rewardedAd. Showing goes
 * through showOnMainThread and showInternal, which either display that ad or report "not ready"
 * and start a load. The userWantsShow flag links the two paths: a show request made before an ad
 * is ready is remembered, and the load callback then shows the ad. When a shown ad is dismissed,
 * the field is cleared and the next ad is loaded.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.GameSDKUtils;

public class GameRewardedAd extends RetryableAdLoader implements AdCallback {
    static final String TAG = "GameRewardedAd";

    final Activity activity;
    private String unitId;
    private RewardedAd rewardedAd;
    FullScreenContentCallback fullScreenCallback;
    /**
     * Remembers a show request that arrived before an ad was loaded. It is cleared when an ad is
     * shown or a load fails, so a later load does not display an ad nobody asked for.
     */
    private volatile boolean userWantsShow;
    private int errorCode;
    private String errorMessage;
    private GameAdRewardShowListener rewardListener;

    /**
     * Computed once when the class loads, so turning on debug or the VERBOSE log level afterwards
     * does not change this flag.
     */
    static final boolean verbose = AdInitializer.get().debugEnabled || Log.isLoggable(TAG, Log.VERBOSE);

    private GameRewardedAd(Builder builder) {
        activity = builder.activity;
        // With no usable activity the object does nothing: unitId and fullScreenCallback stay
        // null, only errorCode and errorMessage are set, and loadAd logs and returns on every
        // call.
        if (activity == null || activity.isDestroyed()) {
            rewardedAd = null;
            errorCode = -1;
            errorMessage = "activity is null or destroyed";
            return;
        }
        String placeId = PlaceIdProvider.getRewardedPlaceId();
        if (placeId == null || placeId.trim().length() == 0) {
            errorCode = -2;
            errorMessage = "no place id.";
            return;
        }
        unitId = placeId;

        fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The consumed ad is cleared first, so a show call made from onClose reports not
                // ready instead of showing the same ad again; loadAdIfNeeded then fetches a fresh
                // one.
                rewardedAd = null;
                loadAdIfNeeded(listener);
                if (rewardListener != null) {
                    rewardListener.onClose();
                }
                GameSDKUtils.LOG.d("Reward AD onClose.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                if (rewardListener != null) {
                    rewardListener.onShowFailed(adError.getCode(), adError.getMessage());
                }
                GameSDKUtils.LOG.d("Reward AD onShowFailed. code = " + adError.getCode() + " message = " + adError.getMessage());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                if (rewardListener != null) {
                    rewardListener.onShow();
                }
                GameSDKUtils.LOG.d("Reward AD onShow.");
            }
        };
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public GameRewardedAd build() {
            return new GameRewardedAd(this);
        }
    }

    private void showInternal(boolean changeWantsShow, final GameAdRewardShowListener rewardListener) {
        GameSDKUtils.LOG.d("Reward AD begin show");
        // show passes true and preload passes false, and preload keeps a request still pending
        // from an earlier show. When an ad is already loaded the flag is ignored, and preload
        // displays the ad as well.
        boolean userWantsShow = this.userWantsShow || changeWantsShow;
        // Example: show(l) before any ad has loaded sets the flag, calls l.onShowFailed(-3, "not
        // ready") and starts a load; onAdLoaded then sees the flag and shows the ad. preload(l) in
        // the same state reports the same failure but leaves the flag false, so the loaded ad
        // waits.
        if (rewardedAd == null) {
            this.userWantsShow = userWantsShow;
            if (rewardListener != null) {
                rewardListener.onShowFailed(-3, "not ready");
            }
            GameSDKUtils.LOG.d("Reward AD onShowFailed. code = -3 message = not ready");
            if (!isLoadingOrRetrying()) {
                loadAdIfNeeded(listener);
            }
            return;
        }

        if (activity != null) {
            // Cleared before showing so that the load started after dismissal does not show its ad
            // by itself.
            this.userWantsShow = false;
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (verbose) {
                        Log.v(TAG, "onUserEarnedReward()-> ");
                    }
                    // Wrapping keeps the SDK's RewardItem type out of the listener interface.
                    RewardItemWrapper rewardItemWrapper = new RewardItemWrapper(rewardItem);
                    if (rewardListener != null) {
                        rewardListener.onUserEarnedReward(rewardItemWrapper);
                    }
                    GameSDKUtils.LOG.d("Reward AD onUserEarnedReward. type = " + rewardItem.getType() + " amount = " + rewardItem.getAmount());
                }
            });
        } else {
            if (rewardListener != null) {
                rewardListener.onShowFailed(-1, "activity is null or destroyed");
            }
            GameSDKUtils.LOG.d("Reward AD onShowFailed. code = -1 message = activity is null or destroyed");
        }
    }

    private void loadAd(GameAdLoadListener listener) {
        // Empty when the constructor returned early, so no load is ever started for such an
        // instance.
        if (TextUtils.isEmpty(unitId)) {
            Log.e("GameSDK", "reward ad unit id is null");
            return;
        }
        onLoadStarted();
        final RewardedAdLoadCallback callback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                super.onAdLoaded(ad);
                if (verbose) {
                    Log.v(TAG, "onRewardedAdLoaded()->  thread = " + Thread.currentThread().getName() + " , user want show = " + userWantsShow);
                }
                GameSDKUtils.LOG.d("Reward AD onAdLoaded.");
                // The ad and its full-screen callback are installed before any pending show runs,
                // so that show finds a ready ad and its events reach rewardListener.
                rewardedAd = ad;
                ad.setFullScreenContentCallback(fullScreenCallback);
                if (userWantsShow) {
                    userWantsShow = false;
                    show(rewardListener);
                }
                onLoadSucceeded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                GameSDKUtils.LOG.d("Reward AD onAdFailedToLoad. reason = " + adError.toString());
                // Dropping the pending request means a failed load never leads to a later display;
                // the caller already got the -3 failure when it asked.
                userWantsShow = false;
                onLoadFailed(adError);
            }
        };

        //创建广告请求参数AdRequest
        final AdRequest request = new AdRequest.Builder().build();
        GameSDKUtils.LOG.d("Reward AD begin load." + "isTestDevice = " + request.isTestDevice(AdInitializer.get().application));
        // RewardedAd.load is not called inline but posted through mainThreadHandler, so it runs
        // after the current call returns.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RewardedAd.load(activity, unitId, request, callback);
            }
        };
        GameCoreInitializer.get().mainThreadHandler.post(runnable);
    }

    private void showOnMainThread(final boolean changeWantsShow, final GameAdRewardShowListener rewardListener) {
        // Runs inline when already on the main looper's thread; otherwise the same call is queued
        // on AdInitializer's mainHandler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showInternal(changeWantsShow, rewardListener);
        } else {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showInternal(changeWantsShow, rewardListener);
                }
            });
        }
    }

    private void loadAdIfNeeded(GameAdLoadListener listener) {
        // Returns early while a load or retry is in flight, so repeated show or close events do
        // not stack requests.
        if (isLoadingOrRetrying()) {
            return;
        }
        loadAd(listener);
    }

    /**
     * Replaces the shared load listener and starts loading unless a load is already running.
     */
    public void setLoadListener(GameAdLoadListener listener) {
        this.listener = listener;
        loadAdIfNeeded(listener);
    }

    public void show(GameAdRewardShowListener rewardListener) {
        // Kept in a field so the dismiss callback and a deferred show from onAdLoaded reach it; a
        // later show or preload replaces it.
        this.rewardListener = rewardListener;
        showOnMainThread(true, rewardListener);
    }

    public void preload(GameAdRewardShowListener rewardListener) {
        this.rewardListener = rewardListener;
        showOnMainThread(false, rewardListener);
    }

    /**
     * Overrides the RetryableAdLoader hook and reuses the current load listener.
     */
    @Override
    protected void loadAd() {
        loadAd(listener);
    }

    /**
     * Adapter that exposes the SDK reward's amount and type through GameRewardItem; both getters
     * read the wrapped item on each call.
     */
    private static class RewardItemWrapper implements GameRewardItem {
        private final RewardItem rewardItem;

        private RewardItemWrapper(RewardItem rewardItem) {
            this.rewardItem = rewardItem;
        }

        @Override
        public int getAmount() {
            return rewardItem.getAmount();
        }

        @Override
        public String getType() {
            return rewardItem.getType();
        }
    }
}
