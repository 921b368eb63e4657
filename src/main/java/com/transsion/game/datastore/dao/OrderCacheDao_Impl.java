/*
 * Implements OrderCacheDao on a RoomDatabase for the order_cache table, which holds encrypted pay
 * parameters, info and extra strings plus an sp_key per numeric id. insertRecord adds a row and
 * returns its id. That id is what update, updateEncryptedExtra and remove take to change one
 * column or delete the row, and getAll reads back every row. Each write runs in its own
 * transaction and returns either the new id or the number of rows it changed.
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

import com.transsion.game.datastore.table.OrderCacheTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OrderCacheDao_Impl implements OrderCacheDao {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR ABORT, so a constraint conflict throws and the record is not stored. Nothing is
   * replaced.
   */
  private final EntityInsertionAdapter<OrderCacheTable> __insertionAdapterOfOrderCacheTable;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEncryptedExtra;

  private final SharedSQLiteStatement __preparedStmtOfRemove;

  public OrderCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrderCacheTable = new EntityInsertionAdapter<OrderCacheTable>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, which lets SQLite assign the key for an
        // auto-assigning primary key. Any other id is inserted as given.
        return "INSERT OR ABORT INTO `order_cache` (`id`,`encrypted_pay_params`,`encrypted_info`,`encrypted_extra`,`sp_key`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderCacheTable value) {
        // The id is bound as a plain long, with no null check, and zero is handled by nullif in
        // the SQL.
        stmt.bindLong(1, value.id);
        if (value.encryptedPayParams == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.encryptedPayParams);
        }
        if (value.encryptedInfo == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.encryptedInfo);
        }
        if (value.encryptedExtra == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.encryptedExtra);
        }
        if (value.spKey == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.spKey);
        }
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update order_cache set encrypted_info=? where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateEncryptedExtra = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update order_cache set encrypted_extra=? where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from order_cache where id =?";
        return _query;
      }
    };
  }

  @Override
  public long insertRecord(final OrderCacheTable orderCacheTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row; callers use it to address this record in later
      // updates or removal.
      final long _result = __insertionAdapterOfOrderCacheTable.insertAndReturnId(orderCacheTable);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final long id, final String encryptedInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    // The new encryptedInfo fills placeholder 1 and the id fills placeholder 2, matching the order
    // in the UPDATE text.
    int _argIndex = 1;
    if (encryptedInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, encryptedInfo);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Number of rows changed: 1 when the id exists, 0 when it does not.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public int updateEncryptedExtra(final long id, final String encryptedExtra) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEncryptedExtra.acquire();
    int _argIndex = 1;
    // A null encryptedExtra sets the column to NULL rather than leaving it unchanged.
    if (encryptedExtra == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, encryptedExtra);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEncryptedExtra.release(_stmt);
    }
  }

  @Override
  public int remove(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemove.acquire();
    int _argIndex = 1;
    // Returns rows deleted. Removing the same id twice gives 1 and then 0.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemove.release(_stmt);
    }
  }

  @Override
  public List<OrderCacheTable> getAll() {
    final String _sql = "select * from order_cache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEncryptedPayParams = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_pay_params");
      final int _cursorIndexOfEncryptedInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_info");
      final int _cursorIndexOfEncryptedExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_extra");
      final int _cursorIndexOfSpKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sp_key");
      // An empty table yields an empty list, not null.
      final List<OrderCacheTable> _result = new ArrayList<OrderCacheTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OrderCacheTable _item;
        final String _tmpEncryptedPayParams;
        if (_cursor.isNull(_cursorIndexOfEncryptedPayParams)) {
          _tmpEncryptedPayParams = null;
        } else {
          _tmpEncryptedPayParams = _cursor.getString(_cursorIndexOfEncryptedPayParams);
        }
        final String _tmpEncryptedInfo;
        if (_cursor.isNull(_cursorIndexOfEncryptedInfo)) {
          _tmpEncryptedInfo = null;
        } else {
          _tmpEncryptedInfo = _cursor.getString(_cursorIndexOfEncryptedInfo);
        }
        final String _tmpSpKey;
        if (_cursor.isNull(_cursorIndexOfSpKey)) {
          _tmpSpKey = null;
        } else {
          _tmpSpKey = _cursor.getString(_cursorIndexOfSpKey);
        }
        // The constructor takes pay params, info and sp_key in that order; id and encryptedExtra
        // are assigned afterwards.
        _item = new OrderCacheTable(_tmpEncryptedPayParams,_tmpEncryptedInfo,_tmpSpKey);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfEncryptedExtra)) {
          _item.encryptedExtra = null;
        } else {
          _item.encryptedExtra = _cursor.getString(_cursorIndexOfEncryptedExtra);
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
   * Columns map directly to long and String, so no type converters are listed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
