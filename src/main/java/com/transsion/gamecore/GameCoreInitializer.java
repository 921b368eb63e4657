package com.transsion.gamecore;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.transsion.gamecore.netstate.NetStateSync;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Process-wide core of the game SDK: the Application, the backend env name, a main-thread handler
 * and a background executor. init must run before any getter.
 */
public class GameCoreInitializer {
    private static volatile GameCoreInitializer sInstance;

    public final Application application;
    public final String env;
    public final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    public final Executor executor = Executors.newCachedThreadPool();

    private GameCoreInitializer(Application application, String env) {
        this.application = application;
        this.env = env;
    }

    /**
     * Each call replaces the instance, then starts the net state watch (once per process).
     */
    public static void init(Application application, String env) {
        sInstance = new GameCoreInitializer(application, env);
        NetStateSync.init();
    }

    public static GameCoreInitializer get() {
        GameCoreInitializer instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("GameCoreInitializer is not initialized");
        }
        return instance;
    }

    public static Context getApp() {
        return get().application;
    }
}
