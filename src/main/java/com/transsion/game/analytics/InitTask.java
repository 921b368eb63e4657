/*
 * Finishes GameAnalytics setup from the task handed to TaskExecutor. It reads the channel from the
 * app's manifest meta-data, then initialises the analytics SDK with that channel and the builder's
 * test flag. After that it loads the app key from a bundled asset JSON. Because the SDK is
 * initialised before the key is read, initialisation still happens when the key turns out to be
 * missing.
 */
package com.transsion.game.analytics;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.transsion.ga.AthenaAnalytics;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

class InitTask implements Runnable {

    final GameAnalytics analytics;

    final GameAnalytics.Builder builder;

    InitTask(GameAnalytics analytics, GameAnalytics.Builder builder) {
        this.analytics = analytics;
        this.builder = builder;
    }

    @Override
    public void run() {
        try {
            // GET_META_DATA is needed for metaData to be filled in at all.
            ApplicationInfo info = analytics.context.getPackageManager().getApplicationInfo(analytics.context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; channel then stays null.
            if (info.metaData != null) {
                analytics.channel = info.metaData.getString("game_channel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // channel is still null here when the package lookup failed or no meta-data is declared.
        AthenaAnalytics.init(builder.context, analytics.channel, 3622, builder.test, true);
        AthenaAnalytics.setTest(builder.test);
        // The channel doubles as the account value, so it is null here whenever no game_channel
        // was found.
        AthenaAnalytics.setAccount((short) 0, analytics.channel);
        InputStream is = null;
        try {
            is = analytics.context.getAssets().open("game_sdk_config.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String json = new String(buffer);
            JSONObject jsonObject = new JSONObject(json);
            // The asset is expected to hold test and online objects, each with an appkey; e.g.
            // with test true, {"test":{"appkey":"k1"},"online":{...}} sets appKey to k1.
            if (builder.test) {
                jsonObject = jsonObject.getJSONObject("test");
            } else {
                jsonObject = jsonObject.getJSONObject("online");
            }
            // A missing asset, section or key is only printed, which leaves appKey null for the
            // check below.
            analytics.appKey = jsonObject.getString("appkey");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // TextUtils.isEmpty covers both null and an empty string, so a failed read and a blank key
        // both end in this exception.
        if (TextUtils.isEmpty(analytics.appKey)) {
            throw new IllegalArgumentException("appKey is empty!");
        }
    }

}
