/*
 * Connects the app's IAd interface to the ad SDK: AdHelper shows and loads the ads and
 * AdInitializer starts the SDK. doApplication starts the SDK and analytics with an Application
 * context. init must get the Activity, because nearly every later method casts _app to Activity.
 * initNativeInterstitial preloads the interstitial, reward and float slots, and the show methods
 * then display those ads and report request, failure and reward events to _iAdListeners. The
 * lifecycle hooks toggle JNIHelper.appwai. A timestamp stored under "splash_time" is shared by
 * init, showVideo, gameExit and doRestart to space out splash checks.
 */
package com.velsavex.ad.chuanyin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdBannerListener;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdRewardShowListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.GameRewardItem;
import com.velsavex.Local.LocalTools;
import com.velsavex.common.DensityUtil;
import com.velsavex.common.LogUtil;
import com.velsavex.configs.AdConfig;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.jni.JNIHelper;
import com.velsavex.sdk.IAd;
import com.velsavex.sdk.IAdListeners;
import com.velsavex.sdk.ILoginListeners;
import com.velsavex.sdk.IPayListeners;
import com.velsavex.sdk.IShareListeners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Most IAd hooks that have no work for this provider are left as empty bodies.
 */
public class ChuanYinAd implements IAd {
    /**
     * Key passed to JNIHelper.getAdConfig in doApplication to fetch this provider's configuration.
     */
    public String name = "ChuanYinAd";
    public AdConfig adConfig = null;
    /**
     * Set by init and cast to Activity almost everywhere, so it must hold an Activity; show calls
     * made before init hit a null reference.
     */
    public Context _app = null;
    /**
     * Receives the event reports and the doFail/doComplete outcomes for rewarded video.
     */
    public IAdListeners _iAdListeners = null;
    /**
     * Full-screen overlay that init adds on top of the Activity's existing content;
     * bannerContainer is its child.
     */
    private RelativeLayout rootContainer = null;
    private RelativeLayout bannerContainer = null;
    private boolean is_debug = false;
    /**
     * Incremented once per showInterstitial call, before the ad is attempted.
     */
    int insertAdShowCount = 0;
    /**
     * Pixel size captured once in init; showNativeIcon scales design-space positions against it,
     * and nothing in this class refreshes it later.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean isVideo = false;

    String _location = "";
    ImageView mCloseView;

    /**
     * Minimum seconds between splash checks in doRestart; reloaded from local config there, with
     * 60 as the fallback.
     */
    public int splash_interval_time = 60;

    // 设计尺寸
    private int winSizeWidth = 1080;
    /**
     * Default design size. showNativeIcon replaces these only when its JSON carries the keys, so a
     * size sent once stays in use for later calls that omit it.
     */
    private int winSizeHeight = 1920;
    /**
     * -1 marks an edge as unset; any value above -1, including 0, counts as set in showNativeIcon.
     */
    double style_top = -1;
    double style_left = -1;
    double style_bottom = -1;
    double style_right = -1;
    /**
     * gameExit only shows exit ads while this is false.
     */
    private boolean insertVideoIsPlayIng = false;
    /**
     * Set by gameExit when the exit path uses the full-screen video branch.
     */
    private boolean isExitGameFullScreen = false;
    private boolean inload = false;

