package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * STAND-IN for Google Mobile Ads (an ad service that is not served here): initialisation, the request configuration, and
 * the answers of ad loads, which come on the main thread. Loads succeed unless a test's own call to
 * failNextLoads says otherwise.
 */
public final class MobileAds {
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static int failingLoads;

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /**
     * For tests: the next count loads fail with a no-fill error.
     */
    public static synchronized void failNextLoads(int count) {
        failingLoads = count;
    }

    /**
     * For tests: how many of the failing loads are left.
     */
    public static synchronized int nextLoadErrorsLeft() {
        return failingLoads;
    }

    /**
     * The error of the next load, or null when it succeeds.
     */
    public static synchronized LoadAdError nextLoadError() {
        if (failingLoads <= 0) {
            return null;
        }
        failingLoads--;
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads", null, null);
    }

    /**
     * Runs an answer of the ad service on the main thread.
     */
    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
