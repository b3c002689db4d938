package com.zaldevik.android.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zaldevik.android.model.ScanningPause;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data access for ScanningPause rows. A row with completed null is a pause still in
 * progress.
 */
final public class ScanningPauseDao_Impl implements ScanningPauseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ScanningPause> __insertionAdapterOfScanningPause;

  private final EntityDeletionOrUpdateAdapter<ScanningPause> __updateAdapterOfScanningPause;

  private final SharedSQLiteStatement __preparedStmtOfCleanup;

  private final CalendarConverters __calendarConverters = new CalendarConverters();

  public ScanningPauseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScanningPause = new EntityInsertionAdapter<ScanningPause>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ScanningPause` (`id`,`started`,`completed`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanningPause value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        final Long _tmp;
        _tmp = __calendarConverters.fromCalendar(value.started);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __calendarConverters.fromCalendar(value.completed);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
      }
    };
    this.__updateAdapterOfScanningPause = new EntityDeletionOrUpdateAdapter<ScanningPause>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ScanningPause` SET `id` = ?,`started` = ?,`completed` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanningPause value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        final Long _tmp;
        _tmp = __calendarConverters.fromCalendar(value.started);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __calendarConverters.fromCalendar(value.completed);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (value.id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.id);
        }
      }
    };
    this.__preparedStmtOfCleanup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Open pauses (completed NULL) never compare true and are kept.
        final String _query = "DELETE FROM scanningPause WHERE scanningPause.completed < ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Long insert(final ScanningPause pause) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfScanningPause.insertAndReturnId(pause);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ScanningPause pause) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfScanningPause.handle(pause);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Long pausesForTime(final Long startTime) {
    final String _sql = "SELECT * FROM scanningPause WHERE scanningPause.completed IS NULL OR scanningPause.completed > ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startTime);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The first column of the first matching row (its id), or null when none matches.
      final Long _result;
      if(_cursor.moveToFirst() && !_cursor.isNull(0)) {
        _result = _cursor.getLong(0);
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
  public List<ScanningPause> all() {
    final String _sql = "SELECT * FROM scanningPause";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "started");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      final List<ScanningPause> _result = new ArrayList<ScanningPause>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanningPause _item;
        _item = new ScanningPause();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfStarted)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfStarted);
        }
        _item.started = __calendarConverters.fromLong(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCompleted)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCompleted);
        }
        _item.completed = __calendarConverters.fromLong(_tmp_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ScanningPause get(final Long id) {
    final String _sql = "SELECT * FROM scanningPause WHERE scanningPause.id = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "started");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      final ScanningPause _result;
      if(_cursor.moveToFirst()) {
        _result = new ScanningPause();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfStarted)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfStarted);
        }
        _result.started = __calendarConverters.fromLong(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCompleted)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCompleted);
        }
        _result.completed = __calendarConverters.fromLong(_tmp_1);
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
  public void cleanup(final Long cutoffTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanup.acquire();
    if (cutoffTime == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, cutoffTime);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanup.release(_stmt);
    }
  }
}
