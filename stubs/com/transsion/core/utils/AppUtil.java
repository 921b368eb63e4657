package com.transsion.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.transsion.core.CoreUtil;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: facts about the host app.
 */
public final class AppUtil {
    private AppUtil() {
    }

    /**
     * The host app's version name, or null when it can't be read.
     */
    public static String getVersionName() {
        Context context = CoreUtil.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
