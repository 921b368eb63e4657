package com.velsavex.Local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * STAND-IN for the game framework that loads the plug-in, which is not to be had here: the game's local values, kept in
 * SharedPreferences; the host calls init with its Application.
 */
public final class LocalTools {
    private static volatile SharedPreferences preferences;

    private LocalTools() {
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences("local_tools", Context.MODE_PRIVATE);
    }

    public static void setLocalDataLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * 0 when nothing is stored.
     */
    public static Long getLocalDataLong(String key) {
        return preferences.getLong(key, 0L);
    }
}
