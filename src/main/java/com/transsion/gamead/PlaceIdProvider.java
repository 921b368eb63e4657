/*
 * Reads ad place ids as string entries from the application's manifest meta-data, through the
 * Application held by AdInitializer, which must already be initialised when these methods run.
 */
package com.transsion.gamead;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Ad place ids from the app manifest's meta-data.
 */
final class PlaceIdProvider {
    private PlaceIdProvider() {
    }

    /**
     * Banner and interstitial.
     */
    static String getPlaceId() {
        return metaData("game_place_id");
    }

    static String getRewardedPlaceId() {
        return metaData("game_rewarded_place_id");
    }

    private static String metaData(String name) {
        Application app = AdInitializer.get().application;
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle, a missing key or a failed package lookup each give null.
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
