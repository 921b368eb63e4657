/*
 * Provides the Room database for four tables, `Order`, `BaseConfig`, `GameConfig` and
 * `order_cache`, at schema version 4. `createOpenHelper` builds the SQLite open helper. Its
 * callback creates the tables on a fresh install and checks the live schema against the expected
 * columns after any upgrade. It also passes create, open and destructive-migration events on to
 * the registered callbacks. The invalidation tracker and `clearAllTables` work on the same four
 * table names, so adding or renaming a table means updating create, drop, validation, tracker and
 * clear together. Each DAO accessor builds its implementation once on first use and returns that
 * same instance afterwards.
 */
package com.transsion.game.datastore;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.dao.BaseConfigDao_Impl;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.dao.GameConfigDao_Impl;
import com.transsion.game.datastore.dao.OrderCacheDao;
import com.transsion.game.datastore.dao.OrderCacheDao_Impl;
import com.transsion.game.datastore.dao.OrderDao;
import com.transsion.game.datastore.dao.OrderDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDb_Impl extends AppDb {
  // Volatile so the unlocked null check in `baseConfigDao` sees a fully built instance once
  // another thread has published it; the other three DAO fields follow the same rule.
  private volatile BaseConfigDao _baseConfigDao;

  private volatile GameConfigDao _gameConfigDao;

  private volatile OrderDao _orderDao;

  private volatile OrderCacheDao _orderCacheDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 4 must equal the highest `endVersion` among the `DbUpgrade` migrations. The first
    // string passed after this delegate is the same value `createAllTables` stores in
    // `room_master_table`, and RoomOpenHelper compares the two when the database is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `id` is a text primary key, so a second insert with the same id collides with the first;
        // `retryCount` cannot be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Order` (`id` TEXT NOT NULL, `encryptInfo` TEXT, `key` TEXT, `iv` TEXT, `retryCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BaseConfig` (`configId` TEXT NOT NULL, `mcc` TEXT, `level` TEXT, `amount` TEXT, `mccMnc` TEXT, PRIMARY KEY(`configId`))");
        // The key is the pair (`appKey`, `productId`), so one `appKey` can hold many products, but
        // each product appears only once per `appKey`.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GameConfig` (`appKey` TEXT NOT NULL, `productId` TEXT NOT NULL, `cpProductId` TEXT, `productName` TEXT, `productDesc` TEXT, `onlineAmount` TEXT, `level` TEXT, PRIMARY KEY(`appKey`, `productId`))");
        // This statement must match the one in `DbUpgrade.Migration_3_4` character for character
        // in meaning, so that an upgraded database and a freshly created one pass the same
        // validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `order_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `encrypted_pay_params` TEXT NOT NULL, `encrypted_info` TEXT NOT NULL, `encrypted_extra` TEXT, `sp_key` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // `INSERT OR REPLACE` on a fixed id keeps exactly one row, and rerunning it overwrites
        // that row instead of adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60892c140423d15da701aef364829802')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when a destructive migration wipes the data; the registered callbacks are told only
        // after all four tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `Order`");
        _db.execSQL("DROP TABLE IF EXISTS `BaseConfig`");
        _db.execSQL("DROP TABLE IF EXISTS `GameConfig`");
        _db.execSQL("DROP TABLE IF EXISTS `order_cache`");
        // `mCallbacks` is null when no callback was registered, so every loop over it is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only for a database that did not exist before, after `createAllTables`.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker is set up before the user
        // callbacks run, so any query a callback makes already goes through a tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears FTS sync triggers before any migration SQL runs. None of the tables shown here is
        // FTS, so this has no tables to act on.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks the tables in the order `Order`, `BaseConfig`, `GameConfig`, `order_cache` and
      // stops at the first mismatch. The failure message shows the expected and the found table,
      // so the error names only the first table that is wrong.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsOrder = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are: name, SQL type, not-null flag, 1-based position in the primary key
        // (0 means not part of the key), and default value (none here).
        _columnsOrder.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("encryptInfo", new TableInfo.Column("encryptInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("iv", new TableInfo.Column("iv", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrder = new TableInfo("Order", _columnsOrder, _foreignKeysOrder, _indicesOrder);
        // Reads the schema the database actually has, and it is compared with `_infoOrder` by
        // `equals`, which covers columns, foreign keys and indices.
        final TableInfo _existingOrder = TableInfo.read(_db, "Order");
        if (! _infoOrder.equals(_existingOrder)) {
          return new RoomOpenHelper.ValidationResult(false, "Order(com.transsion.game.datastore.table.OrderTable).\n"
                  + " Expected:\n" + _infoOrder + "\n"
                  + " Found:\n" + _existingOrder);
        }
        final HashMap<String, TableInfo.Column> _columnsBaseConfig = new HashMap<String, TableInfo.Column>(5);
        _columnsBaseConfig.put("configId", new TableInfo.Column("configId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaseConfig.put("mcc", new TableInfo.Column("mcc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaseConfig.put("level", new TableInfo.Column("level", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaseConfig.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaseConfig.put("mccMnc", new TableInfo.Column("mccMnc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBaseConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBaseConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBaseConfig = new TableInfo("BaseConfig", _columnsBaseConfig, _foreignKeysBaseConfig, _indicesBaseConfig);
        final TableInfo _existingBaseConfig = TableInfo.read(_db, "BaseConfig");
        if (! _infoBaseConfig.equals(_existingBaseConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "BaseConfig(com.transsion.game.datastore.table.BaseConfigTable).\n"
                  + " Expected:\n" + _infoBaseConfig + "\n"
                  + " Found:\n" + _existingBaseConfig);
        }
        // Example: a version-1 database whose upgrade skipped `Migration_1_2` has no
        // `onlineAmount` column. Its found map then holds 6 columns against the expected 7, so
        // validation fails at this table.
        final HashMap<String, TableInfo.Column> _columnsGameConfig = new HashMap<String, TableInfo.Column>(7);
        _columnsGameConfig.put("appKey", new TableInfo.Column("appKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 makes `productId` the second column of the composite key declared in
        // `createAllTables`.
        _columnsGameConfig.put("productId", new TableInfo.Column("productId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameConfig.put("cpProductId", new TableInfo.Column("cpProductId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameConfig.put("productName", new TableInfo.Column("productName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameConfig.put("productDesc", new TableInfo.Column("productDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameConfig.put("onlineAmount", new TableInfo.Column("onlineAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameConfig.put("level", new TableInfo.Column("level", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGameConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGameConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGameConfig = new TableInfo("GameConfig", _columnsGameConfig, _foreignKeysGameConfig, _indicesGameConfig);
        final TableInfo _existingGameConfig = TableInfo.read(_db, "GameConfig");
        if (! _infoGameConfig.equals(_existingGameConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "GameConfig(com.transsion.game.datastore.table.GameConfigTable).\n"
                  + " Expected:\n" + _infoGameConfig + "\n"
                  + " Found:\n" + _existingGameConfig);
        }
        final HashMap<String, TableInfo.Column> _columnsOrderCache = new HashMap<String, TableInfo.Column>(5);
        // Marked not null with key position 1, matching `INTEGER PRIMARY KEY AUTOINCREMENT NOT
        // NULL`.
        _columnsOrderCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderCache.put("encrypted_pay_params", new TableInfo.Column("encrypted_pay_params", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderCache.put("encrypted_info", new TableInfo.Column("encrypted_info", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderCache.put("encrypted_extra", new TableInfo.Column("encrypted_extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderCache.put("sp_key", new TableInfo.Column("sp_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrderCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrderCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrderCache = new TableInfo("order_cache", _columnsOrderCache, _foreignKeysOrderCache, _indicesOrderCache);
        final TableInfo _existingOrderCache = TableInfo.read(_db, "order_cache");
        if (! _infoOrderCache.equals(_existingOrderCache)) {
          return new RoomOpenHelper.ValidationResult(false, "order_cache(com.transsion.game.datastore.table.OrderCacheTable).\n"
                  + " Expected:\n" + _infoOrderCache + "\n"
                  + " Found:\n" + _existingOrderCache);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "60892c140423d15da701aef364829802", "5d5571ee6c0f7162537ddc9827a7f717");
    // The helper gets the database name and the callback above; which SQLite helper class is used
    // comes from the factory in Room's configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to any of these four tables notify observers registered on the tracker.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Order","BaseConfig","GameConfig","order_cache");
  }

  @Override
  public void clearAllTables() {
    // The delete and the VACUUM below can take a long time, so calling this from the main thread
    // is rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes run in one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Order`");
      _db.execSQL("DELETE FROM `BaseConfig`");
      _db.execSQL("DELETE FROM `GameConfig`");
      _db.execSQL("DELETE FROM `order_cache`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete throws, so the transaction is always closed before the checkpoint
      // and VACUUM.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open after `endTransaction`.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converters its implementation says it needs.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BaseConfigDao.class, BaseConfigDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GameConfigDao.class, GameConfigDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OrderDao.class, OrderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OrderCacheDao.class, OrderCacheDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Double-checked locking: once the DAO exists, callers skip the lock. The lock is `this` and is
  // shared by all four accessors, so the first calls to different DAOs wait for each other.
  @Override
  public BaseConfigDao baseConfigDao() {
    if (_baseConfigDao != null) {
      return _baseConfigDao;
    } else {
      synchronized(this) {
        if(_baseConfigDao == null) {
          _baseConfigDao = new BaseConfigDao_Impl(this);
        }
        return _baseConfigDao;
      }
    }
  }

  @Override
  public GameConfigDao gameConfigDao() {
    // Same lazy, single-instance pattern as `baseConfigDao`.
    if (_gameConfigDao != null) {
      return _gameConfigDao;
    } else {
      synchronized(this) {
        if(_gameConfigDao == null) {
          _gameConfigDao = new GameConfigDao_Impl(this);
        }
        return _gameConfigDao;
      }
    }
  }

  @Override
  public OrderDao orderDao() {
    // Same lazy, single-instance pattern as `baseConfigDao`.
    if (_orderDao != null) {
      return _orderDao;
    } else {
      synchronized(this) {
        if(_orderDao == null) {
          _orderDao = new OrderDao_Impl(this);
        }
        return _orderDao;
      }
    }
  }

  @Override
  public OrderCacheDao orderCacheDao() {
    // Same lazy, single-instance pattern as `baseConfigDao`.
    if (_orderCacheDao != null) {
      return _orderCacheDao;
    } else {
      synchronized(this) {
        if(_orderCacheDao == null) {
          _orderCacheDao = new OrderCacheDao_Impl(this);
        }
        return _orderCacheDao;
      }
    }
  }
}
