package com.transsion.core;

import android.content.Context;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: the application context the SDK was
 * initialised with.
 */
public final class CoreUtil {
    private static volatile Context context;

    private CoreUtil() {
    }

    public static void init(Context context) {
        CoreUtil.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
