/*
 * Tracks the device's current network as one NetInfo snapshot (transport code, subtype and a short
 * name such as "Wifi", "4G" or "Lost"), plus the DNS servers of the last reported link. Transport
 * changes are published through a LiveData. A lazily created singleton registers a
 * ConnectivityManager network callback on API 23 and up, or a CONNECTIVITY_CHANGE broadcast
 * receiver below that. Both feed buildNetInfo, whose result reaches netInfoRef through
 * updateNetInfo. The static getters read this shared state, and calling any of them, or init,
 * creates the singleton and starts listening. Transport -1 means no network.
 */
package com.transsion.gamecore.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.transsion.gamecore.GameCoreInitializer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public class NetStateSync {
    /**
     * Carries only the transport code, so a change of subtype or name alone is not posted.
     */
    private final MutableLiveData<Integer> netStateLive = new MutableLiveData<>();
    /**
     * Starts as Lost so the getters have a value before the first callback; whole snapshots are
     * replaced atomically.
     */
    private final AtomicReference<NetInfo> netInfoRef = new AtomicReference<>(new NetInfo(-1, 0, "Lost"));
    /**
     * Guarded by its own monitor; readers get copies from getDnsServerIps.
     */
    private final List<String> dnsServerIps = new ArrayList<>();

    private NetStateSync() {
        // postValue lets any thread publish, and observers receive the value later on the main
        // thread.
        netStateLive.postValue(-1);
        registerNetworkListener();
    }

    public static void init() {
        // Touching the holder creates the singleton.
        NetStateSync instance = Singleton.instance;
    }

    public static int getNetState() {
        return Singleton.instance.netInfoRef.get().transport;
    }

    public static String getNetGeneralName() {
        return Singleton.instance.netInfoRef.get().generalName;
    }

    /**
     * The copy is taken under the list's lock, so the caller may keep or modify it while callbacks
     * replace the contents.
     */
    public static List<String> getDnsServerIps() {
        NetStateSync instance = Singleton.instance;
        synchronized (instance.dnsServerIps) {
            return new ArrayList<>(instance.dnsServerIps);
        }
    }

    public static LiveData<Integer> getNetStateLiveData() {
        return Singleton.instance.netStateLive;
    }

    /**
     * On API 23 and up the result comes from the given network's capabilities, which are fetched
     * when not supplied; a null network or missing capabilities give -1. Below 23 the active
     * NetworkInfo is used, and a missing or unavailable one gives -1. On 23 and up only cellular
     * fills subtype and subtype name, while below 23 they are taken for any type.
     */
    private static NetInfo buildNetInfo(ConnectivityManager manager, Network network, NetworkCapabilities networkCapabilities) {
        String generalName = null;
        // Transport reported for networks that are neither Wi-Fi nor cellular.
        int transport = 7;
        int subtype = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (network != null) {
                if (networkCapabilities == null) {
                    networkCapabilities = manager.getNetworkCapabilities(network);
                }
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        transport = NetState.TRANSPORT_WIFI;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        transport = NetState.TRANSPORT_CELLULAR;
                        NetworkInfo info = manager.getNetworkInfo(network);
                        if (info != null) {
                            subtype = info.getSubtype();
                            generalName = info.getSubtypeName();
                        }
                    }
                } else {
                    transport = -1;
                }
            } else {
                transport = -1;
            }
        } else {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                int type = info.getType();
                subtype = info.getSubtype();
                generalName = info.getSubtypeName();
                // Any other type, such as Ethernet, keeps the default transport.
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    transport = NetState.TRANSPORT_CELLULAR;
                } else if (type == ConnectivityManager.TYPE_WIFI) {
                    transport = NetState.TRANSPORT_WIFI;
                }
            } else {
                transport = -1;
            }
        }
        generalName = generalNameOf(transport, subtype, generalName);
        return new NetInfo(transport, subtype, generalName);
    }

    private void registerNetworkListener() {
        Context context = GameCoreInitializer.getApp();
        // The request lists cellular and Wi-Fi, so the callback hears about networks with either
        // transport. No snapshot is taken here, and the state stays Lost until the first callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            manager.registerNetworkCallback(request, new NetWorkCallback());
        } else {
            // Below API 23 the current state is read right away, and each CONNECTIVITY_CHANGE
            // broadcast then rebuilds it.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetInfo info = buildNetInfo(manager, null, null);
            updateNetInfo(info);

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            NetworkReceiver receiver = new NetworkReceiver();
            context.registerReceiver(receiver, filter);
        }
    }

    private static String generalNameOf(int transport, int subtype, String subtypeName) {
        String generalName = null;
        // Examples: cellular with NETWORK_TYPE_LTE gives "4G"; cellular with an unlisted subtype
        // but subtype name "WCDMA" gives "3G"; cellular with neither gives "Unknown".
        if (transport == -1) {
            generalName = "Lost";
        } else if (transport == NetState.TRANSPORT_WIFI) {
            generalName = "Wifi";
        } else if (transport == NetState.TRANSPORT_CELLULAR) {
            switch (subtype) {
                /*2g*/
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    generalName = "2G";
                    break;
                /*3g*/
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    generalName = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    generalName = "4G";
                    break;
            }
            // The subtype name is checked only when the numeric subtype matched no case, and the
            // comparison ignores case.
            if (generalName == null) {
                if ("WCDMA".equalsIgnoreCase(subtypeName) || "CDMA2000".equalsIgnoreCase(subtypeName)) {
                    generalName = "3G";
                }
            }
            generalName = generalName == null ? "Unknown" : generalName;
        } else {
            generalName = "Others";
        }
        return generalName;
    }

    private void updateNetInfo(NetInfo info) {
        NetInfo oldInfo = netInfoRef.get();
        // Identical snapshots are ignored, so repeated callbacks cause no LiveData posts.
        if (Objects.equals(oldInfo, info)) {
            return;
        }
        // While the current state is Wi-Fi, only another Wi-Fi state or Lost may replace it. A
        // cellular or other update is dropped; removeNetwork alone passes this by.
        if (!(oldInfo == null || oldInfo.transport != NetState.TRANSPORT_WIFI || (info.transport == -1 || info.transport == NetState.TRANSPORT_WIFI))) {
            return;
        }
        netInfoRef.set(info);
        // Example: Wi-Fi to Lost stores Lost and posts -1. Cellular LTE to cellular HSPA stores
        // the new snapshot without posting, since the transport is unchanged.
        if (oldInfo == null || oldInfo.transport != info.transport) {
            netStateLive.postValue(info.transport);
        }
    }

    private static class Singleton {
        /**
         * Holder idiom: the JVM creates the instance once, on first access to this class, with no
         * explicit locking.
         */
        private final static NetStateSync instance = new NetStateSync();
    }

    private static class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast rebuilds the snapshot from the currently active network.
            Singleton.instance.updateFromContext(context);
        }
    }

    private void updateFromContext(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetInfo info = buildNetInfo(manager, null, null);
        updateNetInfo(info);
    }

    private class NetWorkCallback extends ConnectivityManager.NetworkCallback {
        /**
         * Networks reported by onAvailable and not yet removed, in arrival order; the first entry
         * is reported when a network goes away.
         */
        private final ArrayList<Network> availableNetworks = new ArrayList<>();
        private final ConnectivityManager connectivityManager;

        public NetWorkCallback() {
            connectivityManager = (ConnectivityManager) GameCoreInitializer.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        private void removeNetwork(Network network) {
            // Networks not in the list are ignored, so onLosing followed by onLost for the same
            // network is handled once.
            if (!availableNetworks.remove(network)) {
                return;
            }
            NetInfo info;
            // An empty list gives a null network, which on API 23 and up builds the Lost snapshot.
            if (availableNetworks.isEmpty()) {
                info = buildNetInfo(connectivityManager, null, null);
            } else {
                Network newNetwork = availableNetworks.get(0);
                info = buildNetInfo(connectivityManager, newNetwork, null);
            }
            // The network that is left is reported even when it replaces Wi-Fi: the Wi-Fi guard in
            // updateNetInfo must not keep a network that is gone.
            NetInfo oldInfo = netInfoRef.getAndSet(info);
            // Unlike updateNetInfo, this stores even an equal snapshot, but it posts only when the
            // transport changes.
            if (oldInfo.transport != info.transport) {
                netStateLive.postValue(info.transport);
            }
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            removeNetwork(network);
        }

        @Override
        public void onAvailable(Network network) {
            // Only the first available network sets the state here; later ones are only recorded.
            if (!availableNetworks.contains(network)) {
                int oldCount = availableNetworks.size();
                availableNetworks.add(network);
                if (oldCount <= 0) {
                    NetInfo info = buildNetInfo(connectivityManager, network, null);
                    updateNetInfo(info);
                }
            }
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            // Builds from the capabilities passed in, which avoids a second lookup; the Wi-Fi
            // guard in updateNetInfo still applies.
            NetInfo info = buildNetInfo(connectivityManager, network, networkCapabilities);
            updateNetInfo(info);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            // The DNS list is replaced by the servers of whichever network last changed its link
            // properties, not merged across networks.
            List<InetAddress> dnsServers = linkProperties.getDnsServers();
            synchronized (dnsServerIps) {
                dnsServerIps.clear();
                for (InetAddress address : dnsServers) {
                    String ip = address.getHostAddress();
                    address.getHostName();
                    dnsServerIps.add(ip);
                }
            }
        }

        @Override
        public void onLost(Network network) {
            removeNetwork(network);
        }

        @Override
        public void onUnavailable() {
            NetInfo info = buildNetInfo(connectivityManager, null, null);
            updateNetInfo(info);
        }
    }

    /**
     * Immutable snapshot; equals and hashCode cover all three fields, which lets updateNetInfo
     * skip repeats.
     */
    private static class NetInfo {
        private final int transport;
        private final int subType;
        private final String generalName;

        private NetInfo(int transport, int subType, String generalName) {
            this.transport = transport;
            this.subType = subType;
            this.generalName = generalName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            NetInfo netInfo = (NetInfo) o;
            if (transport != netInfo.transport) return false;
            if (subType != netInfo.subType) return false;
            return Objects.equals(generalName, netInfo.generalName);
        }

        @Override
        public int hashCode() {
            int result = transport;
            result = 31 * result + subType;
            result = 31 * result + (generalName != null ? generalName.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "NetInfo{" +
                    "transport=" + transport +
                    ", subType=" + subType +
                    ", generalName='" + generalName + '\'' +
                    '}';
        }
    }
}
