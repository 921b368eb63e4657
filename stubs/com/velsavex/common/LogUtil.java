package com.velsavex.common;

import android.util.Log;

/**
 * STAND-IN for the game framework that loads the plug-in, which is not to be had here: its log, written to logcat.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag == null || tag.isEmpty() ? "GameSDK" : tag, msg);
    }
}