    @Override
    public void init(Context app, IPayListeners iPayListeners, IAdListeners iAdListeners, IShareListeners iShareListeners, ILoginListeners iLoginListeners) {
        // Everything below builds views, so this must run on the UI thread with an Activity
        // context.
        _app = app;
        _iAdListeners = iAdListeners;
        rootContainer = new RelativeLayout(_app);
        bannerContainer = new RelativeLayout(_app);

        // FILL_PARENT is the older name for MATCH_PARENT, so the root overlay covers the whole
        // window.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ((Activity) _app).addContentView(rootContainer, layoutParams);

        // The banner container wraps its content and is pinned to the bottom edge.
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // 判断横竖屏
        if (_app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, CENTER_IN_PARENT is added as well as the bottom rule.
            bannerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        // Horizontal centering applies in every orientation.
        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootContainer.setGravity(Gravity.CENTER);

        bannerContainer.setLayoutParams(bannerLayoutParams);
        // The splash_time stamp written just after this makes doRestart count its interval from
        // launch.
        rootContainer.addView(bannerContainer);
        // 开机全屏显示时间间隔
        LocalTools.setLocalDataLong("splash_time", System.currentTimeMillis());

        // 获取横竖屏
        screenWidth = _app.getResources().getDisplayMetrics().widthPixels;
        // These are pixels for the orientation at init time, e.g. 720 wide by 1280 high on a
        // portrait phone.
        screenHeight = _app.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void doApplication(Context app) {
        // Runs with an Application context, before any Activity-level call.
        adConfig = JNIHelper.getAdConfig(name);
        // 解决 28 以后出现webview异常信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28, WebView rejects two processes sharing one data directory. Secondary
            // processes therefore get a suffix equal to their process name, and the main process
            // keeps the default directory.
            String processName = Application.getProcessName();
            if (!app.getPackageName().equals(processName)) {//判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // 是否开启debug，开启后使用测试环境和测试设备
        if (is_debug) {
            String debugTestDeviceIds = "2C221033A5316F90943F7C88784473A5";
            // The cast needs an Application instance. This branch uses the SDK's test environment
            // with one registered test device.
            AdInitializer.init(new AdInitializer.Builder((Application) app).setDebuggable(true).setEnv("test").setTestDeviceIds(Collections.singletonList(debugTestDeviceIds)));
            GameAnalytics.init(new GameAnalytics.Builder(app).setTest(false));
        } else {
            // Release branch: production environment, with debugging off and no test devices.
            AdInitializer.init(new AdInitializer.Builder((Application) app).setDebuggable(false).setEnv("release"));
            GameAnalytics.init(new GameAnalytics.Builder(app));
        }
    }

    @Override
    public void showVideo() {
        // A rewarded video counts as a recent full-screen ad, so the splash timer restarts and
        // doRestart's interval check begins again.
        LocalTools.setLocalDataLong("splash_time", System.currentTimeMillis());
        // The request event is reported before the SDK is asked, so it is counted even when the
        // show fails.
        _iAdListeners.sendEvent(AdEventConfig.key.video_request, AdEventConfig.video_request);
        // loadReward in initNativeInterstitial requests this same reward slot ahead of time.
        AdHelper.showRewardWhenLoaded((Activity) _app, new GameAdRewardShowListener() {
            @Override
            public void onShow() {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Reward show");
            }
            @Override
            public void onClose() {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Reward close");
            }
            @Override
            public void onShowFailed(int errorCode, String errorMsg) {
                // On failure the listeners get doFail("Video") plus a no-data event. Nothing
                // retries the load.
                _iAdListeners.doFail("Video", "No video ads");
                _iAdListeners.sendEvent(AdEventConfig.key.video_no_data, AdEventConfig.video_no_data);
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Reward show fail " + errorCode + " " + errorMsg);
            }
            @Override
            public void onUserEarnedReward(GameRewardItem reward) {
                // doComplete is sent only when the reward is earned; closing early produces no
                // result for the listeners.
                _iAdListeners.doComplete("Video");
                _iAdListeners.sendEvent(AdEventConfig.key.video_reward, AdEventConfig.video_reward);
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Reward onUserEarnedReward " + reward.getType() + " " + reward.getAmount());
            }
        });
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "调用视频广告");
    }

    @Override
    public void initNativeInterstitial() {
        // Preloads three ad types in turn. Their outcomes are only logged, so the show methods
        // never check whether a load succeeded.
        AdHelper.loadInterstitial((Activity) _app, new GameAdLoadListener() {
            @Override
            public void onAdFailedToLoad(int errorCode, String errorMsg) {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Interstitial onAdFailedToLoad " + errorCode + " " + errorMsg);
            }
            @Override
            public void onAdLoaded() {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Interstitial onAdLoaded");
            }
        });
        AdHelper.loadReward((Activity) _app, new GameAdLoadListener() {
            @Override
            public void onAdFailedToLoad(int errorCode, String errorMsg) {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Reward onRewardedAdFailedToLoad " + errorCode + " " + errorMsg);
            }
            @Override
            public void onAdLoaded() {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Reward onRewardedAdLoaded");
            }
        });
        AdHelper.loadFloat((Activity) _app, new GameAdLoadListener() {
            @Override
            public void onAdFailedToLoad(int errorCode, String errorMsg) {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Float onAdFailedToLoad " + errorCode + " " + errorMsg);
            }
            @Override
            public void onAdLoaded() {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Float onAdLoaded");
            }
        });
    }

    @Override
    public void initNativeBanner() {

    }

    @Override
    public void hideBanner(String parme) {
        // The argument is used only in the log line.
        AdHelper.closeBanner((Activity) _app);
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: 隐藏Banner广告" + " >>>> location=" + parme);
    }

    @Override
    public void showBanner(String parme) {
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: showBanner >>>> ");
        // The request event goes out before the argument is parsed, so it is reported even when
        // parsing fails.
        _iAdListeners.sendEvent(AdEventConfig.key.banner_request, AdEventConfig.key.banner_request);

        try {
            // Expects JSON such as {"location":"..."}; the value is kept in _location.
            JSONObject jObj = new JSONObject(parme);
            _location = jObj.getString("location");
            // 显示默认banner广告
            showDefaultBanner();
        } catch (Exception e) {
            // Bad JSON or a missing "location" still shows the banner, and _location keeps its
            // previous value.
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: showBanner Exception >>>> " + e.getMessage());

            showDefaultBanner();
            e.printStackTrace();
        }
    }

    public void showNativeBannerAd() {
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: showNativeBannerAd >>>>  ");
    }

    @Override
    public void showInterstitial() {

        _iAdListeners.sendEvent(AdEventConfig.key.intersititial_request, AdEventConfig.key.intersititial_request);
        // The counter goes up even when showing throws.
        insertAdShowCount++;
        // If the first attempt throws, showing is tried once more; an exception from that second
        // try leaves this method.
        try {
            showDefaultInterstitialAd();
        } catch (Exception e) {
            showDefaultInterstitialAd();
            e.printStackTrace();
        }
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: ShowInterstitial >>>> 调用插屏广告");
    }

    public void showNativeInsertAd() {
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: showNativeInsertAd >>>> 显示原生插屏广告");
    }

    @Override
    public void showFullScreenVideo() {
        _iAdListeners.sendEvent(AdEventConfig.key.intersititial_video_request, AdEventConfig.key.intersititial_video_request);
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: showFullScreenVideo >>>> 调用插屏视频广告");
    }

    @Override
    public void showNativeMoreGame() {
    }

    @Override
    public void showFloatIcon(int pos, int type) {
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: showFloatIcon >>>> 显示原生ICON广告");

        // 从底部向上弹出
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The float ad sits at the bottom, 100dp up, with 16dp start and end margins. At density 3
        // that is 300px up and 48px on each side.
        params.gravity = Gravity.BOTTOM;
        DisplayMetrics metrics = _app.getResources().getDisplayMetrics();
        params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics);
        int marginStart = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        params.setMarginStart(marginStart);
        params.setMarginEnd(marginStart);
        // Show callbacks are only logged. pos and type do not change the placement.
        AdHelper.showFloat((Activity) _app, params, new GameAdShowListener() {
            @Override
            public void onShow() {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Float show");
            };
            @Override
            public void onClose() {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Float close");
            }
            @Override
            public void onShowFailed(int errorCode, String errorMsg) {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Float show fail " + errorCode + " " + errorMsg);
            }
        });
    }

    @Override
    public void showNativeIcon(String parme) {
        LogUtil.debug(JNIHelper.getSdkConfig().adName, " showNativeIcon >>>>  parme=" + parme);

        try {
            // Expects JSON such as
            // {"winSizeWidth":1080,"winSizeHeight":1920,"left":108,"top":192}, with edges in
            // design pixels.
            JSONObject jObj = new JSONObject(parme);
            if (jObj.has("winSizeWidth")) {
                winSizeWidth = jObj.getInt("winSizeWidth");
            }
            if (jObj.has("winSizeHeight")) {
                winSizeHeight = jObj.getInt("winSizeHeight");
            }
            if (jObj.has("left")) {
                style_left = jObj.getDouble("left");
            }else{
                // Unlike the design size, each edge resets to -1 when absent, so edges never carry
                // over from an earlier call.
                style_left = -1;
            }
            if (jObj.has("right")) {
                style_right = jObj.getDouble("right");
            }else{
                style_right = -1;
            }

            if (jObj.has("top")) {
                style_top = jObj.getDouble("top");
            }else{
                style_top = -1;
            }
            if (jObj.has("bottom")) {
                style_bottom = jObj.getDouble("bottom");
            }else{
                style_bottom = -1;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // top takes precedence over bottom. For a 1920-high design on a 1280px screen, top=192
            // gives 1280*192/1920 = 128px.
            if(style_top>-1){
                params.topMargin = (int) ((screenHeight * style_top) / winSizeHeight);
            } else if(style_bottom>-1){
                if(style_right>-1){
                    // bottom together with right pins the icon to the bottom-right corner; bottom
                    // alone pins it to the bottom.
                    params.gravity = Gravity.RIGHT|Gravity.BOTTOM;
                }else{
                    params.gravity = Gravity.BOTTOM;
                }
                params.bottomMargin = (int) ((screenHeight * style_bottom) / winSizeHeight);
            }

            // left takes precedence over right. For a 1080-wide design on a 720px screen, left=108
            // gives 720*108/1080 = 72px of start margin.
            if(style_left>-1){
                params.setMarginStart((int) ((screenWidth * style_left) / winSizeWidth));
            }else if(style_right>-1){
                // Same scaling written as a ratio first: right=54 gives 54/1080*720 = 36px.
                params.rightMargin = (int) (style_right / winSizeWidth * screenWidth);
            }
            AdHelper.showFloat((Activity) _app, params, new GameAdShowListener() {
                @Override
                public void onShow() {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "Float show");
                };
                @Override
                public void onClose() {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "Float close");
                }
                @Override
                public void onShowFailed(int errorCode, String errorMsg) {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "Float show fail " + errorCode + " " + errorMsg);
                }
            });
        } catch (Exception e) {
            // Any JSON error lands here, and no float ad is shown for that call.
            e.printStackTrace();
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "Float show fail " + e.getMessage());
        }
    }

    @Override
    public void hideFloatIcon() {
        LogUtil.debug(JNIHelper.getSdkConfig().adName, " hideFloatIcon >>>>  ");
        // Removes the float ad shown by either showFloatIcon or showNativeIcon.
        AdHelper.closeFloat((Activity) _app);
    }

    @Override
    public void gameExit() {
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "gameExit >>>> 调用退出游戏");
        try {
            // Exit ads run only when local config defines "exit_ad" and no interstitial video is
            // flagged as playing.
            if (!JNIHelper.localConfigIsNull("exit_ad")) {
                if (insertVideoIsPlayIng == false) {
                    // Restarts the splash timer so the exit ad counts as the latest full-screen
                    // ad.
                    LocalTools.setLocalDataLong("splash_time", System.currentTimeMillis());
                    int exit_ad = JNIHelper.getLocalConfigInt("exit_ad");
                    // 1 shows the confirm dialog and then requests the full-screen video. 2 shows
                    // the interstitial first and then the dialog. Any other value does nothing.
                    if (exit_ad == 1) {
                        isExitGameFullScreen = true;
                        exitDialog();
                        showFullScreenVideo(); // 显示插屏视频广告
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, "gameExit >>>> 退出弹视频广告");
                    } else if (exit_ad == 2) {
                        showInterstitial(); // 显示插屏广告
                        exitDialog();
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, "gameExit >>>> 退出弹插屏广告");
                    }
                }
            }
        } catch (Exception e) {
            // Config lookups that throw are logged, and nothing is shown.
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "gameExit >>>> 调用退出游戏广告---异常");
        }
    }

    /**
     * Asks for confirmation before leaving, and is posted to the UI thread so it can be called
     * from any thread.
     */
    public void exitDialog() {
        ((Activity) _app).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_app);
                    // Message: "Are you sure you want to exit?", with title "Notice".
                    builder.setMessage("确定要退出吗?");
                    builder.setTitle("提示");
                    // Confirm dismisses the dialog and then finishes the Activity.
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((Activity) _app).finish();
                        }
                    });
                    // Cancel only dismisses, and the game continues.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Builder errors are caught below, so the caller never sees them.
                    builder.create().show();

                } catch (Exception e) {
                    System.out.println("EOORO >>>>>" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void gotoMiniGameIntent() {

    }

    @Override
    public void gotoYSIntent() {
    }

    @Override
    public void doResume() {
        // Clears the flag that doStop sets; it is true only between a stop and the next resume or
        // restart.
        JNIHelper.appwai = false;
    }

    @Override
    public void login() {

    }

    @Override
    public void share() {

    }

    @Override
    public void doStart() {

    }

    @Override
    public void doRestart() {
        try {
            JNIHelper.appwai = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Time of the last full-screen ad or launch, as written by init, showVideo, gameExit or
        // this method.
        Long lastSplashTime = LocalTools.getLocalDataLong("splash_time");

        try {
            // A missing or unreadable config value falls back to 60 seconds.
            splash_interval_time = JNIHelper.getLocalConfigInt("splash_interval_time");
        } catch (Exception e) {
            splash_interval_time = 60;
            e.printStackTrace();
        }

        LogUtil.debug(JNIHelper.getSdkConfig().adName, "doRestart: " + JNIHelper.getLocalConfigBool("isSplash"));

        // Passes when the interval has elapsed and "isSplash" is on, or whenever is_splash_market
        // is set. Example: interval 60 and the last stamp 90s ago gives 90 >= 60. An interval of 0
        // or less disables the time path but not the market flag.
        if ((splash_interval_time > 0 && ((System.currentTimeMillis() - lastSplashTime) / 1000L) >= splash_interval_time && JNIHelper.getLocalConfigBool("isSplash")) || JNIHelper.is_splash_market) {

            // Both the stamp and the market flag are reset, so one trigger yields one splash
            // check.
            LocalTools.setLocalDataLong("splash_time", System.currentTimeMillis());
            JNIHelper.is_splash_market = false;
            ((Activity) _app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A Handler created inside the UI-thread runnable is bound to the main looper.
                    // The runnable is scheduled 500ms later.
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    Handler handler = new Handler();
                    // 延时
                    handler.postDelayed(run, 500);
                }
            });
        }
    }

    @Override
    public void doPause() {
    }

    @Override
    public void doStop() {
        // Raised when the Activity stops, and cleared again in doResume and doRestart.
        JNIHelper.appwai = true;
    }

    @Override
    public void doDestroy() {
    }

    @Override
    public void doAttachBaseContext(Context app) {
    }

    @Override
    public void doOnConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void doOnLowMemory() {
    }

    @Override
    public void doOnTrimMemory() {
    }

    @Override
    public void doOnTerminate() {
    }

    @Override
    public void doNewIntent(Intent intent) {
    }

    @Override
    public void showPrivacyAgreement() {
    }

    @Override
    public void loginOut() {
    }

    public void showDefaultBanner() {
        // The banner is handed to the SDK, not to bannerContainer.
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "showDefaultBanner>>>>  ");
        ((Activity) _app).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Activity) _app).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // runOnUiThread runs its runnable at once when already on the UI thread,
                        // so the inner call runs directly inside the outer runnable.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The banner spans the full width and sits at the bottom of the window.
                        params.gravity = Gravity.BOTTOM;
                        // Banner lifecycle callbacks are only logged and are not reported to
                        // _iAdListeners.
                        AdHelper.showBanner((Activity) _app, params, new GameAdBannerListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode, String errorMsg) {
                                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Banner onAdFailedToLoad " + errorCode + " " + errorMsg);
                            }
                            @Override
                            public void onAdOpened() {
                                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Banner onAdOpened");
                            }
                            @Override
                            public void onAdImpression() {
                                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Banner onAdImpression");
                            }
                            @Override
                            public void onAdLoaded() {
                                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Banner onAdLoaded");
                            }
                            @Override
                            public void onAdClosed() {
                                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Banner onAdClosed");
                            }
                        });
                    }
                });
            }
        });
    }

    // 原生 Banner ads
    private void initDefaultBannerAd() {
        // Sizes depend on orientation: landscape 380x80dp, portrait full width by 50dp, any other
        // value full width with wrapped height.
        String bannerId = JNIHelper.getLocalConfigStr("banner_pos_id");
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: initDefaultBannerAd >>>> banner_pos_id=" + bannerId);
        int orientation = _app.getResources().getConfiguration().orientation;
        RelativeLayout.LayoutParams layoutParams;
        // 判断横竖屏
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(_app, 380), DensityUtil.dip2px(_app, 80));
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: initDefaultBannerAd >>>>ORIENTATION_LANDSCAPE");
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(_app, 50));
        } else {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The container starts hidden here.
        bannerContainer.setVisibility(View.GONE); // 初始化的时候先不显示广告
    }

    private void initDefaultCloseView() {
        // 解析json数据
        if (JNIHelper.isLocalConfigKey("custom_banner_close_size")) {
            int closeIconSize = DensityUtil.dip2px(_app, JNIHelper.getLocalConfigInt("custom_banner_close_size"));
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "initDefaultCloseView >>>> custom_banner_close_size" + closeIconSize);
            // The view is built only once. Later calls still read the size, but the first view
            // keeps its original params.
            if (mCloseView == null) {
                mCloseView = new ImageView(_app);
                int pads = DensityUtil.dip2px(_app, 5);
                mCloseView.setPadding(pads, pads, pads, pads);
                int bottom = DensityUtil.dip2px(_app, 5);
                int right = DensityUtil.dip2px(_app, 15);
                // Square icon with 5dp padding, anchored top-left, with 5dp bottom and 15dp right
                // margins.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(closeIconSize, closeIconSize);
                params.bottomMargin = bottom;
                params.rightMargin = right;
                params.gravity = Gravity.TOP | Gravity.LEFT;
                mCloseView.setLayoutParams(params);
            }
        }
    }

    public void showDefaultInterstitialAd() {
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "showDefaultInterstitialAd");
        // Shows the interstitial preloaded by initNativeInterstitial; the outcome is only logged.
        AdHelper.showInterstitial((Activity) _app, new GameAdShowListener() {
            @Override
            public void onShow() {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Interstitial show");
            }
            @Override
            public void onClose() {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Interstitial close");
            }
            @Override
            public void onShowFailed(int errorCode, String errorMsg) {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Interstitial show fail " + errorCode  + " " + errorMsg);
            }
        });
    }

    /**
     * Reused list, cleared on every call so that permissions granted since the last call drop out.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<String>();
    /**
     * Code that identifies this request when the permission results return to the Activity.
     */
    public final int REQUEST_PERMISSIONS_CODE = 100;

    public void checkAndRequestPermissions() {
        mNeedRequestPMSList.clear();
        // 判断权限
        int mPermission = ActivityCompat.checkSelfPermission(_app, Manifest.permission.READ_PHONE_STATE);
        if (mPermission != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }
        int mPermission2 = ActivityCompat.checkSelfPermission(_app, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (mPermission2 != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        int mPermission3 = ActivityCompat.checkSelfPermission(_app, Manifest.permission.INTERNET);

        if (mPermission3 != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.INTERNET);
        }
        int mPermission5 = ActivityCompat.checkSelfPermission(_app, Manifest.permission.ACCESS_FINE_LOCATION);

        if (mPermission5 != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Nothing is requested when all four are already granted; otherwise _app must be an
        // Activity for the request.
        if (mNeedRequestPMSList.size() != 0) {
            String[] permissions = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(permissions);
            ActivityCompat.requestPermissions((Activity) _app, permissions, REQUEST_PERMISSIONS_CODE);

        }
    }
}
