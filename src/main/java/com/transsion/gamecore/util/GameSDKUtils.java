/*
 * Offers one shared logger that writes debug, info and warning messages to logcat under the tag
 * "GameSDK".
 */
package com.transsion.gamecore.util;

import android.util.Log;

public final class GameSDKUtils {
    public static final Logger LOG = new Logger("GameSDK");

    private GameSDKUtils() {
    }

    /**
     * Writes the SDK's messages to logcat under one tag.
     */
    public static final class Logger {
        private final String tag;

        /**
         * The constructor is package-private, so code outside this package can only use the shared
         * LOG instance.
         */
        Logger(String tag) {
            this.tag = tag;
        }

        public void d(String msg) {
            Log.d(tag, msg);
        }

        public void i(String msg) {
            Log.i(tag, msg);
        }

        public void w(String msg) {
            Log.w(tag, msg);
        }
    }
}
