/*
 * Holds a process-wide registry from DAO class to its `DbInit`, together with the `Application`
 * that supplies the context. The first `init` call installs the instance; later calls only merge
 * their `DbInit` entries into it. `getContext` and `getDbInit` throw `NullPointerException` until
 * `init` has run.
 */
package com.transsion.game.datastore;

import static java.util.Objects.requireNonNull;

import android.app.Application;
import android.content.Context;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.game.datastore.cache.DbInit;

public class DataInitializer {
    private final ArrayMap<Class<?>, DbInit<?, ?>> dbInitMap;
    private final Application application;
    /**
     * Volatile so the unlocked check in `init` and `get` sees an instance published by another
     * thread.
     */
    private static volatile DataInitializer sDataInitializer;

    /**
     * The builder is built before the check. A second `init`, or one that loses the race inside
     * the lock, falls through to the merge below, and its `Application` is discarded.
     */
    public static void init(@NonNull DataInitializer.Builder builder) {
        DataInitializer dataInitializer = builder.build();
        if (sDataInitializer == null) {
            synchronized (DataInitializer.class) {
                if (sDataInitializer == null) {
                    sDataInitializer = dataInitializer;
                    return;
                }
            }
        }
        // Merged entries replace existing ones with the same DAO class; an empty builder leaves
        // the registry unchanged.
        if (dataInitializer.dbInitMap.size() > 0) {
            sDataInitializer.add(dataInitializer.dbInitMap);
        }
    }

    private static DataInitializer get() {
        if (sDataInitializer == null) {
            synchronized (DataInitializer.class) {
                if (sDataInitializer == null) {
                    // Thrown when `init` has never been called.
                    throw new NullPointerException();
                }
            }
        }
        return sDataInitializer;
    }

    public static Context getContext() {
        return requireNonNull(get().application);
    }


    /**
     * Returns null when no `DbInit` is registered for `daoClz`.
     */
    @Nullable
    public static <T> DbInit<?, T> getDbInit(@NonNull Class<T> daoClz) {
        return get().getDbInitInternal(daoClz);
    }

    private DataInitializer(@NonNull Builder builder) {
        this.application = builder.application;
        this.dbInitMap = builder.dbInitMap;
    }

    /**
     * Synchronized together with `getDbInitInternal`, so a lookup never sees the map in the middle
     * of a merge.
     */
    private synchronized void add(@NonNull ArrayMap<Class<?>, DbInit<?, ?>> map) {
        for (int i = 0; i < map.size(); i++) {
            dbInitMap.put(map.keyAt(i), map.valueAt(i));
        }
    }

    private synchronized <T> DbInit<?, T> getDbInitInternal(@NonNull Class<T> key) {
        //noinspection unchecked
        return (DbInit<?, T>) dbInitMap.get(key);
    }

    public static class Builder {
        private final ArrayMap<Class<?>, DbInit<?, ?>> dbInitMap;
        private final Application application;

        public Builder(@NonNull Application application) {
            this.dbInitMap = new ArrayMap<>();
            this.application = application;
        }

        /**
         * 为 DAO 类注册对应的 DbInit
         *
         * @param daoClz DAO 类
         * @param <T>    DAO 类型
         * @return Builder
         */
        public <T> Builder addDbInit(@NonNull Class<T> daoClz, DbInit<?, T> dbInit) {
            // Registering the same DAO class twice keeps the last `DbInit`.
            dbInitMap.put(daoClz, dbInit);
            return this;
        }

        private DataInitializer build() {
            return new DataInitializer(this);
        }
    }
}
