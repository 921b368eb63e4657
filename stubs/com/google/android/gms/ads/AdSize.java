package com.google.android.gms.ads;

import android.content.Context;

/**
 * STAND-IN for Google Mobile Ads (an ad service that is not served here): a banner's size in dp, of which its view uses the height.
 */
public class AdSize {
    private final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }

    /**
     * The full width, about a sixth as high, from 50 to 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 6)));
    }

    public int getHeight() {
        return height;
    }
}
