/*
 * Implements GameConfigDao on a RoomDatabase for the GameConfig table, whose queries select rows
 * by appKey and productId. Inserts go through an INSERT OR REPLACE adapter, and clearTable deletes
 * one appKey's rows with a reused statement. Reads return either a single row for an appKey and
 * productId pair or all rows for one appKey. clearAndInsertWithoutNull runs the inherited
 * delete-then-insert inside one outer transaction, so the nested transactions of clearTable and
 * insertGameConfig commit together.
 */
package com.transsion.game.datastore.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.transsion.game.datastore.table.GameConfigTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GameConfigDao_Impl extends GameConfigDao {
  private final RoomDatabase __db;

  /**
   * Binds each GameConfigTable to an INSERT OR REPLACE. A row that clashes with an existing one on
   * a unique or primary key overwrites it instead of raising an error.
   */
  private final EntityInsertionAdapter<GameConfigTable> __insertionAdapterOfGameConfigTable;

  /**
   * Delete limited to one appKey. The shared statement is acquired and released around each
   * clearTable call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public GameConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGameConfigTable = new EntityInsertionAdapter<GameConfigTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `GameConfig` (`appKey`,`productId`,`cpProductId`,`productName`,`productDesc`,`onlineAmount`,`level`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GameConfigTable value) {
        // Bind indexes 1 to 7 must match the column list in the INSERT text: appKey, productId,
        // cpProductId, productName, productDesc, onlineAmount, level. Null fields become SQL NULL.
        if (value.appKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.appKey);
        }
        if (value.productId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.productId);
        }
        if (value.cpProductId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.cpProductId);
        }
        if (value.productName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.productName);
        }
        if (value.productDesc == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.productDesc);
        }
        if (value.onlineAmount == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.onlineAmount);
        }
        if (value.level == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.level);
        }
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from gameconfig where appKey = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertGameConfig(final List<GameConfigTable> list) {
    // One transaction covers the whole list, so if any row fails, none of the list is kept.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGameConfigTable.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAndInsertWithoutNull(final String appKey, final List<GameConfigTable> list) {
    // The inherited helper calls clearTable and then insertGameConfig, each opening a nested
    // transaction that joins this one. If the insert throws after the delete, the whole
    // transaction rolls back and the deleted rows come back. With a null or empty list this
    // commits with no changes.
    __db.beginTransaction();
    try {
      super.clearAndInsertWithoutNull(appKey, list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable(final String appKey) {
    __db.assertNotSuspendingTransaction();
    // Acquired before binding and returned in finally, so a failing delete still frees the shared
    // statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    int _argIndex = 1;
    // A null appKey binds SQL NULL, and appKey = NULL matches nothing, so the call deletes no
    // rows.
    if (appKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appKey);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public int count() {
    // count(*) counts every row across all appKeys, including rows with NULL columns.
    final String _sql = "select count(*) from gameconfig";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GameConfigTable getGameConfig(final String appKey, final String productId) {
    // Returns only the first row matching both keys, or null when none match. A null appKey or
    // productId never matches because the comparison is with SQL NULL.
    final String _sql = "select * from gameconfig where appKey=? and productId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (appKey == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, appKey);
    }
    if (productId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, productId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the read does not depend on column order. A missing column
      // throws IllegalArgumentException.
      final int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appKey");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfCpProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "cpProductId");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
      final int _cursorIndexOfProductDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "productDesc");
      final int _cursorIndexOfOnlineAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineAmount");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final GameConfigTable _result;
      if (_cursor.moveToFirst()) {
        final String _tmpAppKey;
        if (_cursor.isNull(_cursorIndexOfAppKey)) {
          _tmpAppKey = null;
        } else {
          _tmpAppKey = _cursor.getString(_cursorIndexOfAppKey);
        }
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        // appKey and productId are passed to the constructor; the remaining fields are filled in
        // afterwards from their columns.
        _result = new GameConfigTable(_tmpAppKey,_tmpProductId);
        if (_cursor.isNull(_cursorIndexOfCpProductId)) {
          _result.cpProductId = null;
        } else {
          _result.cpProductId = _cursor.getString(_cursorIndexOfCpProductId);
        }
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _result.productName = null;
        } else {
          _result.productName = _cursor.getString(_cursorIndexOfProductName);
        }
        if (_cursor.isNull(_cursorIndexOfProductDesc)) {
          _result.productDesc = null;
        } else {
          _result.productDesc = _cursor.getString(_cursorIndexOfProductDesc);
        }
        if (_cursor.isNull(_cursorIndexOfOnlineAmount)) {
          _result.onlineAmount = null;
        } else {
          _result.onlineAmount = _cursor.getString(_cursorIndexOfOnlineAmount);
        }
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _result.level = null;
        } else {
          _result.level = _cursor.getString(_cursorIndexOfLevel);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GameConfigTable> getGameConfig(final String appKey) {
    // Returns every row for the appKey. No match, or a null appKey, gives an empty list rather
    // than null.
    final String _sql = "select * from gameconfig where appKey=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (appKey == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, appKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appKey");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfCpProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "cpProductId");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
      final int _cursorIndexOfProductDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "productDesc");
      final int _cursorIndexOfOnlineAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineAmount");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      // The list is presized to the row count. moveToNext starts before the first row, so each row
      // is visited exactly once.
      final List<GameConfigTable> _result = new ArrayList<GameConfigTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GameConfigTable _item;
        final String _tmpAppKey;
        if (_cursor.isNull(_cursorIndexOfAppKey)) {
          _tmpAppKey = null;
        } else {
          _tmpAppKey = _cursor.getString(_cursorIndexOfAppKey);
        }
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        _item = new GameConfigTable(_tmpAppKey,_tmpProductId);
        if (_cursor.isNull(_cursorIndexOfCpProductId)) {
          _item.cpProductId = null;
        } else {
          _item.cpProductId = _cursor.getString(_cursorIndexOfCpProductId);
        }
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _item.productName = null;
        } else {
          _item.productName = _cursor.getString(_cursorIndexOfProductName);
        }
        if (_cursor.isNull(_cursorIndexOfProductDesc)) {
          _item.productDesc = null;
        } else {
          _item.productDesc = _cursor.getString(_cursorIndexOfProductDesc);
        }
        if (_cursor.isNull(_cursorIndexOfOnlineAmount)) {
          _item.onlineAmount = null;
        } else {
          _item.onlineAmount = _cursor.getString(_cursorIndexOfOnlineAmount);
        }
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _item.level = null;
        } else {
          _item.level = _cursor.getString(_cursorIndexOfLevel);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * All columns are plain strings, so no type converters are listed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
