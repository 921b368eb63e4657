/*
 * Resolves the backend base URL and caches the first result in a volatile static field. The first
 * getHost call reads a system property through reflection on android.os.SystemProperties. If that
 * gives no match, it falls back to the env value of GameCoreInitializer, and then to the release
 * URL. Each candidate goes through mapEnvToHost.
 */
package com.transsion.gamecore.httprequest;

import com.transsion.gamecore.GameCoreInitializer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HostEnv {
    private static volatile String cachedHost;

    public static String getHost() {
        // Concurrent first calls may each resolve the host; the last write to cachedHost wins.
        String host = cachedHost;
        if (host == null) {
            GameCoreInitializer initializer = GameCoreInitializer.get();
            String packageName = initializer.application.getPackageName();
            String env = null;
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                // For package com.example.game the key is "debugcom.example.game.host". A result
                // that is not a String leaves env null.
                Object prop = get.invoke(null, "debug" + packageName + ".host", null);
                if (prop instanceof String) {
                    env = (String) prop;
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
            host = mapEnvToHost(env);
            if (host == null) {
                host = mapEnvToHost(initializer.env);
            }
            if (host == null) {
                host = "https://api.backend.example";
            }
            cachedHost = host;
        }
        return host;
    }

    /**
     * Only the exact lowercase names match, or a base URL (http:// or https://), which is used as
     * it is; anything else, including null, returns null.
     */
    private static String mapEnvToHost(String env) {
        if ("debug".equals(env)) {
            return "https://debug-api.backend.example";
        } else if ("test".equals(env)) {
            return "https://test-api.backend.example";
        } else if ("release".equals(env)) {
            return "https://api.backend.example";
        } else if (env != null && (env.startsWith("http://") || env.startsWith("https://"))) {
            return env;
        } else {
            return null;
        }
    }
}
