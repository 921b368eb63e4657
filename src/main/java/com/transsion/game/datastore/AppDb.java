package com.transsion.game.datastore;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.dao.OrderCacheDao;
import com.transsion.game.datastore.dao.OrderDao;

/**
 * The SDK's Room database (schema version 4, see AppDb_Impl). Built once per process by get().
 */
public abstract class AppDb extends RoomDatabase {
    static final String NAME = "game_data.db";
    private static volatile AppDb sInstance;

    public abstract BaseConfigDao baseConfigDao();

    public abstract GameConfigDao gameConfigDao();

    public abstract OrderDao orderDao();

    public abstract OrderCacheDao orderCacheDao();

    /**
     * DataInitializer.init must have run; older database files are upgraded by DbUpgrade's
     * migrations.
     */
    public static AppDb get() {
        if (sInstance == null) {
            synchronized (AppDb.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(DataInitializer.getContext(), AppDb.class, NAME)
                            .addMigrations(new DbUpgrade.Migration_1_2(), new DbUpgrade.Migration_2_3(),
                                    new DbUpgrade.Migration_3_4())
                            .build();
                }
            }
        }
        return sInstance;
    }
}
