/*
 * Implements GoalsForDayDao over Room for per-day goal records, each keyed by data key and day,
 * with a JSON rows column. Inserts use a reusable insert-or-replace adapter inside a transaction.
 * Purges bind a timestamp into one shared DELETE statement. findByKey wraps a pooled two-argument
 * query in LiveData that re-queries whenever goalsForDay is invalidated. Converters turns rows to
 * text on write and back to a JsonArray on read.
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
import com.zaldevik.android.model.GoalsForDay;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class GoalsForDayDao_Impl implements GoalsForDayDao {
  /**
   * Database handle shared by the adapter, the shared statement and the invalidation tracker.
   */
  private final RoomDatabase __db;

  /**
   * Holds the compiled upsert for GoalsForDay entities, created once per DAO instance.
   */
  private final EntityInsertionAdapter<GoalsForDay> __insertionAdapterOfGoalsForDay;

  /**
   * Reusable DELETE; acquire and release must pair on every call so the statement stays available.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  public GoalsForDayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGoalsForDay = new EntityInsertionAdapter<GoalsForDay>(__db) {
      @Override
      public String createQuery() {
        // A conflicting key replaces the old row, so repeated inserts for the same key and day
        // keep one current record.
        return "INSERT OR REPLACE INTO `GoalsForDay` (`updatedAt`,`day`,`dataKey`,`rows`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GoalsForDay value) {
        // Index 1 is updatedAt, then 2 is day, 3 is dataKey and 4 is rows, matching the VALUES
        // list.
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
        // rows is written as its JSON text form.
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
        // Inclusive cut-off: with ts = 500, a row with updatedAt = 500 is removed.
        final String _query = "DELETE FROM goalsForDay WHERE updatedAt <= ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(GoalsForDay data) {
    __db.assertNotSuspendingTransaction();
    // The write is committed only when setTransactionSuccessful runs. An exception skips it, so
    // endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGoalsForDay.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOlderThan(long ts) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction opens. It is released after endTransaction in
    // the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, ts);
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
  public LiveData<GoalsForDay> findByKey(String dataKey, String localDate) {
    final String _sql = "SELECT * FROM goalsForDay WHERE dataKey = ? AND day = ?";
    // Takes a pooled query object sized for two arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Passing null binds NULL, and an equality test against NULL matches nothing in SQL.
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
    // Room re-runs call() whenever goalsForDay is invalidated, and pushes each result to active
    // observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"goalsForDay"}, false, new Callable<GoalsForDay>() {
      @Override
      public GoalsForDay call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
          final int _cursorIndexOfDataKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dataKey");
          final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
          final GoalsForDay _result;
          // Only the first row is mapped. An empty result yields null.
          if (_cursor.moveToFirst()) {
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
            // The stored JSON text is parsed back into a JsonArray. A NULL column stays null.
            _tmpRows = Converters.fromString(_tmp);
            _result = new GoalsForDay(_tmpDataKey,_tmpDay,_tmpRows);
            // The constructor omits updatedAt, so it is copied from the cursor afterwards.
            _result.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query serves every re-run, so it is returned to the pool only when this
        // callable is collected.
        _statement.release();
      }
    });
  }
}
