/*
 * Robolectric tests of AdHelper's banner, interstitial, rewarded and float ad calls. The loads
 * come from a MobileAds whose requests can be forced to fail, and a Recorder logs each callback as
 * a string. The main looper is advanced by hand with idleFor to pass frames, retry delays and
 * timeouts, and waitFor polls for work done on other threads. tearDown clears forced failures and
 * runs 20 seconds of main-looper time, so delayed work queued by one test runs before the next
 * begins.
 */
package com.transsion.gamead;

import static com.transsion.gamead.AdTestSupport.idle;
import static com.transsion.gamead.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    /**
     * Collects each callback as a string, such as "failedToLoad -2 no place id.", in the order
     * received.
     */
    private final AdTestSupport.Recorder recorder = new AdTestSupport.Recorder();

    @After
    public void tearDown() {
        MobileAds.failNextLoads(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    private static FrameLayout.LayoutParams bottom() {
        // Full-width, wrap-height params anchored to the bottom, used for both banner and float
        // ads.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    private static void showBannerAndLayOut(Activity activity, AdTestSupport.Recorder recorder) throws InterruptedException {
        AdHelper.showBanner(activity, bottom(), recorder);
        // The container appears asynchronously, so the helper polls for it before advancing a
        // frame.
        waitFor(() -> activity.findViewById(R.id.banner_ad_container) != null);
        // The banner is set up once the container has a width, at the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void bannerShowsAtTheBottomClosesAndShowsAgain() throws Exception {
        Activity activity = AdTestSupport.start();
        showBannerAndLayOut(activity, recorder);
        ViewGroup container = activity.findViewById(R.id.banner_ad_container);
        // The container keeps the gravity of the layout params passed to showBanner.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        AdView adView = container.findViewById(R.id.banner_ad);
        // The ad unit id comes from the game_place_id manifest entry.
        assertEquals("demo_banner_interstitial_place", adView.getAdUnitId());
        waitFor(() -> recorder.has("loaded"));
        // A successful banner reports loaded, then impression, and nothing else.
        assertEquals(Arrays.asList("loaded", "impression"), recorder.events);

        AdHelper.closeBanner(activity);
        idle();
        // closeBanner removes the ad view, but the container itself stays and is reused below.
        assertNull(container.findViewById(R.id.banner_ad));

        showBannerAndLayOut(activity, recorder);
        assertTrue(container.findViewById(R.id.banner_ad) instanceof AdView);
        // The second show adds another loaded and impression pair, four events in all.
        waitFor(() -> recorder.events.size() == 4);

        // A failed request is made again 3 s later, on the banner in the container.
        AdHelper.closeBanner(activity);
        AdTestSupport.setOnline(true);
        // One forced failure: the first request fails, and the retry 3 s later succeeds.
        MobileAds.failNextLoads(1);
        showBannerAndLayOut(activity, recorder);
        waitFor(() -> MobileAds.nextLoadErrorsLeft() == 0);
        // 3100 ms covers the 3 s retry delay with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // The net-state observer, on its own thread, may request once more; that adds the same pair.
        waitFor(() -> recorder.events.size() >= 6);
        // Events 4 and 5 are the pair from the retried load; the failure in between is not
        // reported.
        assertEquals(Arrays.asList("loaded", "impression"), recorder.events.subList(4, 6));
        // The retry reuses the banner already in the container instead of adding a second child.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void bannerWithoutPlaceIdOrOnADestroyedActivityFails() throws Exception {
        Activity activity = AdTestSupport.start();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.remove("game_place_id");
        AdHelper.showBanner(activity, bottom(), recorder);
        waitFor(() -> recorder.events.size() == 1);

        Activity destroyed = Robolectric.buildActivity(Activity.class).setup().destroy().get();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putString("game_place_id", "p");
        // A destroyed activity fails with -1, even though a place id is set again.
        AdHelper.showBanner(destroyed, bottom(), recorder);
        waitFor(() -> recorder.events.size() == 2);
        assertEquals(Arrays.asList("failedToLoad -2 no place id.", "failedToLoad -1 activity is null or destroyed"), recorder.events);
    }

    @Test
    public void interstitialShowsAfterLoadAndLoadsTheNext() throws Exception {
        Activity activity = AdTestSupport.start();
        AdTestSupport.setOnline(true);
        AdHelper.showInterstitial(activity, recorder);
        // No ad yet: the stored (empty) error; the show waits for the load it starts.
        waitFor(() -> recorder.has("close"));
        // The first show fails with code 0 and a null message; the load it starts then shows the
        // ad, giving show and close.
        assertEquals(Arrays.asList("showFailed 0 null", "show", "close"), recorder.events);

        AdTestSupport.Recorder loads = new AdTestSupport.Recorder();
        AdHelper.loadInterstitial(activity, loads);
        waitFor(() -> loads.has("loaded"));
        // With an ad preloaded, show and close follow with no failure, as events 3 and 4.
        AdHelper.showInterstitial(activity, recorder);
        waitFor(() -> recorder.events.size() == 5);
        assertEquals(Arrays.asList("show", "close"), recorder.events.subList(3, 5));
        // Dismissal starts the next load, reported to the load listener.
        waitFor(() -> loads.events.size() == 2);
        // Two loaded events: the explicit load and the one started by dismissal.
        assertEquals(Arrays.asList("loaded", "loaded"), loads.events);
    }

    @Test
    public void rewardRequestedBeforeLoadShowsOnceLoaded() throws Exception {
        Activity activity = AdTestSupport.start();
        AdTestSupport.setOnline(true);
        AdHelper.showRewardWhenLoaded(activity, recorder);
        waitFor(() -> recorder.has("close"));
        // Before any load the show fails with -3 "not ready"; once loaded it shows, grants 10
        // coins and closes.
        assertEquals(Arrays.asList("showFailed -3 not ready", "show", "reward coins 10", "close"), recorder.events);
    }

    @Test
    public void preloadedRewardShowsAtOnce() throws Exception {
        Activity activity = AdTestSupport.start();
        AdTestSupport.Recorder loads = new AdTestSupport.Recorder();
        AdHelper.loadReward(activity, loads);
        waitFor(() -> loads.has("loaded"));
        AdHelper.showRewardWhenLoaded(activity, recorder);
        waitFor(() -> recorder.has("close"));
        assertEquals(Arrays.asList("show", "reward coins 10", "close"), recorder.events);
        // A second loaded event shows that a new reward load starts after the close.
        waitFor(() -> loads.events.size() == 2);
    }

    @Test
    public void failedLoadsRetryFiveTimesThenReportAndReloadWhenTheNetComesBack() throws Exception {
        Activity activity = AdTestSupport.start();
        AdTestSupport.setOnline(true);
        // Six forced failures: the first request and five retries all fail.
        MobileAds.failNextLoads(6);
        AdHelper.loadInterstitial(activity, recorder);
        // The first request uses one forced failure, leaving five.
        waitFor(() -> MobileAds.nextLoadErrorsLeft() == 5);
        // Each pass checks that, 2900 ms after the previous attempt, the retry has not fired yet,
        // then lets it fire at 3000 ms. Nothing is reported until the fifth retry fails.
        for (int retry = 1; retry <= 5; retry++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
            assertEquals(6 - retry, MobileAds.nextLoadErrorsLeft());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(recorder.events.isEmpty() || retry == 5);
        }
        // After the fifth retry fails, one failure is reported with code 3 and "No fill.".
        assertEquals(Arrays.asList("failedToLoad 3 No fill."), recorder.events);

        // With the net lost, a failure is reported at once.
        AdTestSupport.setOnline(false);
        MobileAds.failNextLoads(1);
        // A new activity and recorder keep this case apart from the first one; with the net lost,
        // the failure arrives without retries.
        Activity other = AdTestSupport.start();
        AdTestSupport.Recorder lost = new AdTestSupport.Recorder();
        AdHelper.loadInterstitial(other, lost);
        waitFor(() -> lost.events.size() == 1);
        assertEquals("failedToLoad 3 No fill.", lost.events.get(0));

        AdTestSupport.setOnline(true);
        // Coming back online starts a reload, and it succeeds because no forced failures remain.
        waitFor(() -> lost.has("loaded"));
    }

    @Test
    public void totalSwitchOffReportsDisabledToEveryCall() throws Exception {
        Activity activity = AdTestSupport.start();
        // With the total switch off, every load or show call reports -4 instead of requesting an
        // ad.
        AdInitializer.get().totalSwitch = false;
        AdHelper.showBanner(activity, bottom(), recorder);
        AdHelper.closeBanner(activity);
        AdHelper.loadInterstitial(activity, recorder);
        AdHelper.showInterstitial(activity, recorder);
        AdHelper.loadReward(activity, recorder);
        AdHelper.showRewardWhenLoaded(activity, recorder);
        AdHelper.loadFloat(activity, recorder);
        AdHelper.showFloat(activity, bottom(), recorder);
        AdHelper.closeFloat(activity);
        // Seven reports for nine calls: closeBanner and closeFloat report nothing.
        waitFor(() -> recorder.events.size() == 7);
        assertEquals(Arrays.asList("failedToLoad -4 switch disabled", "failedToLoad -4 switch disabled",
                "showFailed -4 switch disabled", "failedToLoad -4 switch disabled", "showFailed -4 switch disabled",
                "failedToLoad -4 switch disabled", "showFailed -4 switch disabled"), recorder.events);
        // No banner or float container is added while the switch is off.
        assertNull(activity.findViewById(R.id.banner_ad_container));
        View floatContainer = activity.findViewById(R.id.float_ad_container);
        assertNull(floatContainer);
    }
}
