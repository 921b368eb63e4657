package com.transsion.game.datastore.dao.proxy;

import com.transsion.game.datastore.DataInitializer;
import com.transsion.game.datastore.cache.DbInit;
import com.transsion.game.datastore.cache.DbInitRunnable;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.table.GameConfigTable;

import java.util.List;

/**
 * Exception-absorbing wrapper around the real DAO, with a one-time, process-wide setup on first
 * construction.
 */
public class GameConfigDaoProxy extends GameConfigDao {
    private final GameConfigDao realDao;

    /**
     * This is double-checked locking: the flag is read without the lock, then checked again inside
     * it. A DbInit task runs at most once per process.
     */
    private static volatile boolean sInitialized;
    private static void init(GameConfigDao dao){
        if(!sInitialized){
            synchronized (GameConfigDao.class){
                if(!sInitialized){
                    DbInit dbInit = DataInitializer.getDbInit(GameConfigDao.class);
                    if(dbInit!=null){
                        // Injects this proxy, so the init task's inserts and clears go through the
                        // same try/catch wrappers below.
                        dbInit.injectDao(dao);
                        new DbInitRunnable<>(dbInit).run();
                    }
                    sInitialized = true;
                }

            }
        }
    }


    public GameConfigDaoProxy(GameConfigDao realDao) {
        // Assigned first, because the init task may call methods that delegate to realDao.
        this.realDao = realDao;
        init(this);
    }

    @Override
    public void insertGameConfig(List<GameConfigTable> list) {
        try {
            realDao.insertGameConfig(list);
        } catch (Exception e) {
        }
    }

    @Override
    public void clearTable(String appKey) {
        try {
            realDao.clearTable(appKey);
        } catch (Exception e) {
        }
    }

    @Override
    public int count() {
        try {
            return realDao.count();
        } catch (Exception e) {
        }

        return 0;
    }

    @Override
    public GameConfigTable getGameConfig(String appKey, String productId) {
        try {
            return realDao.getGameConfig(appKey, productId);
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public List<GameConfigTable> getGameConfig(String appKey) {
        try {
            return realDao.getGameConfig(appKey);
        } catch (Exception e) {
        }

        // On failure this returns null, not an empty list, so callers must check for null.
        return null;
    }

    @Override
    public void clearAndInsertWithoutNull(String appKey, List<GameConfigTable> gameConfigs) {
        try {
            realDao.clearAndInsertWithoutNull(appKey, gameConfigs);
        } catch (Exception e) {
        }
    }
}
