package com.velsavex.jni;

import com.velsavex.configs.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the game framework that loads the plug-in, which is not to be had here: the game's local config, a JSON object the
 * host hands over with setLocalConfig (its "ad_name" names the game's ad plug-in), and the flags
 * the game shares with its plug-ins.
 */
public final class JNIHelper {
    /** The app is in the background. */
    public static boolean appwai = false;
    /** The market asks for the splash ad at the next restart. */
    public static boolean is_splash_market = false;

    private static volatile JSONObject localConfig = new JSONObject();

    private JNIHelper() {
    }

    public static void setLocalConfig(String json) throws JSONException {
        localConfig = new JSONObject(json);
    }

    public static AdConfig getAdConfig(String name) {
        return new AdConfig(name);
    }

    public static SdkConfig getSdkConfig() {
        return new SdkConfig(localConfig.optString("ad_name", ""));
    }

    public static boolean isLocalConfigKey(String key) {
        return localConfig.has(key);
    }

    public static boolean localConfigIsNull(String key) {
        return localConfig.isNull(key);
    }

    /**
     * Throws when the key is missing or not a number.
     */
    public static int getLocalConfigInt(String key) {
        try {
            return localConfig.getInt(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static boolean getLocalConfigBool(String key) {
        return localConfig.optBoolean(key, false);
    }

    public static String getLocalConfigStr(String key) {
        return localConfig.optString(key, null);
    }

    public static final class SdkConfig {
        public final String adName;

        SdkConfig(String adName) {
            this.adName = adName;
        }
    }
}
