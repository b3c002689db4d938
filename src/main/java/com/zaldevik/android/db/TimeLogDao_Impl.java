/*
 * Stores and reads TimeLog rows in SQLite through Room. Writes go through adapters built once in
 * the constructor; they bind seven columns in a fixed order, and the three Calendar fields become
 * Long values through the shared CalendarConverters instance. Reads map each cursor row back field
 * by field, using the same converter in the other direction. Queries sort rows by state:
 * unprocessed rows have neither inFlight nor shipped set, and pending rows have inFlight set but
 * shipped still null. Insert, update and cleanup run inside a transaction; reads do not, and each
 * one closes its cursor and releases its statement in a finally block.
 */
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

import com.zaldevik.android.model.TimeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final public class TimeLogDao_Impl implements TimeLogDao {
  /**
   * Every query and write runs against this database, and insert, update and cleanup open and
   * close their transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * With INSERT OR ABORT, a row that breaks a constraint, such as an id already in use, makes the
   * statement throw rather than replace the existing row.
   */
  private final EntityInsertionAdapter<TimeLog> __insertionAdapterOfTimeLog;

  /**
   * Used only for updates; the statement matches rows by id, so a TimeLog whose id is absent from
   * the table changes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<TimeLog> __updateAdapterOfTimeLog;

  /**
   * One compiled DELETE statement shared by all cleanup calls; each call must acquire it and
   * release it again so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfCleanup;

  /**
   * A single converter instance serves both directions: fromCalendar when binding and fromLong
   * when reading.
   */
  private final CalendarConverters __calendarConverters = new CalendarConverters();

  public TimeLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTimeLog = new EntityInsertionAdapter<TimeLog>(__db) {
      @Override
      public String createQuery() {
        // The column order here must match the bind indexes 1 to 7 below, because a value bound at
        // the wrong index lands in the wrong column.
        return "INSERT OR ABORT INTO `TimeLog` (`id`,`opened`,`inFlight`,`shipped`,`digest`,`rawLines`,`gzipBytes`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimeLog value) {
        // Each nullable field is checked before binding, because unboxing a null Long or passing a
        // null String would throw instead of storing SQL NULL.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        final Long _tmp;
        // The Calendar is stored as whatever Long fromCalendar returns; a null result binds NULL,
        // so the column holds NULL for that field.
        _tmp = __calendarConverters.fromCalendar(value.opened);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __calendarConverters.fromCalendar(value.inFlight);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = __calendarConverters.fromCalendar(value.shipped);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.digest == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.digest);
        }
        if (value.rawLines == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.rawLines);
        }
        if (value.gzipBytes == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.gzipBytes);
        }
      }
    };
    this.__updateAdapterOfTimeLog = new EntityDeletionOrUpdateAdapter<TimeLog>(__db) {
      @Override
      public String createQuery() {
        // There are eight placeholders: the first seven are the new values and the eighth is the
        // id in the WHERE clause.
        return "UPDATE OR ABORT `TimeLog` SET `id` = ?,`opened` = ?,`inFlight` = ?,`shipped` = ?,`digest` = ?,`rawLines` = ?,`gzipBytes` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimeLog value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        final Long _tmp;
        _tmp = __calendarConverters.fromCalendar(value.opened);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __calendarConverters.fromCalendar(value.inFlight);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = __calendarConverters.fromCalendar(value.shipped);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.digest == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.digest);
        }
        if (value.rawLines == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.rawLines);
        }
        if (value.gzipBytes == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.gzipBytes);
        }
        // The same id is bound again for the WHERE clause, so the row keeps its id and is
        // overwritten in place; a null id gives "id = NULL", which matches no row.
        if (value.id == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.id);
        }
      }
    };
    this.__preparedStmtOfCleanup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes by comparing the stored opened value, the Long from fromCalendar, with the bound
        // cutoff, so the cutoff must use that same unit; rows whose opened is NULL never match.
        final String _query = "DELETE FROM TimeLog WHERE opened < ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because this class creates its own CalendarConverters when its field is
   * declared, so nothing has to supply one from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<TimeLog> all() {
    // Returns the newest rows by id first, capped at 100; with 250 rows stored, ids 250 down to
    // 151 come back.
    final String _sql = "SELECT * FROM TimeLog ORDER BY id DESC LIMIT 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws if the caller is inside a suspending transaction, where a blocking query on this
    // thread could deadlock.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by name before the loop, so the order of columns in
      // SELECT * does not matter; a missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "opened");
      final int _cursorIndexOfInFlight = CursorUtil.getColumnIndexOrThrow(_cursor, "inFlight");
      final int _cursorIndexOfShipped = CursorUtil.getColumnIndexOrThrow(_cursor, "shipped");
      final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
      final int _cursorIndexOfRawLines = CursorUtil.getColumnIndexOrThrow(_cursor, "rawLines");
      final int _cursorIndexOfGzipBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "gzipBytes");
      // The list is sized up front to the cursor's row count, so it does not grow while rows are
      // added.
      final List<TimeLog> _result = new ArrayList<TimeLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TimeLog _item;
        _item = new TimeLog();
        // NULL has to be checked before getLong, because getLong has no way to return null and
        // would turn a missing id into a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfOpened)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfOpened);
        }
        // A NULL opened column reaches fromLong as null, and that converter decides what Calendar,
        // if any, the field gets.
        _item.opened = __calendarConverters.fromLong(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfInFlight)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfInFlight);
        }
        _item.inFlight = __calendarConverters.fromLong(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfShipped)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfShipped);
        }
        _item.shipped = __calendarConverters.fromLong(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfDigest)) {
          _item.digest = null;
        } else {
          _item.digest = _cursor.getString(_cursorIndexOfDigest);
        }
        if (_cursor.isNull(_cursorIndexOfRawLines)) {
          _item.rawLines = null;
        } else {
          _item.rawLines = _cursor.getLong(_cursorIndexOfRawLines);
        }
        if (_cursor.isNull(_cursorIndexOfGzipBytes)) {
          _item.gzipBytes = null;
        } else {
          _item.gzipBytes = _cursor.getLong(_cursorIndexOfGzipBytes);
        }
        _result.add(_item);
      }
      // An empty table gives an empty list, never null.
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even when row mapping throws, so
      // neither leaks.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void cleanup(final Long when) {
    __db.assertNotSuspendingTransaction();
    // Gets the shared compiled statement; it is released only after the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanup.acquire();
    // A null cutoff binds NULL, and "opened < NULL" is never true, so that call deletes nothing.
    if (when == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, when);
    }
    // The delete runs in a transaction: if executeUpdateDelete throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing the statement in the finally block returns it for reuse even after a failed
      // delete.
      __preparedStmtOfCleanup.release(_stmt);
    }
  }

  @Override
  public TimeLog get(final Long logId) {
    final String _sql = "SELECT * FROM TimeLog WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Only one placeholder exists; a null logId binds NULL, which matches no row, so the method
    // returns null.
    int _argIndex = 1;
    if (logId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, logId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "opened");
      final int _cursorIndexOfInFlight = CursorUtil.getColumnIndexOrThrow(_cursor, "inFlight");
      final int _cursorIndexOfShipped = CursorUtil.getColumnIndexOrThrow(_cursor, "shipped");
      final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
      final int _cursorIndexOfRawLines = CursorUtil.getColumnIndexOrThrow(_cursor, "rawLines");
      final int _cursorIndexOfGzipBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "gzipBytes");
      final TimeLog _result;
      // Only the first row is read, since id selects at most one row here; an empty cursor gives
      // null rather than an empty TimeLog.
      if(_cursor.moveToFirst()) {
        _result = new TimeLog();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfOpened)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfOpened);
        }
        _result.opened = __calendarConverters.fromLong(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfInFlight)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfInFlight);
        }
        _result.inFlight = __calendarConverters.fromLong(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfShipped)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfShipped);
        }
        _result.shipped = __calendarConverters.fromLong(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfDigest)) {
          _result.digest = null;
        } else {
          _result.digest = _cursor.getString(_cursorIndexOfDigest);
        }
        if (_cursor.isNull(_cursorIndexOfRawLines)) {
          _result.rawLines = null;
        } else {
          _result.rawLines = _cursor.getLong(_cursorIndexOfRawLines);
        }
        if (_cursor.isNull(_cursorIndexOfGzipBytes)) {
          _result.gzipBytes = null;
        } else {
          _result.gzipBytes = _cursor.getLong(_cursorIndexOfGzipBytes);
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
  public Long insert(final TimeLog t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite gave the new row, boxed into a Long. If the ABORT conflict rule
      // throws, the transaction is never marked successful and nothing is stored.
      long _result = __insertionAdapterOfTimeLog.insertAndReturnId(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TimeLog> pending() {
    // Pending rows have been marked in flight, with inFlight set, but have not been shipped; rows
    // with both set are excluded.
    final String _sql = "SELECT * FROM TimeLog WHERE shipped IS NULL AND inFlight IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "opened");
      final int _cursorIndexOfInFlight = CursorUtil.getColumnIndexOrThrow(_cursor, "inFlight");
      final int _cursorIndexOfShipped = CursorUtil.getColumnIndexOrThrow(_cursor, "shipped");
      final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
      final int _cursorIndexOfRawLines = CursorUtil.getColumnIndexOrThrow(_cursor, "rawLines");
      final int _cursorIndexOfGzipBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "gzipBytes");
      final List<TimeLog> _result = new ArrayList<TimeLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TimeLog _item;
        _item = new TimeLog();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfOpened)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfOpened);
        }
        _item.opened = __calendarConverters.fromLong(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfInFlight)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfInFlight);
        }
        _item.inFlight = __calendarConverters.fromLong(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfShipped)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfShipped);
        }
        _item.shipped = __calendarConverters.fromLong(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfDigest)) {
          _item.digest = null;
        } else {
          _item.digest = _cursor.getString(_cursorIndexOfDigest);
        }
        if (_cursor.isNull(_cursorIndexOfRawLines)) {
          _item.rawLines = null;
        } else {
          _item.rawLines = _cursor.getLong(_cursorIndexOfRawLines);
        }
        if (_cursor.isNull(_cursorIndexOfGzipBytes)) {
          _item.gzipBytes = null;
        } else {
          _item.gzipBytes = _cursor.getLong(_cursorIndexOfGzipBytes);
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
  public Long pendingCount() {
    // COUNT(*) always yields one row holding a number, 0 when nothing matches, so the null
    // branches below only run if the cursor is unexpectedly empty.
    final String _sql = "SELECT COUNT(*) FROM TimeLog WHERE shipped IS NULL AND inFlight IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        // The count sits in column 0 because the query selects exactly one value.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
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
  public List<TimeLog> recent() {
    // The same query as all() with a limit of 20, so it returns the 20 highest ids in descending
    // order.
    final String _sql = "SELECT * FROM TimeLog ORDER BY id DESC LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "opened");
      final int _cursorIndexOfInFlight = CursorUtil.getColumnIndexOrThrow(_cursor, "inFlight");
      final int _cursorIndexOfShipped = CursorUtil.getColumnIndexOrThrow(_cursor, "shipped");
      final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
      final int _cursorIndexOfRawLines = CursorUtil.getColumnIndexOrThrow(_cursor, "rawLines");
      final int _cursorIndexOfGzipBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "gzipBytes");
      final List<TimeLog> _result = new ArrayList<TimeLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TimeLog _item;
        _item = new TimeLog();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfOpened)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfOpened);
        }
        _item.opened = __calendarConverters.fromLong(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfInFlight)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfInFlight);
        }
        _item.inFlight = __calendarConverters.fromLong(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfShipped)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfShipped);
        }
        _item.shipped = __calendarConverters.fromLong(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfDigest)) {
          _item.digest = null;
        } else {
          _item.digest = _cursor.getString(_cursorIndexOfDigest);
        }
        if (_cursor.isNull(_cursorIndexOfRawLines)) {
          _item.rawLines = null;
        } else {
          _item.rawLines = _cursor.getLong(_cursorIndexOfRawLines);
        }
        if (_cursor.isNull(_cursorIndexOfGzipBytes)) {
          _item.gzipBytes = null;
        } else {
          _item.gzipBytes = _cursor.getLong(_cursorIndexOfGzipBytes);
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
  public Long totalCount() {
    // Counts every row whatever its inFlight and shipped state.
    final String _sql = "SELECT COUNT(*) FROM TimeLog";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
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
  public List<TimeLog> unprocessed() {
    // Unprocessed rows have neither an inFlight nor a shipped time set, which keeps them apart
    // from the rows pending() returns.
    final String _sql = "SELECT * FROM TimeLog WHERE shipped IS NULL AND inFlight IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "opened");
      final int _cursorIndexOfInFlight = CursorUtil.getColumnIndexOrThrow(_cursor, "inFlight");
      final int _cursorIndexOfShipped = CursorUtil.getColumnIndexOrThrow(_cursor, "shipped");
      final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
      final int _cursorIndexOfRawLines = CursorUtil.getColumnIndexOrThrow(_cursor, "rawLines");
      final int _cursorIndexOfGzipBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "gzipBytes");
      final List<TimeLog> _result = new ArrayList<TimeLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TimeLog _item;
        _item = new TimeLog();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfOpened)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfOpened);
        }
        _item.opened = __calendarConverters.fromLong(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfInFlight)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfInFlight);
        }
        _item.inFlight = __calendarConverters.fromLong(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfShipped)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfShipped);
        }
        _item.shipped = __calendarConverters.fromLong(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfDigest)) {
          _item.digest = null;
        } else {
          _item.digest = _cursor.getString(_cursorIndexOfDigest);
        }
        if (_cursor.isNull(_cursorIndexOfRawLines)) {
          _item.rawLines = null;
        } else {
          _item.rawLines = _cursor.getLong(_cursorIndexOfRawLines);
        }
        if (_cursor.isNull(_cursorIndexOfGzipBytes)) {
          _item.gzipBytes = null;
        } else {
          _item.gzipBytes = _cursor.getLong(_cursorIndexOfGzipBytes);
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
  public Long unprocessedCount() {
    // Uses the same filter as unprocessed(), so its count matches that list's size as long as no
    // write happens between the two calls.
    final String _sql = "SELECT COUNT(*) FROM TimeLog WHERE shipped IS NULL AND inFlight IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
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
  public void update(final TimeLog t) {
    // Like insert, the update runs in its own transaction, and a constraint failure rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the TimeLog and runs the UPDATE; it returns the number of changed rows, which
      // this method discards, so a missing row passes silently.
      __updateAdapterOfTimeLog.handle(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
