package com.transsion.ga;

import android.content.Context;

import com.transsion.core.CoreUtil;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: keeps what init is given (the context
 * through CoreUtil, the channel, the app id and the test flag) and the account.
 */
public final class AthenaAnalytics {
    private static volatile String channel;
    private static volatile int appId;
    private static volatile boolean test;
    private static volatile String account;

    private AthenaAnalytics() {
    }

    public static void init(Context context, String channel, int appId, boolean test, boolean log) {
        CoreUtil.init(context);
        AthenaAnalytics.channel = channel;
        AthenaAnalytics.appId = appId;
        AthenaAnalytics.test = test;
    }

    public static void setTest(boolean test) {
        AthenaAnalytics.test = test;
    }

    public static void setAccount(short type, String account) {
        AthenaAnalytics.account = account;
    }
}
