/*
 * Tests the ChuanYinAd plugin the way its host drives it: set a local JSON config, call
 * doApplication with the application, then call init with an activity and an IAdListeners that
 * records every sendEvent, doComplete and doFail as a string. Each test points the ad host at its
 * own FloatAdBackend and closes it afterwards. Because the SDK also works on its own threads,
 * tests poll with settleUntil, which advances the main looper clock and sleeps. They then check
 * views, recorded events, log lines under the ChuanYinAd tag, dialogs, permission requests, and
 * values held by LocalTools and JNIHelper.
 */
package com.velsavex.ad.chuanyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.R;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.httprequest.HostEnv;
import com.velsavex.Local.LocalTools;
import com.velsavex.jni.JNIHelper;
import com.velsavex.sdk.IAdListeners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.FloatAdBackend;

@RunWith(RobolectricTestRunner.class)
public class ChuanYinAdTest {
    /**
     * The defaults are exit_ad 2, a 60 s splash interval and isSplash on; some tests replace them
     * through JNIHelper.setLocalConfig.
     */
    private static final String CONFIG = "{\"ad_name\":\"ChuanYinAd\",\"exit_ad\":2,\"splash_interval_time\":60,\"isSplash\":true}";
    /**
     * Entries in call order: "key=value", "complete type" or "fail type msg".
     */
    private final List<String> sent = new ArrayList<>();
    private final IAdListeners listeners = new IAdListeners() {
        @Override
        public void sendEvent(String key, String value) {
            sent.add(key + "=" + value);
        }

        @Override
        public void doComplete(String type) {
            sent.add("complete " + type);
        }

        @Override
        public void doFail(String type, String msg) {
            sent.add("fail " + type + " " + msg);
        }
    };
    private FloatAdBackend backend;
    private ChuanYinAd plugin;
    private Activity activity;

    /** The host's part: config, backend, doApplication, then init with the game's activity. */
    @Before
    public void setUp() throws Exception {
        backend = new FloatAdBackend();
        // The host is cached statically; clearing it before the override makes the SDK use this
        // test's backend.
        ReflectionHelpers.setStaticField(HostEnv.class, "cachedHost", null);
        ShadowSystemProperties.override("debugcom.transsion.gamead.host", backend.baseUrl());
        LocalTools.init(RuntimeEnvironment.getApplication());
        JNIHelper.setLocalConfig(CONFIG);
        plugin = new ChuanYinAd();
        plugin.doApplication(RuntimeEnvironment.getApplication());
        activity = newActivity();
    }

    @After
    public void tearDown() {
        backend.close();
        settle();
    }

