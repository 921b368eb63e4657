/*
 * Registers the platform's security providers, initialises the data store with first-use
 * game-config rows, then exercises every DAO on a worker thread and prints what comes back, and
 * ends by writing and reading encrypted shared preferences. DataInitializer.init has to run before
 * the first AppDb.get(), because get() builds the database from DataInitializer's context. The
 * worker block is submitted to a single-thread executor and joined with get(), so the preferences
 * part only starts after the database part has finished.
 */
package com.velsavex.example;

import android.app.Application;

import com.transsion.game.datastore.AppDb;
import com.transsion.game.datastore.DataInitializer;
import com.transsion.game.datastore.cache.DbInit;
import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.dao.proxy.BaseConfigDaoProxy;
import com.transsion.game.datastore.dao.proxy.GameConfigDaoProxy;
import com.transsion.game.datastore.sp.EncryptedSP;
import com.transsion.game.datastore.table.BaseConfigTable;
import com.transsion.game.datastore.table.GameConfigTable;
import com.transsion.game.datastore.table.OrderCacheTable;
import com.transsion.game.datastore.table.OrderTable;

import device.AndroidKeyStoreProvider;

import org.conscrypt.Conscrypt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Example of the data store: mvn -Pexample test -Dexample=DataStoreExample
 */
@RunWith(RobolectricTestRunner.class)
public class DataStoreExample {

    @Test
    public void run() throws Exception {
        // The platform's providers: the device key store (stand-in) and Conscrypt as "AndroidOpenSSL".
        Security.addProvider(new AndroidKeyStoreProvider());
        // Conscrypt is registered under the provider name AndroidOpenSSL, so any lookup that asks
        // for that provider by name resolves to it.
        Security.addProvider(Conscrypt.newProviderBuilder().setName("AndroidOpenSSL").build());
        Application app = RuntimeEnvironment.getApplication();

        // The DbInit is registered against GameConfigDao, so its rows are written through that
        // DAO's proxy when the proxy is first used, not during init itself.
        DataInitializer.init(new DataInitializer.Builder(app)
                .addDbInit(GameConfigDao.class, new DbInit<List<GameConfigTable>, GameConfigDao>() {
                    @Override
                    protected List<GameConfigTable> getData() {
                        // Each row is keyed by the pair (app key, product id); both rows share the
                        // app key demo-app that the later read asks for.
                        GameConfigTable coins = new GameConfigTable("demo-app", "coins_100");
                        coins.productName = "100 coins";
                        coins.onlineAmount = "0.99";
                        GameConfigTable gems = new GameConfigTable("demo-app", "gems_10");
                        gems.productName = "10 gems";
                        gems.onlineAmount = "1.99";
                        return Arrays.asList(coins, gems);
                    }

                    @Override
                    protected void write(GameConfigDao dao, List<GameConfigTable> data) {
                        dao.clearAndInsertWithoutNull("demo-app", data);
                    }
                }));

        // Room works off the main thread.
        Executors.newSingleThreadExecutor().submit(() -> {
            // Reading through the proxy rather than the raw Room DAO is what triggers the
            // registered first-use data, so this loop prints the coins and gems rows.
            GameConfigDao games = new GameConfigDaoProxy(AppDb.get().gameConfigDao());
            for (GameConfigTable row : games.getGameConfig("demo-app")) {
                System.out.println("game config: " + row.productId + " " + row.productName + " " + row.onlineAmount);
            }

            BaseConfigDao base = new BaseConfigDaoProxy(AppDb.get().baseConfigDao());
            BaseConfigTable config = new BaseConfigTable("cfg-1");
            config.level = "1";
            config.mcc = "460";
            config.amount = "6";
            // The list is non-empty, so the BaseConfig table is cleared and left holding only this
            // row; getConfig then finds it by level 1 and mcc 460 and prints amount 6.
            base.clearAndInsertWithoutNull(Arrays.asList(config));
            System.out.println("base config for level 1, mcc 460: amount " + base.getConfig("1", "460").amount);

            OrderTable order = new OrderTable("order-1");
            order.encryptInfo = "encrypted";
            AppDb.get().orderDao().insertOrder(order);
            // Sets the retry count of order-1 to 2, so the read below prints 2 rather than the
            // constructor's default of 0.
            AppDb.get().orderDao().updateRetryCount("order-1", 2);
            System.out.println("orders: " + AppDb.get().orderDao().getOrderIds()
                    + ", retries of order-1: " + AppDb.get().orderDao().getOrderById("order-1").retryCount);

            // The row's id is 0, so the database assigns one; the returned id is the key that
            // updateEncryptedExtra needs.
            long id = AppDb.get().orderCacheDao().insertRecord(new OrderCacheTable("pay-params", "info", "sp-key"));
            AppDb.get().orderCacheDao().updateEncryptedExtra(id, "extra");
            // When the table held nothing before, the first row is the one just inserted, with
            // info and extra.
            OrderCacheTable cached = AppDb.get().orderCacheDao().getAll().get(0);
            System.out.println("order cache " + cached.id + ": " + cached.encryptedInfo + ", " + cached.encryptedExtra);
            // Returning a value makes the lambda a Callable, so get() blocks until it ends and
            // rethrows any failure from the worker, wrapped.
            return null;
        }).get();

        // The preferences file demo_secure is written through EncryptedSP; commit writes
        // synchronously before the reads below.
        EncryptedSP sp = new EncryptedSP(app, "demo_secure");
        sp.edit().putString("token", "t-123").putInt("level", 7).commit();
        // The decoded values print as t-123 and 7, while reading the same file directly under the
        // key token shows the form EncryptedSP stored.
        System.out.println("encrypted prefs: token " + sp.getString("token", null) + ", level " + sp.getInt("level", 0)
                + " (stored as " + app.getSharedPreferences("demo_secure", 0).getString("token", null).trim() + ")");
    }
}
