/*
 * Tests the floating ad end to end against a local FloatAdBackend. setUp points the SDK's host at
 * the backend through a system property, starts the SDK and analytics, and clears stored analytics
 * events so that each test sees only its own. Tests then call AdHelper or GameAdManager, wait on
 * the Recorder's events, and check the view tree and the tracked analytics actions. A successful
 * show starts a load of the next ad, so tests that show wait for that second load before the
 * backend is closed in tearDown.
 */
package com.transsion.gamead;

import static com.transsion.gamead.AdTestSupport.idle;
import static com.transsion.gamead.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.transsion.athena.data.Event;
import com.transsion.athena.data.store.EventStore;
import com.transsion.core.CoreUtil;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamecore.httprequest.HostEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.FloatAdBackend;

@RunWith(RobolectricTestRunner.class)
public class FloatAdTest {
    /**
     * JUnit builds a new test instance per test, so the events start empty each time.
     */
    private final AdTestSupport.Recorder recorder = new AdTestSupport.Recorder();
    private FloatAdBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = new FloatAdBackend();
        // Must come before start, because the host is read once and then cached.
        pointAt(backend.baseUrl());
        activity = AdTestSupport.start();
        // The wait that follows ensures the event store is cleared only once CoreUtil has a
        // context.
        GameAnalytics.init(new GameAnalytics.Builder(RuntimeEnvironment.getApplication()));
        waitFor(() -> CoreUtil.getContext() != null);
        // Drops events left by earlier tests, so trackedActions returns only this test's actions.
        new EventStore().clearAll();
    }

    @After
    public void tearDown() {
        // idle then runs main-looper work left by the test before the next test starts.
        backend.close();
        idle();
    }

    /** The host is read once per process; each test starts with its own backend. */
    private static void pointAt(String host) {
        // Clearing the cache makes the next host lookup read the overridden property again.
        ReflectionHelpers.setStaticField(HostEnv.class, "cachedHost", null);
        ShadowSystemProperties.override("debugcom.transsion.gamead.host", host);
    }

    private static FrameLayout.LayoutParams params() {
        // Only the gravity matters to these tests; the first test shows the float view itself ends
        // up 180 by 100 dp.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    private FloatAdView show() throws InterruptedException {
        // Returns once the recorder has any event, success or failure; the lookup gives null when
        // the show failed.
        AdHelper.showFloat(activity, params(), recorder);
        waitFor(() -> !recorder.events.isEmpty());
        return activity.findViewById(R.id.float_ad);
    }

    private static List<String> trackedActions() {
        List<String> actions = new ArrayList<>();
        for (Event event : new EventStore().queryEvents(0, Long.MAX_VALUE, "3622", 1000, 0).events) {
            Bundle data = event.data;
            // Each entry is the action, plus a space and param2 when present, e.g.
            // "float_load_result success" or "float_close user".
            actions.add(data.getString("action") + (data.getString("param2") == null ? "" : " " + data.getString("param2")));
        }
        return actions;
    }

    @Test
    public void showFloatShowsTheBackendsAdPreloadsTheNextAndCloses() throws Exception {
        FloatAdView view = show();
        assertEquals(List.of("show"), recorder.events);
        // Confirms that the cached host is the backend set up for this test.
        assertEquals(HostEnv.getHost(), backend.baseUrl());
        ViewGroup container = activity.findViewById(R.id.float_ad_container);
        assertEquals(view.getParent(), container);
        float density = activity.getResources().getDisplayMetrics().density;
        // dp values are converted with a truncating cast, e.g. density 1.5 gives 270 by 150 px.
        assertEquals((int) (180 * density), view.getLayoutParams().width);
        assertEquals((int) (100 * density), view.getLayoutParams().height);
        assertEquals("float_1", view.getFloatAdInfo().id);
        assertTrue(view.getFloatAdInfo().imageUrl.startsWith(backend.baseUrl()));
        // The image is fetched after the show, so the drawable is polled for rather than read at
        // once.
        waitFor(() -> view.getAdView().getDrawable() != null);
        // The next ad is loaded after the show.
        waitFor(() -> trackedActions().stream().filter(a -> a.startsWith("float_load_result success")).count() == 2);

        view.getCloseLayout().performClick();
        assertNull(activity.findViewById(R.id.float_ad));
        assertEquals(List.of("show", "close"), recorder.events);
        // The order shows that the first load serves the show, and the second load starts only
        // after the show has succeeded.
        assertEquals(List.of("float_load_start", "float_show_request", "float_load_result success",
                "float_show_result success", "float_load_start", "float_load_result success", "float_close user"), trackedActions());
    }

    @Test
    public void disabledAdsAndFailedLoadsFailThePendingShow() throws Exception {
        // With ads disabled, the show fails with code 0 and message adDisable, and no view is
        // added.
        backend.setAdsEnabled(false);
        show();
        assertEquals(List.of("showFailed 0 adDisable"), recorder.events);

        backend.setAdsEnabled(true);
        backend.setImagesAvailable(false);
        // start runs init again and gives a new activity; the backend now serves ads but no
        // images, so the show fails with loadImageFail.
        Activity second = AdTestSupport.start();
        AdTestSupport.Recorder image = new AdTestSupport.Recorder();
        AdHelper.showFloat(second, params(), image);
        waitFor(() -> !image.events.isEmpty());
        assertEquals(List.of("showFailed 0 loadImageFail"), image.events);

        // With the backend closed, loadFloat, which loads without showing, fails with
        // loadDataFail.
        backend.close();
        Activity third = AdTestSupport.start();
        AdTestSupport.Recorder unreachable = new AdTestSupport.Recorder();
        AdHelper.loadFloat(third, unreachable);
        waitFor(() -> !unreachable.events.isEmpty());
        assertEquals(List.of("failedToLoad 0 loadDataFail"), unreachable.events);
    }

    @Test
    public void forcedShowWithoutAReadyAdOrAContainerFailsAndTheAdWaitsForOne() throws Exception {
        // Forced show with null layout params while no ad is loaded: it fails at once with code
        // -3.
        GameAdManager.withInstance(instance -> instance.showFloatAdForced(activity, null, recorder));
        waitFor(() -> !recorder.events.isEmpty());
        assertEquals(List.of("showFailed -3 not ready"), recorder.events);

        // The load that the show started gives an ad, which cannot show without a container.
        waitFor(() -> trackedActions().contains("float_load_result success"));
        GameAdManager.withInstance(instance -> instance.showFloatAdForced(activity, null, recorder));
        waitFor(() -> recorder.events.size() == 2);
        assertEquals("showFailed -3 not ready", recorder.events.get(1));
        assertNull(activity.findViewById(R.id.float_ad));

        // showFloat passes layout params and uses the ad already loaded, so the third event is a
        // show and the view exists.
        AdHelper.showFloat(activity, params(), recorder);
        waitFor(() -> recorder.events.size() == 3);
        assertEquals("show", recorder.events.get(2));
        assertTrue(activity.findViewById(R.id.float_ad) instanceof FloatAdView);
    }

    @Test
    public void clickOpensTheTransparentActivityElseTheAhaLinkElseTheDownloadLink() throws Exception {
        FloatAdView view = show();
        // The first click starts the transparent activity, passing the float id and the game's
        // package as extras.
        view.getAdView().performClick();
        Intent transparent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.transsion.analyticsdemo", "com.transsion.gamecore.TransparentActivity"), transparent.getComponent());
        assertEquals("float_1", transparent.getStringExtra("floatId"));
        assertEquals(activity.getPackageName(), transparent.getStringExtra("pkg"));

        // Only resolvable intents start from here on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        pm.addActivityIfNotPresent(browser);
        pm.addIntentFilterForActivity(browser, filter("https"));
        // With checking on, the transparent activity no longer resolves and no market handler
        // exists, so the https download link is started with a utm_source query.
        view.getAdView().performClick();
        assertEquals("https://www.example.com/download/demo-game.apk?utm_source=com.transsion.gamead",
                shadowOf(activity).getNextStartedActivity().getDataString());

        ComponentName store = new ComponentName("com.example.store", "com.example.store.Main");
        pm.addActivityIfNotPresent(store);
        pm.addIntentFilterForActivity(store, filter("market"));
        // Once a handler for the market scheme exists, the market link is chosen over the https
        // link.
        view.getAdView().performClick();
        assertEquals("market://details?id=com.example.demogame&utm_source=com.transsion.gamead",
                shadowOf(activity).getNextStartedActivity().getDataString());

        List<String> actions = trackedActions();
        // Each of the three clicks is tracked as float_click; the jump results record the target,
        // the package for the first and the link without its query for the second.
        assertEquals(3, actions.stream().filter("float_click"::equals).count());
        assertTrue(actions.contains("float_jump_result success com.transsion.analyticsdemo"));
        assertTrue(actions.contains("float_jump_result success https://www.example.com/download/demo-game.apk"));
        // The next ad has loaded before the backend stops.
        waitFor(() -> trackedActions().stream().filter(a -> a.startsWith("float_load_result")).count() == 2);
    }

    private static IntentFilter filter(String scheme) {
        // ACTION_VIEW with CATEGORY_DEFAULT is what an implicit startActivity intent must match to
        // resolve to an activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        return filter;
    }
}