    private Activity newActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each new activity goes to the plugin through init, with null for the other arguments.
        plugin.init(activity, null, listeners, null, null);
        return activity;
    }

    /** Lets the SDK's threads and the main looper finish their work. */
    private static void settle() {
        // 40 rounds of 20 ms looper time and a 10 ms sleep each, with no early exit.
        settleUntil(() -> false, 40);
    }

    private void floatShown() {
        // Up to 500 rounds, about 5 s of sleep, stopping once the float view exists.
        settleUntil(() -> activity.findViewById(R.id.float_ad) != null, 500);
    }

    private static void settleUntil(BooleanSupplier done, int rounds) {
        // The condition is checked before each round, so one that already holds does no idling.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            // idleFor moves the looper clock forward, so delayed posts due within 20 ms also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean logged(String message) {
        // An exact match on the message, only among log lines with this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChuanYinAd")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void doApplicationAndInitStartTheSdkAndAddTheContainers() {
        assertEquals("release", GameCoreInitializer.get().env);
        assertFalse(AdInitializer.get().debugEnabled);
        assertNotNull(GameAnalytics.getInstance());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The plugin's root is the last child of the content view, with a nested RelativeLayout as
        // its first child.
        RelativeLayout root = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        assertTrue(root.getChildAt(0) instanceof RelativeLayout);
        // splash_time was written within the last 5 s, that is, during setUp.
        assertTrue(System.currentTimeMillis() - LocalTools.getLocalDataLong("splash_time") < 5000);
    }

    @Test
    public void bannerShowsWithOrWithoutValidJsonAndHides() {
        // Each showBanner sends one banner_request event, whether or not its argument is valid
        // JSON.
        plugin.showBanner("{\"location\":\"bottom\"}");
        settleUntil(() -> activity.findViewById(R.id.banner_ad) != null, 500);
        assertNotNull(activity.findViewById(R.id.banner_ad));
        plugin.hideBanner("bottom");
        settle();
        assertNull(activity.findViewById(R.id.banner_ad));
        plugin.showBanner("not json");
        settleUntil(() -> activity.findViewById(R.id.banner_ad) != null, 500);
        assertNotNull(activity.findViewById(R.id.banner_ad));
        assertEquals(Arrays.asList("banner_request=banner_request", "banner_request=banner_request"), sent);
    }

    @Test
    public void videoFailsBeforeItsLoadThenCompletesWithTheReward() {
        plugin.showVideo();
        // Five events in order: the show fails because no video is loaded yet, then the video
        // completes and the reward event follows.
        settleUntil(() -> sent.size() >= 5, 500);
        assertEquals(Arrays.asList("video_request=rewarded video requested", "fail Video No video ads",
                "video_no_data=no rewarded video", "complete Video", "video_reward=rewarded video completed"), sent);
        // The reward, 10 coins, appears only in the plugin's log.
        assertTrue(logged("Reward onUserEarnedReward coins 10"));
    }

    @Test
    public void interstitialAndFloatIcons() {
        plugin.initNativeInterstitial();
        // Waits for the load, so that showInterstitial finds a loaded ad.
        settleUntil(() -> logged("Interstitial onAdLoaded"), 500);
        plugin.showInterstitial();
        settleUntil(() -> logged("Interstitial close"), 500);
        // Only the request goes through the listeners; show and close appear only in the log.
        assertEquals(Arrays.asList("intersititial_request=intersititial_request"), sent);
        assertTrue(logged("Interstitial show"));
        assertTrue(logged("Interstitial close"));

        // With (0, 0) the float container sits at the bottom with a 100 dp bottom margin, e.g. 150
        // px at density 1.5.
        plugin.showFloatIcon(0, 0);
        floatShown();
        assertNotNull(activity.findViewById(R.id.float_ad));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.findViewById(R.id.float_ad_container).getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals((int) (100 * activity.getResources().getDisplayMetrics().density), params.bottomMargin);
        plugin.hideFloatIcon();
        settle();
        assertNull(activity.findViewById(R.id.float_ad));
    }

    @Test
    public void nativeIconMarginsFromTheDesignSize() {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Margins scale from the 720 by 1280 design size with integer math, e.g. on a 1080 by 1920
        // screen top 200 becomes 300 and left 54 becomes a start margin of 81; with top given,
        // bottom is 0, and with left given, right is 0.
        plugin.showNativeIcon("{\"winSizeWidth\":720,\"winSizeHeight\":1280,\"top\":200,\"bottom\":300,\"left\":54,\"right\":100}");
        floatShown();
        assertNotNull(activity.findViewById(R.id.float_ad));
        FrameLayout.LayoutParams top = (FrameLayout.LayoutParams) activity.findViewById(R.id.float_ad_container).getLayoutParams();
        assertEquals(200 * height / 1280, top.topMargin);
        assertEquals(0, top.bottomMargin);
        assertEquals(54 * width / 720, top.getMarginStart());
        assertEquals(0, top.rightMargin);

        // A new activity keeps the design size of the last call.
        activity = newActivity();
        // With only bottom and right, gravity is right and bottom, and the kept design size still
        // applies, e.g. right 100 at width 1080 gives 150.
        plugin.showNativeIcon("{\"bottom\":300,\"right\":100}");
        floatShown();
        FrameLayout.LayoutParams bottom = (FrameLayout.LayoutParams) activity.findViewById(R.id.float_ad_container).getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, bottom.gravity);
        assertEquals(300 * height / 1280, bottom.bottomMargin);
        assertEquals((int) (100 / 720.0 * width), bottom.rightMargin);
        assertEquals(0, bottom.topMargin);
    }

    @Test
    public void gameExitByExitAdAndConfirmFinishes() throws Exception {
        // exit_ad 1 sends the interstitial video request and shows one dialog.
        JNIHelper.setLocalConfig("{\"exit_ad\":1}");
        plugin.gameExit();
        settle();
        assertEquals(Arrays.asList("intersititial_video_request=intersititial_video_request"), sent);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        sent.clear();
        // No exit_ad, or a value of 3, sends nothing and shows no new dialog.
        for (String config : new String[]{"{}", "{\"exit_ad\":3}"}) {
            JNIHelper.setLocalConfig(config);
            plugin.gameExit();
            settle();
        }
        assertTrue(sent.isEmpty());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // exit_ad 2 requests an interstitial and shows a second dialog, whose positive button
        // finishes the activity.
        JNIHelper.setLocalConfig("{\"exit_ad\":2}");
        plugin.gameExit();
        settle();
        assertEquals(Arrays.asList("intersititial_request=intersititial_request"), sent);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartIntervalRuleAndAppwai() throws Exception {
        // doStop sets appwai and doResume clears it again.
        plugin.doStop();
        assertTrue(JNIHelper.appwai);
        plugin.doResume();
        assertFalse(JNIHelper.appwai);

        long now = System.currentTimeMillis();
        // 59.9 s since the last splash is under the 60 s interval, so doRestart leaves splash_time
        // as it is.
        LocalTools.setLocalDataLong("splash_time", now - 59_900);
        plugin.doRestart();
        assertEquals(now - 59_900, (long) LocalTools.getLocalDataLong("splash_time"));

        // At exactly 60 s the interval has passed, so doRestart writes the current time and clears
        // the appwai that doStop just set.
        LocalTools.setLocalDataLong("splash_time", now - 60_000);
        plugin.doStop();
        plugin.doRestart();
        assertFalse(JNIHelper.appwai);
        assertTrue(LocalTools.getLocalDataLong("splash_time") >= now);

        // isSplash off: no reset; no interval in the config: 60 s.
        JNIHelper.setLocalConfig("{\"splash_interval_time\":60,\"isSplash\":false}");
        LocalTools.setLocalDataLong("splash_time", now - 90_000);
        plugin.doRestart();
        assertEquals(now - 90_000, (long) LocalTools.getLocalDataLong("splash_time"));
        // splash_time is still 90 s old from above, past the interval, so this restart resets it.
        JNIHelper.setLocalConfig("{\"isSplash\":true}");
        plugin.doRestart();
        assertTrue(LocalTools.getLocalDataLong("splash_time") >= now);

        // The market flag forces it once, even with interval 0.
        JNIHelper.setLocalConfig("{\"splash_interval_time\":0}");
        LocalTools.setLocalDataLong("splash_time", now - 1000);
        // The flag holds for one restart only: it reads false once the restart has used it.
        JNIHelper.is_splash_market = true;
        plugin.doRestart();
        assertFalse(JNIHelper.is_splash_market);
        assertTrue(LocalTools.getLocalDataLong("splash_time") >= now);
    }

    @Test
    public void permissionsRequestedAreOnlyThoseNotGranted() {
        // With phone state and internet granted, only external storage write and fine location are
        // requested, with request code 100.
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        plugin.checkAndRequestPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        assertEquals(100, request.requestCode);

        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        plugin.checkAndRequestPermissions();
        // With everything granted no new request is made, so the last request is still the earlier
        // one.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
