/*
 * Implements the RankedDeviceTypesForDay queries against the database passed in: an insert that
 * replaces by (dataKey, day), a delete by age, and an observable lookup. The insertion adapter and
 * the delete statement are built once in the constructor and reused on every call. The rows field
 * is turned into text by Converters.fromJsonArray on write and back into a JsonArray by
 * Converters.fromString on read.
 */
package com.zaldevik.android.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.JsonArray;
import com.zaldevik.android.model.RankedDeviceTypesForDay;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RankedDeviceTypesForDayDao_Impl implements RankedDeviceTypesForDayDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RankedDeviceTypesForDay> __insertionAdapterOfRankedDeviceTypesForDay;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  public RankedDeviceTypesForDayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds fields in the order of the column list in createQuery: updatedAt 1, day 2, dataKey 3,
    // rows 4. A null day or dataKey binds SQL NULL, which the NOT NULL columns then reject.
    this.__insertionAdapterOfRankedDeviceTypesForDay = new EntityInsertionAdapter<RankedDeviceTypesForDay>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `RankedDeviceTypesForDay` (`updatedAt`,`day`,`dataKey`,`rows`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RankedDeviceTypesForDay value) {
        stmt.bindLong(1, value.updatedAt);
        if (value.day == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.day);
        }
        if (value.dataKey == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.dataKey);
        }
        final String _tmp;
        _tmp = Converters.fromJsonArray(value.rows);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RankedDeviceTypesForDay WHERE updatedAt <= ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(RankedDeviceTypesForDay deviceTypes) {
    // Refuses to run inside a suspending transaction, then wraps the single insert in its own
    // transaction. Because of OR REPLACE, a second insert for key k on the same day removes the
    // first row, leaving one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRankedDeviceTypesForDay.insert(deviceTypes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOlderThan(long timestamp) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired on each call and released in finally, even if the delete
    // throws, so later calls can reuse it. The bound timestamp is inclusive: with 1000, a row at
    // updatedAt 1000 is deleted and one at 1001 stays.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  @Override
  public LiveData<RankedDeviceTypesForDay> findByKey(String dataKey, String localDate) {
    final String _sql = "SELECT * FROM RankedDeviceTypesForDay WHERE dataKey = ? AND day = ?";
    // There are two bind slots, dataKey first and then day. A null argument binds SQL NULL, and
    // since = never matches NULL, the lookup then finds no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (dataKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dataKey);
    }
    _argIndex = 2;
    if (localDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localDate);
    }
    // The callable runs again each time the tracker reports a change to RankedDeviceTypesForDay,
    // so observers receive fresh results. The false flag means the query is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"RankedDeviceTypesForDay"}, false, new Callable<RankedDeviceTypesForDay>() {
      @Override
      public RankedDeviceTypesForDay call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
          final int _cursorIndexOfDataKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dataKey");
          final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
          final RankedDeviceTypesForDay _result;
          // Only the first row is read, and the primary key allows at most one. With no row, the
          // emitted value is null.
          if(_cursor.moveToFirst()) {
            final String _tmpDay;
            if (_cursor.isNull(_cursorIndexOfDay)) {
              _tmpDay = null;
            } else {
              _tmpDay = _cursor.getString(_cursorIndexOfDay);
            }
            final String _tmpDataKey;
            if (_cursor.isNull(_cursorIndexOfDataKey)) {
              _tmpDataKey = null;
            } else {
              _tmpDataKey = _cursor.getString(_cursorIndexOfDataKey);
            }
            final JsonArray _tmpRows;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfRows)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfRows);
            }
            _tmpRows = Converters.fromString(_tmp);
            // The constructor takes key, day and rows only, so updatedAt is assigned to the built
            // object afterwards.
            _result = new RankedDeviceTypesForDay(_tmpDataKey,_tmpDay,_tmpRows);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result.updatedAt = _tmpUpdatedAt;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The pooled query is reused by every re-run of call, so it is released only when this
        // callable is finalized.
        _statement.release();
      }
    });
  }

  // Empty list, so RailsDb_Impl registers no converter classes for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
