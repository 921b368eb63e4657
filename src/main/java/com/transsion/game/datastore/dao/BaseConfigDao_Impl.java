/*
 * Stores and reads BaseConfig rows through Room on the given RoomDatabase. An insert adapter
 * writes lists of BaseConfigTable entities, a reusable statement empties the table, and the
 * queries count rows or fetch one row by level and mcc. Each write runs in a transaction.
 * clearAndInsertWithoutNull wraps the inherited logic in an outer transaction, so writes made
 * inside it commit or roll back together.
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

import com.transsion.game.datastore.table.BaseConfigTable;

import java.util.Collections;
import java.util.List;

public final class BaseConfigDao_Impl extends BaseConfigDao {
  private final RoomDatabase __db;

  /**
   * Binds each entity to an INSERT OR REPLACE. A row that collides with an existing one on a
   * unique or primary key replaces it instead of failing.
   */
  private final EntityInsertionAdapter<BaseConfigTable> __insertionAdapterOfBaseConfigTable;

  /**
   * Shared compiled delete. Each acquire must be paired with a release so the statement can be
   * reused by later calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public BaseConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBaseConfigTable = new EntityInsertionAdapter<BaseConfigTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BaseConfig` (`configId`,`mcc`,`level`,`amount`,`mccMnc`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BaseConfigTable value) {
        // Placeholders are 1-based and follow the column order in the INSERT text. Reordering one
        // side without the other puts values in the wrong columns. A null field is stored as SQL
        // NULL.
        if (value.configId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.configId);
        }
        if (value.mcc == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mcc);
        }
        if (value.level == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.level);
        }
        if (value.amount == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.amount);
        }
        if (value.mccMnc == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mccMnc);
        }
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from baseconfig";
        return _query;
      }
    };
  }

  @Override
  public void insertBaseConfig(final List<BaseConfigTable> list) {
    // The whole list goes in one transaction, so a failure on any element leaves none of them
    // stored.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBaseConfigTable.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAndInsertWithoutNull(final List<BaseConfigTable> list) {
    // Writes made through this DAO inside the inherited method open nested transactions. Nothing
    // commits until this outer one is marked successful, so an exception midway also undoes the
    // earlier steps.
    __db.beginTransaction();
    try {
      super.clearAndInsertWithoutNull(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement is handed
    // back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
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
    // count(configId) skips rows whose configId is NULL. For example, three rows with one NULL id
    // count as 2.
    final String _sql = "select count(configId) from baseconfig";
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
  public BaseConfigTable getConfig(final String level, final String mcc) {
    // Only the first matching row is read. If several rows share level and mcc, SQLite decides
    // which comes first.
    final String _sql = "select * from baseconfig where level=? and mcc=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // A null argument binds SQL NULL, and level=NULL is never true. A null level or mcc therefore
    // finds no row and returns null.
    if (level == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, level);
    }
    if (mcc == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, mcc);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name rather than position. A column missing from the result throws
      // IllegalArgumentException.
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "mcc");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfMccMnc = CursorUtil.getColumnIndexOrThrow(_cursor, "mccMnc");
      final BaseConfigTable _result;
      if (_cursor.moveToFirst()) {
        final String _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        }
        // configId goes through the constructor; the other fields are assigned afterwards, with
        // NULL columns read as null.
        _result = new BaseConfigTable(_tmpConfigId);
        if (_cursor.isNull(_cursorIndexOfMcc)) {
          _result.mcc = null;
        } else {
          _result.mcc = _cursor.getString(_cursorIndexOfMcc);
        }
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _result.level = null;
        } else {
          _result.level = _cursor.getString(_cursorIndexOfLevel);
        }
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _result.amount = null;
        } else {
          _result.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        if (_cursor.isNull(_cursorIndexOfMccMnc)) {
          _result.mccMnc = null;
        } else {
          _result.mccMnc = _cursor.getString(_cursorIndexOfMccMnc);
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

  /**
   * Every column maps straight to a String, so no type converters are listed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
