/*
 * Builds the loader that fetches float ads from the game backend. load runs the HTTP request on
 * the core executor, parses the JSON reply into AdInfo objects, and always posts the result to the
 * core main-thread handler, so the callback runs on the main thread whether the request worked or
 * not. A failure of any kind reports null for both the ads and the code.
 */
package com.transsion.gamead;

import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.httprequest.HostEnv;
import com.transsion.gamecore.util.GameSDKUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class AdLoaderFactory {
    private AdLoaderFactory() {
    }

    /**
     * The float-ad loader.
     */
    public static AdLoader<AdInfo> create() {
        return new FloatAdLoader();
    }

    /**
     * Asks the game backend (HostEnv.getHost()) for float ads off the main thread:
     * GET /float/ads?count=N answers {"code":0,"data":[{id, imageUrl, downUrl, ahaDownUrl, pkg}]}.
     */
    static class FloatAdLoader implements AdLoader<AdInfo> {
        /**
         * Connect and read each have their own 10 s limit, so a stalled server fails after about
         * 20 s at most.
         */
        private static final int TIMEOUT_MS = 10000;

        @Override
        public void load(final int count, final AdLoadCallback<AdInfo> callback) {
            final GameCoreInitializer core = GameCoreInitializer.get();
            core.executor.execute(new Runnable() {
                @Override
                public void run() {
                    List<AdInfo> ads = null;
                    Integer code = null;
                    try {
                        // count is appended as given, so a count of 3 asks for /float/ads?count=3.
                        JSONObject json = new JSONObject(get(HostEnv.getHost() + "/float/ads?count=" + count));
                        // A reply without a code field throws here and takes the failure path.
                        code = json.getInt("code");
                        ads = new ArrayList<>();
                        JSONArray data = json.optJSONArray("data");
                        // A missing data array yields an empty list together with the code, which
                        // is not the same as a failure.
                        for (int i = 0; data != null && i < data.length(); i++) {
                            ads.add(AdInfo.fromJson(data.getJSONObject(i)));
                        }
                    } catch (IOException | JSONException e) {
                        GameSDKUtils.LOG.w("float ad request failed: " + e);
                        // Both are reset, because a parse error partway through data would
                        // otherwise leave a partly filled list.
                        ads = null;
                        code = null;
                    }
                    // Final copies, because the anonymous Runnable can only capture effectively
                    // final variables.
                    final List<AdInfo> result = ads;
                    final Integer resultCode = code;
                    core.mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.call(result, resultCode);
                        }
                    });
                }
            });
        }

        private static String get(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                // Any status other than 200 becomes an IOException, so the caller reports null ads
                // and a null code.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads in 4 KB chunks until the end of the stream, so the reply can be of any
                    // length.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    return out.toString("UTF-8");
                }
            } finally {
                // The connection is released in finally, on both success and error.
                connection.disconnect();
            }
        }
    }
}
