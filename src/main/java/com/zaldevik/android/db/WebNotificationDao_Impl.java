/*
 * Implements WebNotificationDao on a Room database. An insert-or-replace adapter writes
 * WebNotification rows, two reusable delete statements clear expired rows or every row, and
 * findByKey returns a LiveData query. Every write first checks that it is not inside a suspending
 * transaction, runs in its own transaction, and commits only after the statement succeeds. The
 * read side runs its SELECT again whenever the invalidation tracker reports a change to the
 * WebNotification table, so writes made through this class reach observers of findByKey.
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

import com.zaldevik.android.model.WebNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WebNotificationDao_Impl implements WebNotificationDao {
  // The one database shared by the adapter, both delete statements and the LiveData query; every
  // transaction here is begun and ended on it.
  private final RoomDatabase __db;

  // Builds the twelve-column insert from a WebNotification; insert calls it inside the transaction
  // that insert opens.
  private final EntityInsertionAdapter<WebNotification> __insertionAdapterOfWebNotification;

  // Holds one compiled delete statement that is acquired before each call and released afterwards,
  // so repeated calls reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteExpiredBefore;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WebNotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWebNotification = new EntityInsertionAdapter<WebNotification>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 12 used in bind. OR REPLACE makes a
        // row that clashes on a unique or primary key overwrite the stored row instead of failing.
        return "INSERT OR REPLACE INTO `WebNotification` (`id`,`dataKey`,`readAt`,`dismissedAt`,`expiresAt`,`createdAt`,`updatedAt`,`subject`,`body`,`icon`,`ctaURL`,`ctaText`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WebNotification value) {
        // Each nullable field is bound as SQL NULL when absent, because unboxing a null Long for
        // bindLong would throw. A null id is stored as NULL, not skipped.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.dataKey == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.dataKey);
        }
        if (value.readAt == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.readAt);
        }
        if (value.dismissedAt == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.dismissedAt);
        }
        if (value.expiresAt == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.expiresAt);
        }
        if (value.createdAt == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.createdAt);
        }
        if (value.updatedAt == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.updatedAt);
        }
        if (value.subject == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.subject);
        }
        if (value.body == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.body);
        }
        if (value.icon == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.icon);
        }
        if (value.ctaURL == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.ctaURL);
        }
        if (value.ctaText == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.ctaText);
        }
      }
    };
    this.__preparedStmtOfDeleteExpiredBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row whose expiresAt is NULL never matches, because a comparison with NULL is never
        // true. With timestamp 1000, rows expiring at 999 and 1000 are removed and a row expiring
        // at 1001 stays.
        final String _query = "DELETE FROM WebNotification WHERE expiresAt <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM WebNotification";
        return _query;
      }
    };
  }

  // Reports that this DAO needs no type converters, since every column maps straight to a Long or
  // String field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final WebNotification notification) {
    // Room rejects this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
      // back.
      __insertionAdapterOfWebNotification.insert(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteExpiredBefore(final long timestamp) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken out before binding. The release in the finally block returns
    // it even when the delete throws, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpiredBefore.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded; zero matching rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExpiredBefore.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row without a WHERE clause. Observers of findByKey are then given an empty
      // list.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<WebNotification>> findByKey(final String key) {
    // Newest createdAt comes first. SQLite sorts NULL lowest, so rows with no createdAt come last.
    final String _sql = "SELECT * FROM WebNotification WHERE dataKey = ? ORDER BY createdAt DESC ";
    // The pooled query object is held for the lifetime of the LiveData and released in finalize
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and dataKey = NULL is never true in SQL, so a null key gives an empty
    // list, not the rows that have no dataKey.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // The false flag marks the query as not needing a transaction. The Callable runs again each
    // time the WebNotification table is invalidated, and each run builds a fresh list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"WebNotification"}, false, new Callable<List<WebNotification>>() {
      @Override
      public List<WebNotification> call() throws Exception {
        // Opens a new cursor on each run. Closing it in finally keeps it from leaking when mapping
        // a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, so the column order of SELECT *
          // does not matter. A missing column throws instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDataKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dataKey");
          final int _cursorIndexOfReadAt = CursorUtil.getColumnIndexOrThrow(_cursor, "readAt");
          final int _cursorIndexOfDismissedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "dismissedAt");
          final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAt");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfCtaURL = CursorUtil.getColumnIndexOrThrow(_cursor, "ctaURL");
          final int _cursorIndexOfCtaText = CursorUtil.getColumnIndexOrThrow(_cursor, "ctaText");
          // Sized to the row count. No matching rows gives an empty list, never null.
          final List<WebNotification> _result = new ArrayList<WebNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WebNotification _item;
            _item = new WebNotification();
            // Each column is checked with isNull first, because getLong or getString on a NULL
            // column would not give the null that the field needs.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getLong(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfDataKey)) {
              _item.dataKey = null;
            } else {
              _item.dataKey = _cursor.getString(_cursorIndexOfDataKey);
            }
            if (_cursor.isNull(_cursorIndexOfReadAt)) {
              _item.readAt = null;
            } else {
              _item.readAt = _cursor.getLong(_cursorIndexOfReadAt);
            }
            if (_cursor.isNull(_cursorIndexOfDismissedAt)) {
              _item.dismissedAt = null;
            } else {
              _item.dismissedAt = _cursor.getLong(_cursorIndexOfDismissedAt);
            }
            if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
              _item.expiresAt = null;
            } else {
              _item.expiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
            }
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _item.createdAt = null;
            } else {
              _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _item.updatedAt = null;
            } else {
              _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _item.subject = null;
            } else {
              _item.subject = _cursor.getString(_cursorIndexOfSubject);
            }
            if (_cursor.isNull(_cursorIndexOfBody)) {
              _item.body = null;
            } else {
              _item.body = _cursor.getString(_cursorIndexOfBody);
            }
            if (_cursor.isNull(_cursorIndexOfIcon)) {
              _item.icon = null;
            } else {
              _item.icon = _cursor.getString(_cursorIndexOfIcon);
            }
            if (_cursor.isNull(_cursorIndexOfCtaURL)) {
              _item.ctaURL = null;
            } else {
              _item.ctaURL = _cursor.getString(_cursorIndexOfCtaURL);
            }
            if (_cursor.isNull(_cursorIndexOfCtaText)) {
              _item.ctaText = null;
            } else {
              _item.ctaText = _cursor.getString(_cursorIndexOfCtaText);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the pooled query object when the Callable is finalized.
        _statement.release();
      }
    });
  }
}
