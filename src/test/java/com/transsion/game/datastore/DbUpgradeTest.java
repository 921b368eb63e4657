/*
 * Builds a database file by hand with the version-1 Order, BaseConfig and GameConfig tables and
 * one GameConfig row. AppDb must open it as version 4 with that row intact and the order cache
 * table usable. An observer added twice must be called once, and only for the step from 1 to 2.
 */
package com.transsion.game.datastore;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.transsion.game.datastore.table.GameConfigTable;
import com.transsion.game.datastore.table.OrderCacheTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTest {

    @Test
    public void versionOneFileOpensAsVersionFourAndObserversRunOnceForTheFirstStep() throws Exception {
        DataInitializer.init(new DataInitializer.Builder(RuntimeEnvironment.getApplication()));
        File file = RuntimeEnvironment.getApplication().getDatabasePath(AppDb.NAME);
        file.getParentFile().mkdirs();
        // The old file is written at AppDb's own path before AppDb.get() is first called, so AppDb
        // opens this file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `Order` (`id` TEXT NOT NULL, `encryptInfo` TEXT, `key` TEXT, `iv` TEXT, `retryCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `BaseConfig` (`configId` TEXT NOT NULL, `mcc` TEXT, `level` TEXT, `amount` TEXT, `mccMnc` TEXT, PRIMARY KEY(`configId`))");
        old.execSQL("CREATE TABLE `GameConfig` (`appKey` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT, `level` TEXT, PRIMARY KEY(`appKey`, `productId`))");
        old.execSQL("INSERT INTO `GameConfig` VALUES ('k', 'p', 'Old', '1')");
        // User version 1 is what marks the file as the old schema to migrate.
        old.setVersion(1);
        old.close();

        List<String> steps = new ArrayList<>();
        DbUpgrade.DbMigration observer = (start, end, db) -> steps.add(start + "->" + end);
        DbUpgrade.get().addObserver(observer);
        // The same observer is added twice; one recorded entry shows a duplicate does not run
        // twice.
        DbUpgrade.get().addObserver(observer);

        AppDbTest.io(() -> {
            GameConfigTable row = AppDb.get().gameConfigDao().getGameConfig("k", "p");
            assertEquals("Old", row.productName);
            // A successful insert into the order cache shows that table exists after the upgrade.
            AppDb.get().orderCacheDao().insertRecord(new OrderCacheTable("pay", "enc", "sp"));
            assertEquals(4, AppDb.get().getOpenHelper().getReadableDatabase().getVersion());
            return null;
        });
        // Only "1->2" is recorded, so the observer is not called for the 2->3 or 3->4 steps.
        assertEquals(List.of("1->2"), steps);
    }
}
