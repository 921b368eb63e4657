/*
 * Robolectric tests of the Room database through its DAOs and proxies. Game configs are replaced
 * per app key and seeded once by a DbInit, and base configs are replaced as a whole and looked up
 * by level and MCC. Order rows and order-cache rows are updated, removed and read back. Each test
 * registers the seed through init() and runs its DAO work through io(), on a worker thread.
 * initRuns is static and counts every getData call.
 */
package com.transsion.game.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.transsion.game.datastore.cache.DbInit;
import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.dao.OrderCacheDao;
import com.transsion.game.datastore.dao.OrderDao;
import com.transsion.game.datastore.dao.proxy.BaseConfigDaoProxy;
import com.transsion.game.datastore.dao.proxy.GameConfigDaoProxy;
import com.transsion.game.datastore.table.BaseConfigTable;
import com.transsion.game.datastore.table.GameConfigTable;
import com.transsion.game.datastore.table.OrderCacheTable;
import com.transsion.game.datastore.table.OrderTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AppDbTest {
    private static int initRuns;

    /** Room refuses the main thread, as the SDK's callers do its work off it. */
    static <T> T io(Callable<T> work) throws Exception {
        // Each call makes a new single-thread executor and blocks on the future, so an assertion
        // failure inside the work reaches the test as an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static GameConfigTable game(String appKey, String productId, String name) {
        // Rows are keyed by app key and product id; the product name is set afterwards.
        GameConfigTable row = new GameConfigTable(appKey, productId);
        row.productName = name;
        return row;
    }

    private static void init() {
        DataInitializer.init(new DataInitializer.Builder(RuntimeEnvironment.getApplication())
                .addDbInit(GameConfigDao.class, new DbInit<List<GameConfigTable>, GameConfigDao>() {
                    @Override
                    protected List<GameConfigTable> getData() {
                        // Counts seed fetches; the first test expects one after two proxies are
                        // built.
                        initRuns++;
                        return Arrays.asList(game("seed", "p0", "Seed"));
                    }

                    @Override
                    protected void write(GameConfigDao dao, List<GameConfigTable> data) {
                        // The seed goes in through the same replace call the tests use, under app
                        // key "seed".
                        dao.clearAndInsertWithoutNull("seed", data);
                    }
                }));
    }

    @Test
    public void gameConfigsReplacePerAppKeyAndTheDbInitRunsOnce() throws Exception {
        init();
        io(() -> {
            GameConfigDao dao = new GameConfigDaoProxy(AppDb.get().gameConfigDao());
            // Building a second proxy must not run the seeding again.
            new GameConfigDaoProxy(AppDb.get().gameConfigDao());
            assertEquals(1, initRuns);
            assertEquals("Seed", dao.getGameConfig("seed", "p0").productName);

            // Trace: a holds p1 and p2, b holds p1, then a is replaced by p3 alone.
            dao.clearAndInsertWithoutNull("a", Arrays.asList(game("a", "p1", "One"), game("a", "p2", "Two")));
            dao.clearAndInsertWithoutNull("b", Arrays.asList(game("b", "p1", "Other")));
            dao.clearAndInsertWithoutNull("a", Arrays.asList(game("a", "p3", "Three")));
            // Neither an empty list nor null clears app key a, which keeps p3.
            dao.clearAndInsertWithoutNull("a", Collections.<GameConfigTable>emptyList());
            dao.clearAndInsertWithoutNull("a", null);

            assertEquals(1, dao.getGameConfig("a").size());
            assertEquals("Three", dao.getGameConfig("a", "p3").productName);
            assertNull(dao.getGameConfig("a", "p1"));
            assertEquals("Other", dao.getGameConfig("b", "p1").productName);
            // Three rows remain: seed/p0, a/p3 and b/p1.
            assertEquals(3, dao.count());
            return null;
        });
    }

    @Test
    public void baseConfigsAreReplacedWholeAndLookedUpByLevelAndMcc() throws Exception {
        init();
        io(() -> {
            BaseConfigDao dao = new BaseConfigDaoProxy(AppDb.get().baseConfigDao());
            BaseConfigTable first = new BaseConfigTable("c1");
            first.level = "1";
            first.mcc = "460";
            first.amount = "6";
            BaseConfigTable second = new BaseConfigTable("c2");
            second.level = "2";
            second.mcc = "460";
            // c1 and c2 go in; the empty list after them leaves the table unchanged, hence a count
            // of 2.
            dao.clearAndInsertWithoutNull(Arrays.asList(first, second));
            dao.clearAndInsertWithoutNull(new ArrayList<>());
            assertEquals(2, dao.count());
            assertEquals("6", dao.getConfig("1", "460").amount);
            // A null MCC does not match the row stored with MCC 460.
            assertNull(dao.getConfig("1", null));

            // A non-empty list replaces the whole table: c1 and c2 are gone and only c3 is
            // counted.
            dao.clearAndInsertWithoutNull(Arrays.asList(new BaseConfigTable("c3")));
            assertEquals(1, dao.count());
            assertNull(dao.getConfig("1", "460"));
            return null;
        });
    }

    @Test
    public void ordersAndOrderCache() throws Exception {
        init();
        io(() -> {
            OrderDao orders = AppDb.get().orderDao();
            OrderTable order = new OrderTable("o1");
            order.encryptInfo = "info";
            orders.insertOrder(order);
            orders.insertOrder(new OrderTable("o2"));
            // Only the retry count changes; the stored encryptInfo is kept, as the next assertions
            // check.
            orders.updateRetryCount("o1", 3);
            assertEquals(3, orders.getOrderById("o1").retryCount);
            assertEquals("info", orders.getOrderById("o1").encryptInfo);
            orders.deleteById("o2");
            assertEquals(Arrays.asList("o1"), orders.getOrderIds());
            assertNull(orders.getOrderById("o2"));

            OrderCacheDao cache = AppDb.get().orderCacheDao();
            // insertRecord returns the row id, and the next insert is expected to get the next id.
            long first = cache.insertRecord(new OrderCacheTable("pay", "enc", "sp"));
            long second = cache.insertRecord(new OrderCacheTable("pay2", "enc2", "sp2"));
            assertEquals(first + 1, second);
            // Each update returns the number of rows changed: 1 for a known id, 0 for the unknown
            // id 999.
            assertEquals(1, cache.update(first, "enc-new"));
            assertEquals(1, cache.updateEncryptedExtra(first, "extra"));
            assertEquals(0, cache.update(999, "none"));
            assertEquals(1, cache.remove(second));
            // After the second record is removed, the first remains with both updated fields.
            List<OrderCacheTable> all = cache.getAll();
            assertEquals(1, all.size());
            assertEquals(first, all.get(0).id);
            assertEquals("enc-new", all.get(0).encryptedInfo);
            assertEquals("extra", all.get(0).encryptedExtra);
            return null;
        });
    }
}
