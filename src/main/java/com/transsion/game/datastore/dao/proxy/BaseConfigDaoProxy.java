package com.transsion.game.datastore.dao.proxy;

import com.transsion.game.datastore.DataInitializer;
import com.transsion.game.datastore.cache.DbInit;
import com.transsion.game.datastore.cache.DbInitRunnable;
import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.table.BaseConfigTable;

import java.util.List;

/**
 * Wraps the real DAO. Every call catches any Exception and returns a neutral value instead:
 * nothing for writes, 0 for count, null for lookups.
 */
public class BaseConfigDaoProxy extends BaseConfigDao {
    private final BaseConfigDao realDao;

    /**
     * volatile makes a thread that sees true also see the finished initialization. Setup runs once
     * per process for all instances, even when no DbInit is registered.
     */
    private static volatile boolean sInitialized;
    private static void init(BaseConfigDao dao){
        if(!sInitialized){
            synchronized (BaseConfigDaoProxy.class){
                if(!sInitialized){
                    DbInit dbInit = DataInitializer.getDbInit(BaseConfigDao.class);
                    if(dbInit!=null){
                        // The proxy is injected rather than the real DAO, so writes made by the
                        // init task also get exception handling. The task runs synchronously on
                        // the constructing thread.
                        dbInit.injectDao(dao);
                        new DbInitRunnable<>(dbInit).run();
                    }
                    sInitialized = true;
                }
            }
        }
    }

    public BaseConfigDaoProxy(BaseConfigDao realDao) {
        this.realDao = realDao;
        // realDao must be assigned before this call, because init may call back into this proxy.
        init(this);
    }

    @Override
    public void insertBaseConfig(List<BaseConfigTable> configs) {
        try {
            realDao.insertBaseConfig(configs);
        } catch (Exception e) {
        }
    }

    @Override
    public void clearTable() {
        try {
            realDao.clearTable();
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
    public BaseConfigTable getConfig(String level, String mcc) {
        try {
            return realDao.getConfig(level, mcc);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void clearAndInsertWithoutNull(List<BaseConfigTable> configs) {
        try {
            realDao.clearAndInsertWithoutNull(configs);
        } catch (Exception e) {
        }
    }
}
