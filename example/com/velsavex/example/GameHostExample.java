/*
 * Plays a game host for the ad plug-in under Robolectric and prints each call, the plug-in's log
 * lines, and what the screen shows. The custom Application starts a FloatAdBackend, hands the
 * plug-in the local config, points the SDK at that backend through a system property, runs the
 * plug-in's application hook and reports Wi-Fi as available. The activity then initialises the
 * plug-in with listeners that print every callback. run makes the game's calls in a fixed order
 * through step, which drains the main looper and prints only what changed. Finally it lists the
 * stored analytics events and closes the backend.
 */
package com.velsavex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.athena.data.Event;
import com.transsion.athena.data.store.EventStore;
import com.velsavex.Local.LocalTools;
import com.velsavex.ad.chuanyin.ChuanYinAd;
import com.velsavex.jni.JNIHelper;
import com.velsavex.sdk.IAdListeners;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import backend.FloatAdBackend;

/**
 * An example game host: it loads the ChuanYinAd plug-in and calls it as a game does, printing what
 * comes back and what the activity shows. mvn -q -Pexample test -Dexample=GameHostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostExample.HostApplication.class)
public class GameHostExample {
    /** The game's local config, as the framework hands it to its plug-ins. */
    static final String LOCAL_CONFIG = "{\"ad_name\":\"ChuanYinAd\",\"exit_ad\":2,\"splash_interval_time\":60,"
            + "\"isSplash\":true,\"banner_pos_id\":\"bottom\",\"custom_banner_close_size\":24}";
    /**
     * The Application, the activity and the test all reach the plug-in through this one static
     * instance.
     */
    static final ChuanYinAd PLUGIN = new ChuanYinAd();
    /**
     * Assigned in HostApplication.onCreate, which Robolectric runs before the test, and read again
     * in run().
     */
    static FloatAdBackend backend;

    public static class HostApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            try {
                backend = new FloatAdBackend();
                // onCreate cannot throw checked exceptions, so a failure here is rethrown
                // unchecked, which stops the application and the test.
                JNIHelper.setLocalConfig(LOCAL_CONFIG);
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
            // The SDK's backend is the stand-in on this machine.
            ShadowSystemProperties.override("debug" + getPackageName() + ".host", backend.baseUrl());
            LocalTools.init(this);
            PLUGIN.doApplication(this);
            // The platform reports the device's Wi-Fi.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The Wi-Fi network is reported after doApplication, so that callbacks registered
            // there are the ones that receive onAvailable.
            Network wifi = ShadowNetwork.newInstance(1);
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(wifi, caps);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                callback.onAvailable(wifi);
            }
        }
    }

    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The listeners only print, so every sendEvent, doComplete and doFail the plug-in
            // makes shows up in the output.
            PLUGIN.init(this, null, new IAdListeners() {
                @Override
                public void sendEvent(String key, String value) {
                    System.out.println("  <- sendEvent(" + key + ", " + value + ")");
                }

                @Override
                public void doComplete(String type) {
                    System.out.println("  <- doComplete(" + type + ")");
                }

                @Override
                public void doFail(String type, String msg) {
                    System.out.println("  <- doFail(" + type + ", " + msg + ")");
                }
            }, null, null);
        }
    }

    /**
     * Set inside the first step's action, because step reads the activity as soon as the action
     * returns.
     */
    private HostActivity activity;
    /**
     * The last printed view description; step prints the screen only when it differs from this.
     */
    private String shown = "";
    /**
     * Index of the next unread log line for the plug-in's tag; it carries across steps, so each
     * line prints once.
     */
    private int logsSeen;

    /**
     * Recursively builds a one-line view tree. For example, a FrameLayout with the id content
     * holding a TextView reading Hi gives FrameLayout#content [TextView "Hi"].
     */
    private static String describe(View view) {
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            // Views without an id are left unnamed, because getResourceEntryName needs a real
            // resource id.
            name += "#" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            name += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            StringBuilder children = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.append(i == 0 ? "" : ", ").append(describe(((ViewGroup) view).getChildAt(i)));
            }
            name += " [" + children + "]";
        }
        return name;
    }

    /** Lets the SDK's threads and the main looper finish, then prints what the activity shows. */
    private void step(String call, Runnable action) throws InterruptedException {
        System.out.println("> " + call);
        action.run();
        // Forty rounds of 20 ms of looper time plus 10 ms of real sleep add up to about 800 ms
        // simulated and 400 ms real. This lets background threads post to the main looper and lets
        // those posts run before anything is printed.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // The plug-in logs the SDK's callbacks under its name.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ChuanYinAd");
        for (; logsSeen < logs.size(); logsSeen++) {
            System.out.println("  <- " + logs.get(logsSeen).msg);
        }
        // android.R.id.content is the root the activity's views and the plug-in's views are
        // attached under.
        String now = describe(activity.findViewById(android.R.id.content));
        if (!now.equals(shown)) {
            System.out.println("  activity shows: " + now);
            shown = now;
        }
        // The latest dialog may come from an earlier step, so it is printed only while it is still
        // showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        if (activity.isFinishing()) {
            System.out.println("  activity is finishing");
        }
    }

    @Test
    public void run() throws Exception {
        System.out.println("> doApplication(app): float-ad backend at " + backend.baseUrl());
        // setup() takes the activity through creation to resume, and its onCreate calls the
        // plug-in's init.
        step("init(activity, listeners)", () -> activity = Robolectric.buildActivity(HostActivity.class).setup().get());
        step("initNativeInterstitial()", PLUGIN::initNativeInterstitial);
        step("showBanner({\"location\":\"bottom\"})", () -> PLUGIN.showBanner("{\"location\":\"bottom\"}"));
        step("showInterstitial()", PLUGIN::showInterstitial);
        step("showVideo()", PLUGIN::showVideo);
        step("showNativeIcon({\"top\":200,\"left\":54})", () -> PLUGIN.showNativeIcon("{\"top\":200,\"left\":54}"));
        // The container comes from the showNativeIcon step; its margins are printed to compare
        // with the top and left passed there.
        View floatAd = activity.findViewById(com.transsion.gamead.R.id.float_ad_container);
        System.out.println("  float ad margins: top " + ((ViewGroup.MarginLayoutParams) floatAd.getLayoutParams()).topMargin
                + ", start " + ((ViewGroup.MarginLayoutParams) floatAd.getLayoutParams()).getMarginStart());
        step("hideFloatIcon()", PLUGIN::hideFloatIcon);
        step("showFloatIcon(0, 0)", () -> PLUGIN.showFloatIcon(0, 0));
        step("hideFloatIcon()", PLUGIN::hideFloatIcon);
        step("hideBanner(\"bottom\")", () -> PLUGIN.hideBanner("bottom"));
        step("doStop()", PLUGIN::doStop);
        // Printed before and after doRestart to show what stopping and restarting change in the
        // shared JNIHelper state.
        System.out.println("  appwai = " + JNIHelper.appwai);
        step("doRestart()", PLUGIN::doRestart);
        System.out.println("  appwai = " + JNIHelper.appwai + ", splash_time = " + LocalTools.getLocalDataLong("splash_time"));
        step("checkAndRequestPermissions()", PLUGIN::checkAndRequestPermissions);
        // Robolectric records the last permission request the activity made; this prints the
        // permissions it asked for.
        System.out.println("  permissions requested: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // LOCAL_CONFIG sets exit_ad to 2; the dialog this shows is confirmed in the next step.
        step("gameExit() with exit_ad 2", PLUGIN::gameExit);
        // Clicks the positive button of the dialog left showing by gameExit.
        step("confirm the exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());

        System.out.println("analytics events stored:");
        // Prints the action and two parameters of each event that EventStore's query returns.
        for (Event event : new EventStore().queryEvents(0, Long.MAX_VALUE, null, 100, 0).events) {
            System.out.println("  " + event.name + " " + event.data.getString("action") + " " + event.data.getString("param1")
                    + " " + event.data.getString("param2"));
        }
        // Closed last, after every step that may reach the backend.
        backend.close();
    }
}
