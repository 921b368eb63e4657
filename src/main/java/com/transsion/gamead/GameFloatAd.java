/*
 * Shows one image ad as a floating view over an activity. A load asks the ad loader for one
 * AdInfo, and call() passes the first entry to FloatImageTarget. That target prefetches the image
 * with Glide and routes success or failure to the main thread, where onAdLoaded or onAdLoadFailed
 * updates the load status under mutex. show() marks a show as pending; once an ad is loaded,
 * showAd takes it, puts a FloatAdView into a FrameLayout container in the activity's content, and
 * starts the next load. Two state machines are shared: status, changed only under mutex, and the
 * atomic showState together with closeRequested.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.LoadAdError;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.bean.FloatAdInfo;
import com.transsion.gamead.proguard.AdResult;
import com.transsion.gamead.proguard.AdResultPayload;
import com.transsion.gamead.proguard.FloatAdListener;
import com.transsion.gamecore.util.GameSDKUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GameFloatAd extends RetryableAdLoader implements AdCallback, AdLoader.AdLoadCallback<AdInfo> {
    public static final String TAG = "GameFloatAd";
    /**
     * Computed once, when the class is loaded, from the log level set for TAG.
     */
    static final boolean DEBUG = Log.isLoggable(GameFloatAd.TAG, Log.VERBOSE);

    private final Object mutex = new Object();
    /**
     * Load states. Every write to status happens inside a mutex block, while reads such as the one
     * in show() go through the volatile field without the lock.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FAILED = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_LOADED = 3;
    private volatile int status = STATE_IDLE;

    /**
     * Show states share the showState counter with STATE_IDLE (0) as their idle value; 4 and 5 are
     * kept apart from the load state values.
     */
    private static final int SHOW_PENDING = 4;
    private static final int SHOW_ACTIVE = 5;
    private final AtomicInteger showState = new AtomicInteger(STATE_IDLE);
    /**
     * Set when show() is called while a view is already active, so closeFloatAd can still remove
     * that view after showState has moved to pending.
     */
    private volatile boolean closeRequested;

    GameAdShowListener  showListener;

    private FloatAdView floatAdView;
    /**
     * The loaded but not yet shown ad: set in onAdLoaded and cleared by showAd or onAdLoadFailed.
     */
    private volatile FloatAdInfo floatAdInfo;
    private final FloatAdListener tracker;
    final Activity activity;
    private ViewGroup container;
    private boolean dismissed = false;
    private final AdLoader<AdInfo> adLoader;

    /**
     * When params is null, a container is bound only if the activity already has one with the
     * float_ad_container id.
     */
    public GameFloatAd(Activity activity, ViewGroup.LayoutParams params, FloatAdListener tracker) {
        this.activity = activity;
        adLoader = AdLoaderFactory.create();
        bindContainer(params);
        this.tracker = tracker;
        if (GameFloatAd.DEBUG) {
            Log.v(GameFloatAd.TAG, "GameFloatAd()-> ");
        }
    }

    /**
     * Only a missing or empty utm_source gets the configured value added; an existing value is
     * kept. For example, a URI whose only query is a=1 gets utm_source appended after it.
     */
    private static Uri appendUtmSource(Uri uri) {
        String source = uri.getQueryParameter("utm_source");
        if (TextUtils.isEmpty(source)) {
            source = AdInitializer.get().getUtmSource();
            uri = uri.buildUpon()
                    .appendQueryParameter("utm_source", source)
                    .build();
        }
        return uri;
    }

    /**
     * Overwrites the caller's width and height with WRAP_CONTENT on the same params object before
     * adding the container to the content view.
     */
    private static ViewGroup addContainerView(Activity activity, ViewGroup.LayoutParams params) {
        ViewGroup container = new FrameLayout(activity);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setId(R.id.float_ad_container);
        activity.addContentView(container, params);
        return container;
    }

    /**
     * Reuses any existing view with the container id, so several instances on one activity share
     * one container. A non-ViewGroup match, or a finishing or destroyed activity, leaves container
     * null, which makes showAd keep its ad and closeFloatAd do nothing.
     */
    public void bindContainer(ViewGroup.LayoutParams params) {
        View container = activity.findViewById(R.id.float_ad_container);
        if (container == null && params != null ) {
            container = addContainerView(activity, params);
        }
        if (container instanceof ViewGroup
                && !activity.isDestroyed()
                && !activity.isFinishing()) {
            this.container = (ViewGroup) container;
        } else {
            this.container = null;
        }
    }

    /**
     * The listener is stored even when a load or retry is in progress, so the latest listener is
     * the one held when that load ends.
     */
    public void load(GameAdLoadListener adListener) {
        this.listener = adListener;
        if (isLoadingOrRetrying()) {
            return;
        }
        loadAd(listener);
    }

    /**
     * Order matters here: the show is marked pending first, a load starts if status is idle or
     * failed, and then showAd tries at once. If no ad is ready, the pending mark stays and
     * onAdLoaded or onAdLoadFailed completes the show later.
     */
    public void show(GameAdShowListener adShowListener) {
        this.showListener = adShowListener;
        if (activity == null) {
            if (adShowListener != null) {
                adShowListener.onShowFailed(-1, "activity is null or destroyed");
            }
            GameSDKUtils.LOG.d("Float AD onShowFailed. activity is null or destroyed");
            return;
        }
        int lastShowState = showState.getAndSet(SHOW_PENDING);
        int loadStatus = this.status;
        if (DEBUG) {
            Log.v(TAG, "show()-> current show status = " + lastShowState + " , current load status = " + loadStatus);
        }
        // A view still on screen must be removable by a close that arrives while the new show is
        // pending.
        if (lastShowState == SHOW_ACTIVE) {
            closeRequested = true;
        }
        // With LOADING or LOADED, no new load is started; showAd either takes the loaded ad or the
        // pending show waits for the load in flight.
        if (loadStatus == STATE_IDLE || loadStatus == STATE_FAILED) {
            load(listener);
        }
        if (tracker != null) {
            tracker.trackShowRequest();
        }
        showAd();
    }

    /**
     * Leaves showState untouched, so nothing waits for a later load: without a ready ad, the show
     * fails at once with code -3, and the tracker gets "notReady".
     */
    public void showImmediately(GameAdShowListener adShowListener) {
        this.showListener = adShowListener;
        if (activity == null) {
            if (adShowListener != null) {
                adShowListener.onShowFailed(-1, "activity is null or destroyed");
            }
            GameSDKUtils.LOG.d("Float AD onShowFailed. activity is null or destroyed");
            return;
        }
        if (tracker != null) {
            tracker.trackShowRequest();
        }
        if (!showAd()) {
            notifyShowResult(null, false, "notReady");
        }
    }

    /**
     * Entry point for the base loader; it reuses the load listener stored in the field.
     */
    @Override
    protected void loadAd() {
        loadAd(listener);
    }

    public void close() {
        closeFloatAd(false);
    }

    /**
     * Runs the handler directly on the main thread and otherwise posts it to the main handler, so
     * status changes and listener callbacks always happen on the main thread.
     */
    private void dispatchLoadFailed(final int code, final String message, final FloatAdInfo info) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            onAdLoadFailed(code, message, info);
        } else {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAdLoadFailed(code, message, info);
                }
            });
        }
    }

    private void dispatchLoadSuccess(final FloatAdInfo info) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            onAdLoaded(info);
        } else {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAdLoaded(info);
                }
            });
        }
    }

    /**
     * Only the first AdInfo is used, and its image must load before the ad counts as loaded. An
     * empty list fails with "adDisable" when code is 2 and with "loadDataFail" otherwise (null
     * code included), both with error code 0.
     */
    @Override
    public void call(List<AdInfo> adInfos, Integer code) {
        int count = adInfos == null ? 0 : adInfos.size();
        if (DEBUG) {
            Log.v(TAG, "call()-> ad info list size = " + count);
        }
        if (count >= 1) {
            AdInfo adInfo = adInfos.get(0);
            if (DEBUG) {
                Log.v(TAG, "call()-> ad info downloadUrl  = " + adInfo.toString());
            }
            new FloatImageTarget(this, adInfo).startImageLoad();
        } else {
            String msg = code != null && code == 2 ? "adDisable" : "loadDataFail";
            dispatchLoadFailed(0, msg, null);
        }
    }

    /**
     * A result that arrives when status is no longer LOADING is dropped, so a late duplicate
     * cannot undo a newer state.
     */
    private void onAdLoadFailed(final int errCode, final String errMsg, final FloatAdInfo info) {
        GameSDKUtils.LOG.d("Float AD onAdFailedToLoad "  + status);
        synchronized (mutex) {
            if (status != STATE_LOADING) {
                return;
            }
            status = STATE_FAILED;
            floatAdInfo = null;
        }

        onLoadFailed(new LoadAdError(errCode, errMsg, null, null, null));
        if (tracker != null) {
            tracker.trackLoadResult(info, new AdResult<>(false, errMsg));
        }

        // A pending show fails here. If it replaced an active view, showState goes back to
        // SHOW_ACTIVE, because the old view is still on screen. For example, show() is called
        // while a view is visible: showState goes from active to pending and closeRequested is
        // set; the load then fails and compareAndSet restores active, so a later close() still
        // removes the view.
        boolean pendingClose = closeRequested;
        int next = pendingClose ? SHOW_ACTIVE : STATE_IDLE;
        if (showState.compareAndSet(SHOW_PENDING, next)) {
            closeRequested = false;
            GameSDKUtils.LOG.d("Float AD onShowFailed. reason = " + errCode + ",error = " + errMsg);
            GameAdShowListener showListener = GameFloatAd.this.showListener;
            if (showListener != null) {
                showListener.onShowFailed(errCode, errMsg);
            }
            if (tracker != null) {
                tracker.trackShowResult(info, new AdResult<AdResultPayload>(false, errMsg));
            }
        }
    }

    /**
     * The listener parameter is not read here. The check-and-set under mutex lets only one caller
     * move to LOADING. LOADED also returns early, so an ad that is loaded but not yet shown is not
     * replaced. adLoader.load(1, this) asks for one ad and answers through call().
     */
    private void loadAd(GameAdLoadListener listener) {
        GameSDKUtils.LOG.d("Float AD begin load");
        if (activity == null) {
            return;
        }
        synchronized (mutex) {
            if (status == STATE_LOADING || status == STATE_LOADED) {
                return;
            }
            status = STATE_LOADING;
        }

        if (GameFloatAd.DEBUG) {
            Log.v(GameFloatAd.TAG, "loadAd()-> LOADING");
        }
        if (tracker != null) {
            tracker.trackLoadStart();
        }

        onLoadStarted();
        adLoader.load(1, this);
    }

    /**
     * Like the failure path, this ignores results unless status is still LOADING.
     */
    private void onAdLoaded(final FloatAdInfo info) {
        boolean pendingShow = false;
        synchronized (mutex) {
            if (status != STATE_LOADING) {
                return;
            }
            status = STATE_LOADED;
            floatAdInfo = info;
        }

        onLoadSucceeded();
        if (tracker != null) {
            tracker.trackLoadResult(info, new AdResult<>());
        }

        // Only a pending show is completed here; with idle or active, the ad stays stored until
        // the next show().
        if (showState.get() == SHOW_PENDING) {
            pendingShow = true;
        }

        GameSDKUtils.LOG.d("Float AD onAdLoaded " + info.toString());
        if (pendingShow) {
            showAd();
        }
    }

    /**
     * Glide is bound to the activity for the visible image. A click is tracked before the jump,
     * and the close button closes with userOperator true, which is passed on to trackClose.
     */
    private void bindAd(final FloatAdInfo adInfo) {
        floatAdView.setFloatAdInfo(adInfo);
        final AppCompatImageView adImageView = floatAdView.getAdView();
        Glide.with(activity)
                .load(adInfo.imageUrl)
                .into(adImageView);
        adImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (tracker != null) {
                    tracker.trackClick(adInfo);
                }
                handleAdClick(adInfo, activity);
            }
        });
        floatAdView.getCloseLayout().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeFloatAd(true);
            }
        });
    }

    /**
     * Fixed size of 180 by 100 dp; at density 2.0 this gives 360 by 200 px, with the int cast
     * cutting off any fraction.
     */
    private FloatAdView createFloatView() {
        final Context ctx = container.getContext();
        final FloatAdView adView = new FloatAdView(ctx);
        adView.setId(R.id.float_ad);
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, metrics);
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics);
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        adView.setLayoutParams(params);
        container.addView(adView);
        return adView;
    }

    /**
     * Moves a reused view into the current container. Its old parent is removed first because a
     * view can have only one parent; a parent that is not a ViewGroup leaves the view where it is.
     */
    private void attachFloatView(FloatAdView floatAdView) {
        ViewParent parent = floatAdView.getParent();
        if (parent == container) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(floatAdView);
        } else if (parent != null) {
            return;
        }
        container.addView(floatAdView);
    }

    /**
     * Takes the loaded ad at most once. Under the lock the ad is cleared and status returns to
     * IDLE, so the load(null) at the end can fetch the next one. When no ad is ready, showState
     * keeps the value set by the caller. Without a container the ad stays for a later show. Returns
     * whether an ad was shown.
     */
    private boolean showAd() {
        GameSDKUtils.LOG.d("Float AD begin show");
        FloatAdInfo info;
        synchronized (mutex) {
            // Without a container, info stays null, so the stored ad and the LOADED status are
            // kept for a later show.
            info = container == null ? null : floatAdInfo;
            if (info != null) {
                status = STATE_IDLE;
                floatAdInfo = null;
            }
        }

        if (info != null) {
            // The previous value tells whether the view is already on screen; closeRequested is
            // cleared because this show replaces the old content in place.
            int last = showState.getAndSet(SHOW_ACTIVE);
            closeRequested = false;
            // A new view is added to the container inside createFloatView, so attaching is needed
            // only when an existing view is reused after a close.
            if (floatAdView == null) {
                floatAdView = createFloatView();
            } else if (last != SHOW_ACTIVE) {
                attachFloatView(floatAdView);
            }
            bindAd(info);
            notifyShowResult(info, true, null);
        }
        // Runs whether or not an ad was taken; when a load is already running it returns early. It
        // also replaces the stored load listener with null.
        load(null);
        return info != null;
    }

    /**
     * The helper activity is tried first. Deep links are tried only if starting it throws:
     * ahaDownUrl first, then downUrl. The jump result records the URL that opened, or null when
     * neither did.
     */
    private void handleAdClick(FloatAdInfo info, Activity activity) {
        if (tracker != null) {
            tracker.trackJumpStart(info);
        }
        if (launchTransparentActivity(activity, info))
            return;


        String reportUrl = null;
        boolean opened = openDeepLink(activity, info.ahaDownUrl);
        if (opened) {
            reportUrl = info.ahaDownUrl;
        } else {
            opened = openDeepLink(activity, info.downUrl);
            if (opened) {
                reportUrl = info.downUrl;
            }
        }

        if (tracker != null) {
            final AdResult<String> result;
            if (opened) {
                result = new AdResult<String>(true, null, reportUrl);
            } else {
                result = new AdResult<String>(false, null, reportUrl);
            }
            tracker.trackJumpResult(info, result);
        }
    }

    /**
     * Returns false for an empty URL. It returns true once startActivity returns without throwing;
     * any exception, such as no activity matching the intent, is caught and gives false.
     */
    private static boolean openDeepLink(Activity activity, String url) {
        if (TextUtils.isEmpty(url))
            return false;
        Uri uri = Uri.parse(url);
        uri = appendUtmSource(uri);
        boolean jumpExternalWeb = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);

            // 设置为新任务
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            activity.startActivity(intent);

            jumpExternalWeb = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  jumpExternalWeb;
    }

    /**
     * Starts an explicit component in another package, passing this app's package name, the ad id
     * and the image URL as extras, and reports a successful jump itself. It returns false only
     * when starting throws; the Intent is started through the activity field.
     */
    public boolean launchTransparentActivity(Context context, FloatAdInfo info) {
        boolean result = true;
        try {
            Intent intent = new Intent();
            intent.setClassName("com.transsion.analyticsdemo", "com.transsion.gamecore.TransparentActivity");
            intent.putExtra("pkg", activity.getPackageName());
            intent.putExtra("floatId", info.id);
            intent.putExtra("imgUrl", info.imageUrl);
            activity.startActivity(intent);
            if (tracker != null) {
                tracker.trackJumpResult(info, new AdResult<String>(true, null, "com.transsion.analyticsdemo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * showState is reset to idle in every case past the guard, which also cancels a pending show.
     * The view is removed only if it was active or a close was requested, and trackClose runs only
     * when the view still carried ad info.
     */
    private void closeFloatAd(boolean userOperator) {
        if (activity == null || container == null) {
            return;
        }

        GameSDKUtils.LOG.d("Float AD onClose. userOperator = " + userOperator);

        if (showState.getAndSet(STATE_IDLE) == SHOW_ACTIVE || closeRequested) {
            FloatAdInfo info = floatAdView.getFloatAdInfo();
            floatAdView.setFloatAdInfo(null);
            container.removeView(floatAdView);
            GameAdShowListener showListener = this.showListener;
            if (showListener != null) {
                showListener.onClose();
            }

            if (tracker != null && info != null) {
                tracker.trackClose(info, userOperator);
            }
        }
        closeRequested = false;
    }

    /**
     * A failure always reaches the listener as code -3 "not ready", whatever the error text; the
     * tracker receives the given error string instead.
     */
    private void notifyShowResult(FloatAdInfo info, boolean success, String error) {
        GameAdShowListener showListener = this.showListener;
        if (showListener != null) {
            if (success) {
                showListener.onShow();
                GameSDKUtils.LOG.d("Float AD onShow");
            } else {
                showListener.onShowFailed(-3, "not ready");
                GameSDKUtils.LOG.d("Float AD onShowFailed. not ready");
            }
        }
        if (tracker != null) {
            tracker.trackShowResult(info, new AdResult<AdResultPayload>(success, error));
        }
    }

    /**
     * Holds the GameFloatAd weakly, so a Glide request still in flight does not keep it alive. The
     * image is loaded with the application context, so the prefetch is not tied to the activity.
     */
    public static class FloatImageTarget extends CustomTarget<Bitmap> {

        private final WeakReference<GameFloatAd> adRef;
        private final AdInfo adInfo;

        public FloatImageTarget(GameFloatAd floatAd, AdInfo info) {
            adRef = new WeakReference<>(floatAd);
            adInfo = info;
        }

        public void startImageLoad() {
            Glide.with(AdInitializer.get().application)
                    .asBitmap()
                    .load(adInfo.imageUrl)
                    .into(this);
        }

        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            if (DEBUG) {
                Log.v(TAG, "onResourceReady()-> image load success");
            }
            GameFloatAd floatAd = adRef.get();
            if (floatAd == null) {
                return;
            }
            // Both outcomes turn the AdInfo into a FloatAdInfo; on failure it is passed along so
            // the tracker knows which ad failed.
            FloatAdInfo info = new FloatAdInfo(adInfo.id, adInfo.imageUrl, adInfo.downUrl, adInfo.ahaDownUrl, adInfo.pkg);
            floatAd.dispatchLoadSuccess(info);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if (DEBUG) {
                Log.v(TAG, "onLoadFailed()-> image load fail");
            }
            GameFloatAd floatAd = adRef.get();
            if (floatAd == null) {
                return;
            }
            FloatAdInfo info = new FloatAdInfo(adInfo.id, adInfo.imageUrl, adInfo.downUrl, adInfo.ahaDownUrl, adInfo.pkg);
            floatAd.dispatchLoadFailed(0, "loadImageFail", info);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }
    }
}
