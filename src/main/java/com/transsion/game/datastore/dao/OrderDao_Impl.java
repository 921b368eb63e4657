package com.transsion.game.datastore.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.transsion.game.datastore.table.OrderTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderDao_Impl implements OrderDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OrderTable> __insertionAdapterOfOrderTable;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRetryCount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public OrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrderTable = new EntityInsertionAdapter<OrderTable>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites an existing row with the same id as a whole, so retryCount
        // becomes whatever the new object carries.
        return "INSERT OR REPLACE INTO `Order` (`id`,`encryptInfo`,`key`,`iv`,`retryCount`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderTable value) {
        // Placeholders are 1-based and follow the column list order. A null field is bound as SQL
        // NULL so that every position is filled.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.encryptInfo == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.encryptInfo);
        }
        if (value.key == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.key);
        }
        if (value.iv == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.iv);
        }
        // retryCount is a primitive, so it is always bound and has no null branch.
        stmt.bindLong(5, value.retryCount);
      }
    };
    // Shared statements are compiled once and reused. Every acquire must be paired with a release,
    // which is why release sits in finally.
    this.__preparedStmtOfUpdateRetryCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update `order` set retryCount=? where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from `order` where id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrder(final OrderTable orderTable) {
    // This is a blocking call. Room rejects it when it is made from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOrderTable.insert(orderTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRetryCount(final String id, final int count) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRetryCount.acquire();
    int _argIndex = 1;
    // The bind order matches the SQL: the count goes to the first placeholder and the id to the
    // second.
    _stmt.bindLong(_argIndex, count);
    _argIndex = 2;
    // A null id binds NULL. Because `id=NULL` is never true in SQL, no row is updated. The same
    // holds for deleteById.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back to the pool after the transaction ends, even when the update
      // throws.
      __preparedStmtOfUpdateRetryCount.release(_stmt);
    }
  }

  @Override
  public void deleteById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<String> getOrderIds() {
    final String _sql = "select id from `order`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized to the row count. A NULL id is kept as a null entry rather than skipped.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OrderTable getOrderById(final String id) {
    final String _sql = "select * from `order` where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id matches no row, so the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name because the query uses `select *`. A missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEncryptInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptInfo");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
      final OrderTable _result;
      // Only the first matching row is read. An empty result returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result = new OrderTable(_tmpId);
        if (_cursor.isNull(_cursorIndexOfEncryptInfo)) {
          _result.encryptInfo = null;
        } else {
          _result.encryptInfo = _cursor.getString(_cursorIndexOfEncryptInfo);
        }
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _result.key = null;
        } else {
          _result.key = _cursor.getString(_cursorIndexOfKey);
        }
        if (_cursor.isNull(_cursorIndexOfIv)) {
          _result.iv = null;
        } else {
          _result.iv = _cursor.getString(_cursorIndexOfIv);
        }
        _result.retryCount = _cursor.getInt(_cursorIndexOfRetryCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because every column is a string or an int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
