/*
 * Starts the ad SDK in the Robolectric application with env "release", captures the network
 * callback the SDK registered with ConnectivityManager, and then drives online and offline state
 * by calling that callback directly with one fake Wi-Fi network. start must run before setOnline,
 * because setOnline uses the captured callback. The callback is static, so only a start that finds
 * it null looks it up, and later calls reuse it. idle and waitFor drain the main looper so posted
 * work runs, and Recorder turns listener callbacks into an ordered list of strings for tests to
 * compare.
 */
package com.transsion.gamead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The SDK as a game starts it, with the net state driven through NetStateSync's own callback.
 */
final class AdTestSupport {
    /**
     * Taken from the shadow ConnectivityManager after AdInitializer.init has run; next() throws if
     * no callback was registered by then.
     */
    private static ConnectivityManager.NetworkCallback callback;
    /**
     * A single fake network with id 1, given Wi-Fi capabilities in start, so the SDK sees the
     * Wi-Fi transport when told it is available.
     */
    private static final Network WIFI = ShadowNetwork.newInstance(1);

    static Activity start() {
        // Runs on every call, while the callback lookup below runs only once.
        AdInitializer.init(new AdInitializer.Builder(RuntimeEnvironment.getApplication()).setEnv("release"));
        if (callback == null) {
            ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            callback = shadowOf(manager).getNetworkCallbacks().iterator().next();
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // Registering capabilities for WIFI lets a getNetworkCapabilities(WIFI) query made
            // from the callback see the Wi-Fi transport.
            shadowOf(manager).setNetworkCapabilities(WIFI, caps);
        }
        // A fresh activity on every call, created, started and resumed by setup().
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void setOnline(boolean online) {
        if (online) {
            callback.onAvailable(WIFI);
        } else {
            callback.onLost(WIFI);
        }
        // Lets main-looper posts made by the callback run before the caller checks any state.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the SDK also works on its own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds with a 5 ms sleep each, so about 5 s plus idle time before it times
        // out.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives the SDK's background threads time to work, which idling the main
            // looper alone would not.
            Thread.sleep(5);
        }
        throw new AssertionError("timed out");
    }

    /** Records every callback of the SDK's listeners in order. */
    static class Recorder implements GameAdBannerListener, GameAdRewardShowListener {
        /**
         * Failures add their code and message, e.g. onShowFailed(0, "adDisable") records
         * "showFailed 0 adDisable".
         */
        final List<String> events = new ArrayList<>();

        boolean has(String event) {
            return events.contains(event);
        }

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode, String errorMsg) {
            events.add("failedToLoad " + errorCode + " " + errorMsg);
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdImpression() {
            events.add("impression");
        }

        @Override
        public void onAdClosed() {
            events.add("adClosed");
        }

        @Override
        public void onShow() {
            events.add("show");
        }

        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onShowFailed(int errorCode, String errorMsg) {
            events.add("showFailed " + errorCode + " " + errorMsg);
        }

        @Override
        public void onUserEarnedReward(GameRewardItem reward) {
            events.add("reward " + reward.getType() + " " + reward.getAmount());
        }
    }
}
