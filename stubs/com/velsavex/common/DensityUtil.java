package com.velsavex.common;

import android.content.Context;

/**
 * STAND-IN for the game framework that loads the plug-in, which is not to be had here: dp to pixels.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
