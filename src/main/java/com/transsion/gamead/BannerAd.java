/*
 * Places an adaptive banner from the Mobile Ads SDK into a container view of an activity, and
 * retries failed loads through RetryableAdLoader. Builder finds or creates the container, and the
 * constructor checks the place ID and the container and stores any error. loadBanner then runs
 * showBannerAd, which swaps in a fresh AdView, waits until the container has a measured width,
 * sizes the banner from that width and requests an ad. The state field moves from idle to showing
 * to loaded along that path, returns to idle on destroy, and gates both showing and retries.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.transsion.gamecore.util.GameSDKUtils;

/**
 * Banner广告类
 *
 */
public class BannerAd extends RetryableAdLoader implements AdCallback {

    static final String TAG = "GameBannerAd";
    /**
     * Verbose logging is on only when the device allows this log level for this tag; the value is
     * read once when the class loads.
     */
    static final boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    /** 初始状态 */
    private static final int STATE_IDLE = 0;
    /** 展示中 */
    private static final int STATE_SHOWING = 1;
    /** 广告设置完成状态 */
    private static final int STATE_LOADED = 2;
    /** 广告容器 */
    private final ViewGroup container;
    /** 广告位ID */
    private final String adUnitId;

    /** 外部回调 */
    private GameAdBannerListener bannerListener;

    private final AdEventListener adListener;

    private AdView adView;

    /**
     * Moves from IDLE to SHOWING in showBannerAd, from SHOWING to LOADED in setupAdView once a
     * request is sent (not when it succeeds), and back to IDLE in destroy.
     */
    private int state = STATE_IDLE;
    /**
     * Non-null only when the constructor rejected the setup: -2 when there is no place ID, -1 when
     * there is no usable container or activity. Such an instance never shows and reports this code
     * on each load.
     */
    private final Integer errorCode;
    private String errorMessage;

    /**
     * 创建Banner广告实例
     *
     * @param builder 包含Activity和广告容器
     */
    private BannerAd(Builder builder) {
        // The place ID is checked first, so a missing ID wins over a missing container.
        adUnitId = PlaceIdProvider.getPlaceId();
        ViewGroup container = builder.container;
        Activity activity = builder.activity;
        Integer errorCode = null;
        String errorMessage = "";
        if (adUnitId == null || adUnitId.trim().length() == 0) {
            errorCode = -2;
            errorMessage = "no place id.";
        } else if (container == null ||
                activity == null || activity.isDestroyed()) {
            errorCode = -1;
            errorMessage = "activity is null or destroyed";
        }
        // A rejected instance keeps a null container and a null listener; canShow and destroy test
        // errorCode before touching either.
        if (errorCode != null) {
            adListener = null;
            this.container = null;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            return;
        }

        this.container = container;
        this.errorCode = null;
        this.adListener = new AdEventListener(this);
    }

    /** 广告大小适配 **/
    private int pxToDp(int px) {
        WindowManager wm = (WindowManager) AdInitializer.get().application.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        // Divides by the density of the default display and truncates: a 1080 px container at
        // density 2.75 gives 392 dp, since the cast drops the .7 of 392.7.
        return (int) (px / density);
    }

    /**
     * Detaches the view, clears its id so later lookups of the banner id miss it, and drops its
     * listener so no more events reach this banner, then destroys it.
     */
    private void removeAdView(ViewGroup container, AdView adView) {
        container.removeView(adView);
        adView.setId(0);
        adView.setAdListener(null);
        adView.destroy();
    }

    private void setupAdView(AdView adView, ViewGroup container, int containerWidth) {
        // destroy may run while setup waits for measurement and reset state to IDLE; the view is
        // then never added. Nor is a view that a later show has replaced.
        if (state != STATE_SHOWING || adView != this.adView) {
            if (DEBUG) {
                Log.v(TAG, "setupAdView()-> adSetupState = " + state + " ad may be has closed");
            }
            return;
        }

        int dpWidth = pxToDp(containerWidth);
        if (DEBUG) {
            Log.v(TAG, "setupAdView()-> size = " + containerWidth + " , formatSize = " + dpWidth);
        }
        // The anchored adaptive size takes the width in dp and picks a height for the current
        // orientation; the size is set before the load request below.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(container.getContext(), dpWidth));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(lp);

        container.addView(adView);

        // Start loading the ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        if (DEBUG) {
            boolean isTestDevice = adRequest.isTestDevice(AdInitializer.get().application);
            Log.v(TAG, "setupAdView()-> isTestDevice = " + isTestDevice);
        }
        adView.loadAd(adRequest);

