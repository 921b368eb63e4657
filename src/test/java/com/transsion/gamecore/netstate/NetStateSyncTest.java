/*
 * Tests NetStateSync by calling, with fake networks, the ConnectivityManager.NetworkCallback it
 * registers; each network's capabilities and NetworkInfo are set on the shadow manager so the
 * callback can query them. The callback is captured once after GameCoreInitializer.init, and the
 * static state it feeds lasts across tests. For that reason tearDown reports onLost for every
 * network a test created and asserts the state is back to -1. Results are read through
 * NetStateSync's static getters and its LiveData of transport changes.
 */
package com.transsion.gamecore.netstate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.transsion.gamecore.GameCoreInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetStateSyncTest {
    /** NetStateSync lives once per process: the first test's callback and manager serve all. */
    private static ConnectivityManager.NetworkCallback callback;
    /**
     * The shadow manager on which each test registers capabilities and NetworkInfo for its
     * networks.
     */
    private static ConnectivityManager manager;
    /**
     * Networks created by this test, lost again in tearDown; a test that already lost its network
     * clears the list.
     */
    private final List<Network> used = new ArrayList<>();

    @Before
    public void setUp() {
        if (callback == null) {
            Application app = RuntimeEnvironment.getApplication();
            GameCoreInitializer.init(app, "release");
            manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            callback = shadowOf(manager).getNetworkCallbacks().iterator().next();
        }
    }

    @After
    public void tearDown() {
        for (Network network : used) {
            callback.onLost(network);
        }
        // Fails if any network of the test is still counted as available, so no test leaves state
        // for the next one.
        assertEquals(-1, NetStateSync.getNetState());
        // A LiveData post left in the queue would block every later post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The transport comes from the capabilities, and the generation name from the NetworkInfo's
     * subtype and subtype name, as the generation test shows.
     */
    private Network network(int id, int transport, int subtype, String subtypeName) {
        Network network = ShadowNetwork.newInstance(id);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(manager).setNetworkCapabilities(network, caps);
        shadowOf(manager).addNetwork(network, info(subtype, subtypeName));
        used.add(network);
        return network;
    }

    private static NetworkInfo info(int subtype, String subtypeName) {
        // Every info is TYPE_MOBILE and connected; only the subtype and its name differ between
        // networks.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED);
        // The shadow factory takes no subtype name, so the field is set directly.
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        return info;
    }

    @Test
    public void availableNetworkSetsTransportAndLosingItGivesLost() {
        Network wifi = network(1, NetworkCapabilities.TRANSPORT_WIFI, 0, null);
        callback.onAvailable(wifi);
        assertEquals(NetState.TRANSPORT_WIFI, NetStateSync.getNetState());
        assertEquals("Wifi", NetStateSync.getNetGeneralName());

        callback.onLost(wifi);
        assertEquals(-1, NetStateSync.getNetState());
        assertEquals("Lost", NetStateSync.getNetGeneralName());
    }

    @Test
    public void cellularUpdateIsDroppedWhileOnWifiAndTakesOverWhenWifiIsLost() {
        Network wifi = network(2, NetworkCapabilities.TRANSPORT_WIFI, 0, null);
        Network cell = network(3, NetworkCapabilities.TRANSPORT_CELLULAR, 13, "LTE");
        callback.onAvailable(wifi);
        callback.onAvailable(cell);
        // Both networks are available, yet the cellular capabilities update leaves the state at
        // Wi-Fi.
        callback.onCapabilitiesChanged(cell, manager.getNetworkCapabilities(cell));
        assertEquals(NetState.TRANSPORT_WIFI, NetStateSync.getNetState());
        // Once Wi-Fi is lost, the remaining cellular network is reported.
        callback.onLost(wifi);
        assertEquals(NetState.TRANSPORT_CELLULAR, NetStateSync.getNetState());
        // Subtype 13 named LTE maps to 4G.
        assertEquals("4G", NetStateSync.getNetGeneralName());
    }

    @Test
    public void cellularGenerationNames() {
        // Each case is subtype, subtype name and expected name. Subtype 0 gives different results
        // by name (WCDMA and cdma2000 give 3G, OTHER gives Unknown), and subtype 20 named NR gives
        // Unknown.
        Object[][] cases = {{2, "EDGE", "2G"}, {3, "UMTS", "3G"}, {13, "LTE", "4G"},
                {0, "WCDMA", "3G"}, {0, "cdma2000", "3G"}, {0, "OTHER", "Unknown"}, {20, "NR", "Unknown"}};
        // A new id per case, starting at 10, so each network is registered separately in the
        // shadow manager.
        int id = 10;
        for (Object[] c : cases) {
            Network cell = network(id++, NetworkCapabilities.TRANSPORT_CELLULAR, (Integer) c[0], (String) c[1]);
            callback.onCapabilitiesChanged(cell, manager.getNetworkCapabilities(cell));
            // The subtype name is the assertion message, naming the case that failed.
            assertEquals(c[1].toString(), c[2], NetStateSync.getNetGeneralName());
        }
        // Called before tearDown, which still reports onLost for every network created here.
        callback.onUnavailable();
    }

    @Test
    public void dnsListIsReplacedByTheLastLinkProperties() throws Exception {
        // Not registered with the manager or added to used, since only link properties are tested.
        Network network = ShadowNetwork.newInstance(30);
        LinkProperties first = new LinkProperties();
        first.setDnsServers(Arrays.asList(InetAddress.getByName("10.0.0.1"), InetAddress.getByName("10.0.0.2")));
        callback.onLinkPropertiesChanged(network, first);
        assertEquals(Arrays.asList("10.0.0.1", "10.0.0.2"), NetStateSync.getDnsServerIps());

        LinkProperties second = new LinkProperties();
        second.setDnsServers(Arrays.asList(InetAddress.getByName("8.8.4.4")));
        callback.onLinkPropertiesChanged(network, second);
        assertEquals(Arrays.asList("8.8.4.4"), NetStateSync.getDnsServerIps());
    }

    @Test
    public void liveDataFiresOnTransportChangeOnly() {
        List<Integer> seen = new ArrayList<>();
        // Drains pending posts before observing, so no earlier value arrives later.
        shadowOf(Looper.getMainLooper()).idle();
        // observeForever delivers the current value at once, and clearing the list drops it, so
        // only changes are counted.
        NetStateSync.getNetStateLiveData().observeForever(seen::add);
        seen.clear();

        Network cell = network(40, NetworkCapabilities.TRANSPORT_CELLULAR, 2, "EDGE");
        callback.onAvailable(cell);
        shadowOf(Looper.getMainLooper()).idle();
        // Same transport, other generation: the getters change, LiveData stays quiet.
        shadowOf(manager).addNetwork(cell, info(13, "LTE"));
        callback.onCapabilitiesChanged(cell, manager.getNetworkCapabilities(cell));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4G", NetStateSync.getNetGeneralName());
        callback.onLost(cell);
        shadowOf(Looper.getMainLooper()).idle();

        // Two deliveries only, cellular on available and -1 on lost; the change from 2G to 4G
        // posted nothing.
        assertEquals(Arrays.asList(NetState.TRANSPORT_CELLULAR, -1), seen);
        // Cleared because the network is already lost, so tearDown reports no further onLost.
        used.clear();
    }
}
