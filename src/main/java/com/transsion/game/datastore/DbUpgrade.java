/*
 * Holds the schema migrations from version 1 to 4, plus a one-shot list of observers that hear
 * about migrations. Each migration extends `MigrationWrapper`, which runs its SQL and then hands
 * the pending observers to them and clears the list. Observers are shared through the single
 * `DbUpgrade` instance, and a write lock guards the list.
 */
package com.transsion.game.datastore;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DbUpgrade {
    private final ReentrantReadWriteLock lock;
    private final ReentrantReadWriteLock.WriteLock writeLock;
    /**
     * Null whenever nothing is pending; it is created on the first add and reset to null on each
     * pop.
     */
    private volatile List<DbMigration> observers;

    private DbUpgrade() {
        lock = new ReentrantReadWriteLock();
        writeLock = lock.writeLock();
    }

    public static DbUpgrade get() {
        return Singleton.INSTANCE;
    }

    /**
     * Returns false for a null observer, or one already in the list by `equals`; true only when it
     * was added.
     */
    public boolean addObserver(DbMigration observer) {
        if (observer == null) {
            return false;
        }
        boolean isAdd = false;
        //noinspection LockAcquiredButNotSafelyReleased
        writeLock.lock();
        if (observers == null) {
            observers = new ArrayList<>(1);
        }
        if (!observers.contains(observer)) {
            isAdd = observers.add(observer);
        }
        writeLock.unlock();
        return isAdd;
    }

    /**
     * Takes the list and clears it under the same lock, so each observer is delivered at most
     * once, even with concurrent adds.
     */
    private List<DbMigration> popObservers() {
        writeLock.lock();
        List<DbMigration> list = observers;
        observers = null;
        writeLock.unlock();
        return list;
    }

    /**
     * The holder class delays creating the instance until `get` is first called; class
     * initialization makes that creation happen once.
     */
    private static class Singleton {
        private static final DbUpgrade INSTANCE = new DbUpgrade();
    }

// *********************************** 迁移类 start ************************************@@

    static abstract class MigrationWrapper extends Migration {

        /**
         * Creates a new migration between {@code startVersion} and {@code endVersion}.
         *
         * @param startVersion The start version of the database.
         * @param endVersion   The end version of the database after this migration is applied.
         */
        public MigrationWrapper(int startVersion, int endVersion) {
            super(startVersion, endVersion);
        }

        /**
         * Final so every migration notifies observers after its own SQL. Example: upgrading 1 to 4
         * runs three steps, but observers registered beforehand are all popped by the 1-to-2 step.
         * They receive (1, 2), and the 2-to-3 and 3-to-4 steps find the list empty.
         */
        @Override
        public final void migrate(@NonNull SupportSQLiteDatabase database) {
            onMigrate(database);
            List<DbMigration> list = get().popObservers();
            int size = list == null ? 0 : list.size();
            if (size > 0) {
                for (DbMigration observer : list) {
                    observer.migrate(startVersion, endVersion, database);
                }
            }
        }

        public abstract void onMigrate(@NonNull SupportSQLiteDatabase database);
    }

    static class Migration_1_2 extends MigrationWrapper {

        /**
         * Creates a new migration between {@code startVersion} and {@code endVersion}.
         */
        public Migration_1_2() {
            super(1, 2);
        }

        @Override
        public void onMigrate(@NonNull SupportSQLiteDatabase database) {
            // Existing rows get null in the new column, which agrees with the nullable
            // `onlineAmount` the validator expects.
            database.execSQL("ALTER TABLE `GameConfig` ADD `onlineAmount` TEXT");
        }
    }

    static class Migration_2_3 extends MigrationWrapper {
        /**
         * Creates a new migration between {@code startVersion} and {@code endVersion}.
         */
        public Migration_2_3() {
            super(2, 3);
        }

        @Override
        public void onMigrate(@NonNull SupportSQLiteDatabase database) {
            // Both columns are added as nullable text, matching the expected `GameConfig` schema.
            database.execSQL("ALTER TABLE `GameConfig` ADD `cpProductId` TEXT");
            database.execSQL("ALTER TABLE `GameConfig` ADD `productDesc` TEXT");
        }
    }

    static class Migration_3_4 extends MigrationWrapper {
        /**
         * Creates a new migration between {@code startVersion} and {@code endVersion}.
         */
        public Migration_3_4() {
            super(3, 4);
        }

        @Override
        public void onMigrate(@NonNull SupportSQLiteDatabase database) {
            // Must stay equivalent to the `order_cache` statement in `AppDb_Impl.createAllTables`,
            // or upgraded databases fail schema validation.
            database.execSQL("CREATE TABLE IF NOT EXISTS `order_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `encrypted_pay_params` TEXT NOT NULL, `encrypted_info` TEXT NOT NULL, `encrypted_extra` TEXT, `sp_key` TEXT NOT NULL)");
        }
    }
// *********************************** 迁移类  end *************************************@@

    public static final boolean DEBUG = false;
    public static final String TAG = "DbUpgrade";

    /**
     * 迁移回调：{@link MigrationWrapper} 执行完迁移后，把已注册的观察者逐个回调出去（回调后清空）
     */
    public interface DbMigration {

        /**
         * The versions are those of the single migration step that fired the callback, not the
         * whole upgrade range.
         */
        void migrate(
                int startVersion,
                int endVersion,
                SupportSQLiteDatabase database
        );
    }
}