        // LOADED marks the request as sent; loadAd then reuses this view for retries instead of
        // building a new one.
        state = STATE_LOADED;
    }

    private void showBannerAd(GameAdBannerListener listener) {
        if (!canShow(listener)) {
            return;
        }
        GameSDKUtils.LOG.d("Banner AD begin show");
        // Set before the view is created so that setupAdView's guard passes even when the
        // container is already measured and setup runs within this same call.
        state = STATE_SHOWING;
        ViewGroup container = this.container;
        // Any banner view already in the container is torn down first, so after the swap at most
        // one view with the banner id is in it.
        View oldAdView = container.findViewById(R.id.banner_ad);
        if (oldAdView instanceof AdView) {
            removeAdView(container, (AdView) oldAdView);
        }
        // The new view is stored before setup so that a later destroy can find it and setupAdView
        // can tell whether it has since been replaced.
        AdView adView = this.adView = createAdView();
        addAdViewWhenMeasured(container, adView);
    }

    private static ViewGroup createContainer(Activity activity, LayoutParams params) {
        // The container goes over the activity content with the caller's params, whose height is
        // overwritten to WRAP_CONTENT.
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.banner_ad_container);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        activity.addContentView(container, params);
        return container;
    }

    private void addAdViewWhenMeasured(final ViewGroup container, final AdView adView) {
        // A width of zero means the container has not been laid out yet, so setup waits for a
        // pre-draw pass that has a real width.
        int width = container.getMeasuredWidth();
        if (width > 0) {
            setupAdView(adView, container, width);
        } else{
            ViewTreeObserver observer = container.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int width = container.getMeasuredWidth();
                    if (width > 0) {
                        // The listener removes itself on the first pass with a positive width, so
                        // setup runs once; until then it stays registered and checks again on
                        // every frame.
                        container.getViewTreeObserver().removeOnPreDrawListener(this);
                        setupAdView(adView, container, width);
                    }
                    // Returning true lets every frame draw, whether or not setup has run.
                    return true;
                }
            });
        }
    }

    private boolean canShow(GameAdBannerListener listener) {
        // A construction error is reported on every call and blocks showing for good.
        if (errorCode != null) {
            if (listener != null) {
                listener.onAdFailedToLoad(errorCode, errorMessage);
            }
            return false;
        }
        // Outside IDLE the call is dropped with no callback, so a second load while the banner is
        // showing or loaded does nothing.
        return state == STATE_IDLE;
    }

    private AdView createAdView() {
        Application application = AdInitializer.get().application;
        // Built on the application context, not on the activity.
        AdView adView = new AdView(application);
        adView.setId(R.id.banner_ad);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(adListener);
        if (DEBUG) {
            Log.v(TAG, "createAdView()-> adUnitId = " + adUnitId);
        }
        return adView;
    }

    public void loadBanner(GameAdBannerListener listener) {
        // listener receives load results through the retry base class; bannerListener receives
        // open, impression and close events.
        bannerListener = listener;
        this.listener = listener;
        // While a load or a retry cycle is under way, the new listener is stored but no second
        // show starts.
        if (isLoadingOrRetrying()) {
            return;
        }
        showBannerAd(listener);
    }

    @Override
    protected void loadAd() {
        // A retry requests again on the banner already in place, on the main thread that AdView
        // needs; the net-state observer calls this from the executor.
        final AdView adView = this.adView;
        if (state == STATE_LOADED && adView != null) {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adView.loadAd(new AdRequest.Builder().build());
                }
            });
            return;
        }
        // Otherwise a full show is tried; canShow lets it through only from IDLE, so while the
        // state is SHOWING the retry is dropped.
        showBannerAd((GameAdBannerListener) listener);
    }

    public void destroy() {
        // A rejected instance has no container, so destroy must stop here.
        if (errorCode != null) {
            return;
        }
        AdView adView = this.adView;
        // Nothing is shown yet, so there is nothing to remove; repeated calls end here too.
        if (adView == null) {
            return;
        }
        // State and field are cleared before removal, so a setup still waiting for measurement
        // sees the mismatch and skips adding the view.
        state = STATE_IDLE;
        this.adView = null;
        removeAdView(container, adView);
    }

    /**
     * Holds the banner it was built for: load outcomes feed the retry logic, while close,
     * impression and open events go to bannerListener when it is set.
     */
    private static class AdEventListener extends AdListener {
        BannerAd banner;
        private AdEventListener(BannerAd banner) {
            this.banner = banner;
        }

        @Override
        public void onAdClosed() {
            GameSDKUtils.LOG.d("Banner AD onAdClosed");
            if (banner.bannerListener != null) {
                banner.bannerListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            GameSDKUtils.LOG.d("Banner AD onAdFailedToLoad-> reason = " + adError.toString());
            // Feeds the retry count and delay in the base class instead of telling the caller
            // directly.
            banner.onLoadFailed(adError);
        }

        @Override
        public void onAdImpression() {
            GameSDKUtils.LOG.d("Banner AD onAdImpression");
            if (banner.bannerListener != null) {
                banner.bannerListener.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            GameSDKUtils.LOG.d("Banner AD onAdLoaded");
            // Resets the retry state and tells the listener that was passed to loadBanner.
            banner.onLoadSucceeded();
        }

        @Override
        public void onAdOpened() {
            GameSDKUtils.LOG.d("Banner AD onAdOpened");
            if (banner.bannerListener != null) {
                banner.bannerListener.onAdOpened();
            }
        }
    }

    public static class Builder {

        private final Activity activity;
        private final ViewGroup container;

        /**
         * Reuses a view with the banner container id if the activity has one, and otherwise
         * creates a container only when params are given. If the found view is not a ViewGroup, or
         * params are null, container stays null and build yields an instance with error -1.
         */
        public Builder(Activity activity, LayoutParams params) {
            this.activity = activity;
            ViewGroup container = null;
            if (activity != null) {
                View find = activity.findViewById(R.id.banner_ad_container);
                if (find instanceof ViewGroup) {
                    container = (ViewGroup) find;
                }
                else if (find == null && params != null) {
                    container = createContainer(activity, params);
                }
            }
            this.container = container;
        }

        public BannerAd build() {
            return new BannerAd(this);
        }
    }
}
