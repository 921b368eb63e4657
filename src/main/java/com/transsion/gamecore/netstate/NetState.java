package com.transsion.gamecore.netstate;

import android.net.NetworkCapabilities;

/**
 * Transports reported by NetStateSync; -1 is Lost and 7 any other transport.
 */
public final class NetState {
    public static final int TRANSPORT_CELLULAR = NetworkCapabilities.TRANSPORT_CELLULAR;
    public static final int TRANSPORT_WIFI = NetworkCapabilities.TRANSPORT_WIFI;

    private NetState() {
    }
}
