package com.transsion.gamead;

import android.app.Application;
import android.os.Handler;

import com.transsion.gamecore.GameCoreInitializer;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Process-wide settings of the ads SDK. init also initialises the core with the same application
 * and env; its main-thread handler and executor serve the ads too.
 */
public class AdInitializer {
    private static volatile AdInitializer sInstance;

    public final Application application;
    public final List<String> testDeviceIds;
    public final Handler mainHandler;
    public final Executor executor;
    public final boolean debugEnabled;
    /**
     * Every ad call reports -4 "switch disabled" while this is off.
     */
    public volatile boolean totalSwitch = true;

    private AdInitializer(Builder builder) {
        application = builder.application;
        testDeviceIds = builder.testDeviceIds;
        debugEnabled = builder.debuggable;
        GameCoreInitializer core = GameCoreInitializer.get();
        mainHandler = core.mainThreadHandler;
        executor = core.executor;
    }

    /**
     * Each call replaces the settings.
     */
    public static void init(Builder builder) {
        GameCoreInitializer.init(builder.application, builder.env);
        sInstance = new AdInitializer(builder);
    }

    public static AdInitializer get() {
        AdInitializer instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("AdInitializer is not initialized");
        }
        return instance;
    }

    /**
     * The utm_source added to ad links: the host app's package name.
     */
    public String getUtmSource() {
        return application.getPackageName();
    }

    public static class Builder {
        private final Application application;
        private boolean debuggable;
        private String env;
        private List<String> testDeviceIds;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        /**
         * The backend: "debug", "test" or "release" (see HostEnv).
         */
        public Builder setEnv(String env) {
            this.env = env;
            return this;
        }

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }
    }
}
