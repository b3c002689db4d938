/*
 * Stores and reads per-day bucketed activity records, each keyed by a data key and a day string,
 * in SQLite through Room. Writes go through a reusable insert-or-replace adapter, and each write
 * runs inside its own transaction. deleteOlderThan prunes rows by their updatedAt timestamp.
 * findByKey returns LiveData that re-runs its query whenever the bucketedActivitiesForDay table
 * changes. The JSON rows column is converted between text and a Gson JsonArray by Converters in
 * both directions.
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
import com.zaldevik.android.model.BucketedActivitiesForDay;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class BucketedActivitiesForDayDao_Impl implements BucketedActivitiesForDayDao {
  /**
   * Shared database handle used for transactions, statement compiling and change tracking by every
   * method below.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for each insert, so the INSERT statement is compiled
   * per use rather than per class.
   */
  private final EntityInsertionAdapter<BucketedActivitiesForDay> __insertionAdapterOfBucketedActivitiesForDay;

  /**
   * One compiled DELETE statement shared across calls; it is acquired and released around each
   * deleteOlderThan call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  public BucketedActivitiesForDayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBucketedActivitiesForDay = new EntityInsertionAdapter<BucketedActivitiesForDay>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a key conflict into an overwrite, so inserting an existing record acts
        // as an update.
        return "INSERT OR REPLACE INTO `BucketedActivitiesForDay` (`updatedAt`,`day`,`dataKey`,`rows`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BucketedActivitiesForDay value) {
        // Placeholders are bound in column-list order: updatedAt, day, dataKey, rows. updatedAt is
        // a primitive long, so it needs no null branch.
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
        // The JsonArray is serialized to JSON text, because the column stores a string.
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
        // The comparison is inclusive: with ts = 1000, rows stamped 1000 are deleted along with
        // older ones.
        final String _query = "DELETE FROM bucketedActivitiesForDay WHERE updatedAt <= ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(BucketedActivitiesForDay activities) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBucketedActivitiesForDay.insert(activities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOlderThan(long ts) {
    __db.assertNotSuspendingTransaction();
    // The shared statement must be released in the finally block after the transaction ends, or
    // later callers cannot reuse it.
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
  public LiveData<BucketedActivitiesForDay> findByKey(String dataKey, String localDate) {
    final String _sql = "SELECT * FROM bucketedActivitiesForDay WHERE dataKey = ? AND day = ?";
    // The 2 is the count of bind arguments; the pooled query object is sized for dataKey and day.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null key binds SQL NULL, and `dataKey = NULL` is never true, so the query then matches no
    // row.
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
    // Room re-runs call() on a background thread each time the listed table is invalidated. The
    // false flag means each run happens outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"bucketedActivitiesForDay"}, false, new Callable<BucketedActivitiesForDay>() {
      @Override
      public BucketedActivitiesForDay call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
          final int _cursorIndexOfDataKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dataKey");
          final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
          final BucketedActivitiesForDay _result;
          // Only the first matching row is read. When nothing matches, the LiveData emits null.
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
            // A NULL rows column gives null text, and Gson returns null for null input, so rows
            // stays null.
            _tmpRows = Converters.fromString(_tmp);
            _result = new BucketedActivitiesForDay(_tmpDataKey,_tmpDay,_tmpRows);
            // updatedAt is assigned after construction because the constructor takes only dataKey,
            // day and rows.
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
        // The same bound query is reused on every re-run, so it goes back to the pool only when
        // this callable is garbage collected.
        _statement.release();
      }
    });
  }
}
