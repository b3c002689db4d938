/*
 * Stores and reads LoggedEvent rows in the `LoggedEvent` table through a RoomDatabase,
 * implementing LoggedEventDao. The constructor builds three entity adapters (insert-or-replace,
 * delete by id, update by id) and one reusable cleanup statement, all tied to the same database.
 * Each write begins a transaction, marks it successful only after the statement runs, and ends it
 * in a finally block, so an exception leaves the transaction unmarked. Each read binds its
 * arguments, runs the query, copies the eleven columns of each row onto a new LoggedEvent, and
 * then closes the cursor and releases the statement. Source values travel as strings through
 * SourceConverters, calendars as longs through a CalendarConverters instance, and booleans as 1 or
 * 0.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.model.LoggedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LoggedEventDao_Impl implements LoggedEventDao {
  // Database that owns every statement and transaction here; each overridden method first asserts
  // it is not called from inside a suspending transaction.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so inserting an entity whose id already exists replaces that row
  // instead of failing on the key.
  private final EntityInsertionAdapter<LoggedEvent> __insertionAdapterOfLoggedEvent;

  // Deletes by id alone; every other field of the passed entity is ignored.
  private final EntityDeletionOrUpdateAdapter<LoggedEvent> __deletionAdapterOfLoggedEvent;

  // Rewrites every column of the row whose id matches the entity's id; UPDATE OR ABORT makes a
  // constraint conflict fail the statement.
  private final EntityDeletionOrUpdateAdapter<LoggedEvent> __updateAdapterOfLoggedEvent;

  // Holds the cleanup DELETE so it can be reused: cleanup acquires it, binds the cutoff, runs it
  // and releases it.
  private final SharedSQLiteStatement __preparedStmtOfCleanup;

  // Converts between the entity's calendar fields and the long values stored in `started` and
  // `completed`; SourceConverters, by contrast, is called through static methods.
  private final CalendarConverters __calendarConverters = new CalendarConverters();

  // Only assembles SQL text and binding rules here; the adapters run later when insert, delete and
  // update call them.
  public LoggedEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLoggedEvent = new EntityInsertionAdapter<LoggedEvent>(__db) {
      @Override
      public String createQuery() {
        // The column order in this list fixes the bind indexes below: id is 1 and completed is 11.
        // Adding or reordering a column means renumbering every bind call to match.
        return "INSERT OR REPLACE INTO `LoggedEvent` (`id`,`entityType`,`source`,`appName`,`appTask`,`extendedInfo`,`productivity`,`shipped`,`blackedOut`,`started`,`completed`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoggedEvent value) {
        // Nullable boxed fields bind SQL NULL explicitly, because passing a null Long to bindLong
        // would unbox it and throw NullPointerException.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.entityType == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.entityType);
        }
        final String _tmp;
        // The enum is stored as the string SourceConverters returns, and a null string is stored
        // as NULL. The readers turn it back with SourceConverters.fromString.
        _tmp = SourceConverters.fromSource(value.source);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.appName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.appName);
        }
        if (value.appTask == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.appTask);
        }
        if (value.extendedInfo == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.extendedInfo);
        }
        if (value.productivity == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.productivity);
        }
        final int _tmp_1;
        // Primitive booleans are never null, so they always bind as 1 for true or 0 for false. The
        // WHERE clauses in the queries compare against these two values.
        _tmp_1 = value.shipped ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.blackedOut ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final Long _tmp_3;
        // The calendar becomes a Long through the shared converter instance. A null result is
        // stored as NULL, which keeps the row out of every `started < ?` comparison.
        _tmp_3 = __calendarConverters.fromCalendar(value.started);
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_3);
        }
        final Long _tmp_4;
        _tmp_4 = __calendarConverters.fromCalendar(value.completed);
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_4);
        }
      }
    };
    this.__deletionAdapterOfLoggedEvent = new EntityDeletionOrUpdateAdapter<LoggedEvent>(__db) {
      @Override
      public String createQuery() {
        // A null id binds NULL, and `id = NULL` is never true in SQL, so deleting an entity
        // without an id removes nothing.
        return "DELETE FROM `LoggedEvent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoggedEvent value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__updateAdapterOfLoggedEvent = new EntityDeletionOrUpdateAdapter<LoggedEvent>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice: once in SET at index 1 and once in WHERE at index 12. Both take
        // the same value, so the row's key stays unchanged.
        return "UPDATE OR ABORT `LoggedEvent` SET `id` = ?,`entityType` = ?,`source` = ?,`appName` = ?,`appTask` = ?,`extendedInfo` = ?,`productivity` = ?,`shipped` = ?,`blackedOut` = ?,`started` = ?,`completed` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoggedEvent value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.entityType == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.entityType);
        }
        final String _tmp;
        _tmp = SourceConverters.fromSource(value.source);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.appName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.appName);
        }
        if (value.appTask == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.appTask);
        }
        if (value.extendedInfo == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.extendedInfo);
        }
        if (value.productivity == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.productivity);
        }
        final int _tmp_1;
        _tmp_1 = value.shipped ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.blackedOut ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final Long _tmp_3;
        _tmp_3 = __calendarConverters.fromCalendar(value.started);
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_3);
        }
        final Long _tmp_4;
        _tmp_4 = __calendarConverters.fromCalendar(value.completed);
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_4);
        }
        // Index 12 feeds the WHERE clause. A null id here matches no row, so an update without an
        // id changes nothing.
        if (value.id == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.id);
        }
      }
    };
    this.__preparedStmtOfCleanup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes rows that started before the cutoff. Rows whose started is NULL compare as NULL,
        // so they are never deleted.
        final String _query = "DELETE FROM LoggedEvent WHERE started < ?";
        return _query;
      }
    };
  }

  // Runs the id-based DELETE inside its own transaction. The count of affected rows is not
  // returned, so deleting a missing row is silent.
  @Override
  public void delete(final LoggedEvent loggedEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLoggedEvent.handle(loggedEvent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Long insert(final LoggedEvent loggedEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted or replacing row. The transaction is marked successful
      // before the return, so the finally block commits it.
      final Long _result = __insertionAdapterOfLoggedEvent.insertAndReturnId(loggedEvent);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final LoggedEvent loggedEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Finds the row by the entity's current id. An entity whose id has no row updates nothing
      // and raises no error.
      __updateAdapterOfLoggedEvent.handle(loggedEvent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every row with started strictly below minStart. A null minStart binds NULL, which
  // matches no row, so nothing is deleted.
  @Override
  public void cleanup(final Long minStart) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts. It is released in the
    // finally block after endTransaction, so the shared statement is returned even when the delete
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanup.acquire();
    int _argIndex = 1;
    if (minStart == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, minStart);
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

  // Closes out stale open rows. For each row of the given sources that has no completed time, is
  // neither shipped nor blacked out, and started before ts, it sets both shipped and blackedOut to
  // 1. Those rows then drop out of unshipped() and lastOpenEvent(). A null sources array throws
  // NullPointerException at sources.length.
  @Override
  public void clearUnclosedDetailsBefore(final long ts, final GlobalConstants.SOURCE[] sources) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built on every call because the number of placeholders in the IN list depends on
    // the length of the sources array.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE LoggedEvent SET shipped = 1, blackedOut = 1 WHERE completed IS NULL AND source IN (");
    final int _inputSize = sources.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND shipped = 0 AND blackedOut = 0 AND started < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled fresh from the built text rather than taken from a shared pool,
    // since its text changes with the array length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (GlobalConstants.SOURCE _item : sources) {
      final String _tmp;
      // Each source is bound as the string SourceConverters gives for it. An entry that converts
      // to null binds NULL, and a NULL in an IN list never matches a row.
      _tmp = SourceConverters.fromSource(_item);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex++;
    }
    // The date bound always follows the source placeholders, so its index is one past the array
    // length. With three sources, the sources take indexes 1 to 3 and ts takes index 4.
    // Reordering the SQL text would need this index moved to match.
    _argIndex = 1 + _inputSize;
    _stmt.bindLong(_argIndex, ts);
    // The UPDATE runs in its own transaction, marked successful only after executeUpdateDelete
    // returns.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Counts every row in the table. COUNT(*) yields exactly one row, so on an empty table this
  // returns 0.
  @Override
  public Long allCount() {
    final String _sql = "SELECT COUNT(*) FROM LoggedEvent";
    // Takes a query object with zero bind arguments. It is released in the finally block together
    // with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // The branch for a missing row and the branch for a NULL value both fall back to null, and
      // that null is what the caller gets.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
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

  // Counts rows with shipped = 0, including blacked-out ones. unshipped() excludes blacked-out
  // rows, so this count can be larger than that list's size.
  @Override
  public Long unshippedCount() {
    final String _sql = "SELECT COUNT(*) FROM LoggedEvent WHERE shipped = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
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

  // Finds the most recently started open row for one app. The row must come from USAGE_EVENT, have
  // no completed time, and be neither shipped nor blacked out. It returns null when no such row
  // exists.
  @Override
  public LoggedEvent lastOpenEvent(final String name) {
    // The source is compared against a fixed string literal, so this query depends on
    // SourceConverters.fromSource producing exactly that text for the usage-event source.
    final String _sql = "SELECT * FROM LoggedEvent WHERE source = 'USAGE_EVENT' AND appName = ? AND completed IS NULL AND shipped = 0 AND blackedOut = 0 ORDER BY started DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL. Because `appName = NULL` is never true, the query then returns no
    // row and the method returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A missing column
      // throws IllegalArgumentException instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
      final int _cursorIndexOfAppTask = CursorUtil.getColumnIndexOrThrow(_cursor, "appTask");
      final int _cursorIndexOfExtendedInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extendedInfo");
      final int _cursorIndexOfProductivity = CursorUtil.getColumnIndexOrThrow(_cursor, "productivity");
      final int _cursorIndexOfShipped = CursorUtil.getColumnIndexOrThrow(_cursor, "shipped");
      final int _cursorIndexOfBlackedOut = CursorUtil.getColumnIndexOrThrow(_cursor, "blackedOut");
      final int _cursorIndexOfStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "started");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      final LoggedEvent _result;
      // Only the first row is mapped. Combined with ORDER BY started DESC LIMIT 1, this is the
      // open row with the latest start.
      if(_cursor.moveToFirst()) {
        _result = new LoggedEvent();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfEntityType)) {
          _result.entityType = null;
        } else {
          _result.entityType = _cursor.getLong(_cursorIndexOfEntityType);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSource);
        }
        // The stored string goes back through SourceConverters to the enum, and a NULL column
        // passes null into the converter.
        _result.source = SourceConverters.fromString(_tmp);
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _result.appName = null;
        } else {
          _result.appName = _cursor.getString(_cursorIndexOfAppName);
        }
        if (_cursor.isNull(_cursorIndexOfAppTask)) {
          _result.appTask = null;
        } else {
          _result.appTask = _cursor.getString(_cursorIndexOfAppTask);
        }
        if (_cursor.isNull(_cursorIndexOfExtendedInfo)) {
          _result.extendedInfo = null;
        } else {
          _result.extendedInfo = _cursor.getString(_cursorIndexOfExtendedInfo);
        }
        if (_cursor.isNull(_cursorIndexOfProductivity)) {
          _result.productivity = null;
        } else {
          _result.productivity = _cursor.getLong(_cursorIndexOfProductivity);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShipped);
        // Any nonzero stored value reads as true. This mirrors the 1 or 0 that the writers bind.
        _result.shipped = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfBlackedOut);
        _result.blackedOut = _tmp_2 != 0;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfStarted)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfStarted);
        }
        // A NULL column passes null to the converter. What started becomes in that case is decided
        // by CalendarConverters.fromLong.
        _result.started = __calendarConverters.fromLong(_tmp_3);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfCompleted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfCompleted);
        }
        _result.completed = __calendarConverters.fromLong(_tmp_4);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks for another completed usage-event row whose time span overlaps the span from started to
  // completed. The row with the given id is excluded, and rows whose completed is not after their
  // started are ignored. For example, with started = 100 and completed = 200, a row spanning 150
  // to 250 matches. A row spanning 200 to 300 does not, because its start is not below 200, and
  // neither does one spanning 50 to 100. So spans that only touch at an endpoint do not count.
  @Override
  public LoggedEvent overlappingUsageEvent(final long id, final long started,
      final long completed) {
    // LIMIT 1 without ORDER BY means that when several rows overlap, which one is returned is not
    // defined by the query.
    final String _sql = "SELECT * FROM LoggedEvent WHERE source = 'USAGE_EVENT' AND id <> ? AND completed IS NOT NULL AND (  ( started > ? AND completed < ? )   OR   ( completed > ? AND started < ? ) ) AND ( completed > started ) LIMIT 1";
    // Five placeholders are bound in text order: id, then started and completed for the first
    // bracket, then started and completed again for the second.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, started);
    _argIndex = 3;
    _statement.bindLong(_argIndex, completed);
    _argIndex = 4;
    _statement.bindLong(_argIndex, started);
    _argIndex = 5;
    _statement.bindLong(_argIndex, completed);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
      final int _cursorIndexOfAppTask = CursorUtil.getColumnIndexOrThrow(_cursor, "appTask");
      final int _cursorIndexOfExtendedInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extendedInfo");
      final int _cursorIndexOfProductivity = CursorUtil.getColumnIndexOrThrow(_cursor, "productivity");
      final int _cursorIndexOfShipped = CursorUtil.getColumnIndexOrThrow(_cursor, "shipped");
      final int _cursorIndexOfBlackedOut = CursorUtil.getColumnIndexOrThrow(_cursor, "blackedOut");
      final int _cursorIndexOfStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "started");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      final LoggedEvent _result;
      // Only the first matching row is mapped. The method returns null when no other row overlaps.
      if(_cursor.moveToFirst()) {
        _result = new LoggedEvent();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfEntityType)) {
          _result.entityType = null;
        } else {
          _result.entityType = _cursor.getLong(_cursorIndexOfEntityType);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSource);
        }
        _result.source = SourceConverters.fromString(_tmp);
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _result.appName = null;
        } else {
          _result.appName = _cursor.getString(_cursorIndexOfAppName);
        }
        if (_cursor.isNull(_cursorIndexOfAppTask)) {
          _result.appTask = null;
        } else {
          _result.appTask = _cursor.getString(_cursorIndexOfAppTask);
        }
        if (_cursor.isNull(_cursorIndexOfExtendedInfo)) {
          _result.extendedInfo = null;
        } else {
          _result.extendedInfo = _cursor.getString(_cursorIndexOfExtendedInfo);
        }
        if (_cursor.isNull(_cursorIndexOfProductivity)) {
          _result.productivity = null;
        } else {
          _result.productivity = _cursor.getLong(_cursorIndexOfProductivity);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShipped);
        _result.shipped = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfBlackedOut);
        _result.blackedOut = _tmp_2 != 0;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfStarted)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfStarted);
        }
        _result.started = __calendarConverters.fromLong(_tmp_3);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfCompleted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfCompleted);
        }
        _result.completed = __calendarConverters.fromLong(_tmp_4);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists every row that is neither shipped nor blacked out, oldest start first. In SQLite's
  // ascending order, rows with a NULL started come before all others.
  @Override
  public List<LoggedEvent> unshipped() {
    final String _sql = "SELECT * FROM LoggedEvent WHERE shipped = 0 AND blackedOut = 0 ORDER BY started";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
      final int _cursorIndexOfAppTask = CursorUtil.getColumnIndexOrThrow(_cursor, "appTask");
      final int _cursorIndexOfExtendedInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extendedInfo");
      final int _cursorIndexOfProductivity = CursorUtil.getColumnIndexOrThrow(_cursor, "productivity");
      final int _cursorIndexOfShipped = CursorUtil.getColumnIndexOrThrow(_cursor, "shipped");
      final int _cursorIndexOfBlackedOut = CursorUtil.getColumnIndexOrThrow(_cursor, "blackedOut");
      final int _cursorIndexOfStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "started");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      // The list is sized from the cursor's row count, so it does not grow while rows are added.
      final List<LoggedEvent> _result = new ArrayList<LoggedEvent>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext reads row one first. On an empty
      // result the loop never runs, and an empty list is returned.
      while(_cursor.moveToNext()) {
        final LoggedEvent _item;
        _item = new LoggedEvent();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfEntityType)) {
          _item.entityType = null;
        } else {
          _item.entityType = _cursor.getLong(_cursorIndexOfEntityType);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSource);
        }
        _item.source = SourceConverters.fromString(_tmp);
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _item.appName = null;
        } else {
          _item.appName = _cursor.getString(_cursorIndexOfAppName);
        }
        if (_cursor.isNull(_cursorIndexOfAppTask)) {
          _item.appTask = null;
        } else {
          _item.appTask = _cursor.getString(_cursorIndexOfAppTask);
        }
        if (_cursor.isNull(_cursorIndexOfExtendedInfo)) {
          _item.extendedInfo = null;
        } else {
          _item.extendedInfo = _cursor.getString(_cursorIndexOfExtendedInfo);
        }
        if (_cursor.isNull(_cursorIndexOfProductivity)) {
          _item.productivity = null;
        } else {
          _item.productivity = _cursor.getLong(_cursorIndexOfProductivity);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShipped);
        _item.shipped = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfBlackedOut);
        _item.blackedOut = _tmp_2 != 0;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfStarted)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfStarted);
        }
        _item.started = __calendarConverters.fromLong(_tmp_3);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfCompleted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfCompleted);
        }
        _item.completed = __calendarConverters.fromLong(_tmp_4);
        // Each row becomes a separate LoggedEvent, and the list keeps the order of the ORDER BY
        // clause.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns at most the 500 rows with the latest start, newest first. Older rows are not reachable
  // through this method.
  @Override
  public List<LoggedEvent> all() {
    final String _sql = "SELECT * FROM LoggedEvent ORDER BY started DESC LIMIT 500";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
      final int _cursorIndexOfAppTask = CursorUtil.getColumnIndexOrThrow(_cursor, "appTask");
      final int _cursorIndexOfExtendedInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extendedInfo");
      final int _cursorIndexOfProductivity = CursorUtil.getColumnIndexOrThrow(_cursor, "productivity");
      final int _cursorIndexOfShipped = CursorUtil.getColumnIndexOrThrow(_cursor, "shipped");
      final int _cursorIndexOfBlackedOut = CursorUtil.getColumnIndexOrThrow(_cursor, "blackedOut");
      final int _cursorIndexOfStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "started");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      // The row mapping below is the same as in unshipped(), so a column added to the table needs
      // the same change in every reader.
      final List<LoggedEvent> _result = new ArrayList<LoggedEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LoggedEvent _item;
        _item = new LoggedEvent();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfEntityType)) {
          _item.entityType = null;
        } else {
          _item.entityType = _cursor.getLong(_cursorIndexOfEntityType);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSource);
        }
        _item.source = SourceConverters.fromString(_tmp);
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _item.appName = null;
        } else {
          _item.appName = _cursor.getString(_cursorIndexOfAppName);
        }
        if (_cursor.isNull(_cursorIndexOfAppTask)) {
          _item.appTask = null;
        } else {
          _item.appTask = _cursor.getString(_cursorIndexOfAppTask);
        }
        if (_cursor.isNull(_cursorIndexOfExtendedInfo)) {
          _item.extendedInfo = null;
        } else {
          _item.extendedInfo = _cursor.getString(_cursorIndexOfExtendedInfo);
        }
        if (_cursor.isNull(_cursorIndexOfProductivity)) {
          _item.productivity = null;
        } else {
          _item.productivity = _cursor.getLong(_cursorIndexOfProductivity);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShipped);
        _item.shipped = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfBlackedOut);
        _item.blackedOut = _tmp_2 != 0;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfStarted)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfStarted);
        }
        _item.started = __calendarConverters.fromLong(_tmp_3);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfCompleted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfCompleted);
        }
        _item.completed = __calendarConverters.fromLong(_tmp_4);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns at most ten rows, newest start first, mapped the same way as all() but with a smaller
  // limit.
  @Override
  public List<LoggedEvent> tenMostRecentEvents() {
    final String _sql = "SELECT * FROM LoggedEvent ORDER BY started DESC LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
      final int _cursorIndexOfAppTask = CursorUtil.getColumnIndexOrThrow(_cursor, "appTask");
      final int _cursorIndexOfExtendedInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extendedInfo");
      final int _cursorIndexOfProductivity = CursorUtil.getColumnIndexOrThrow(_cursor, "productivity");
      final int _cursorIndexOfShipped = CursorUtil.getColumnIndexOrThrow(_cursor, "shipped");
      final int _cursorIndexOfBlackedOut = CursorUtil.getColumnIndexOrThrow(_cursor, "blackedOut");
      final int _cursorIndexOfStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "started");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      // Fewer than ten rows in the table yields a shorter list, and an empty table yields an empty
      // list.
      final List<LoggedEvent> _result = new ArrayList<LoggedEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LoggedEvent _item;
        _item = new LoggedEvent();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfEntityType)) {
          _item.entityType = null;
        } else {
          _item.entityType = _cursor.getLong(_cursorIndexOfEntityType);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSource);
        }
        _item.source = SourceConverters.fromString(_tmp);
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _item.appName = null;
        } else {
          _item.appName = _cursor.getString(_cursorIndexOfAppName);
        }
        if (_cursor.isNull(_cursorIndexOfAppTask)) {
          _item.appTask = null;
        } else {
          _item.appTask = _cursor.getString(_cursorIndexOfAppTask);
        }
        if (_cursor.isNull(_cursorIndexOfExtendedInfo)) {
          _item.extendedInfo = null;
        } else {
          _item.extendedInfo = _cursor.getString(_cursorIndexOfExtendedInfo);
        }
        if (_cursor.isNull(_cursorIndexOfProductivity)) {
          _item.productivity = null;
        } else {
          _item.productivity = _cursor.getLong(_cursorIndexOfProductivity);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShipped);
        _item.shipped = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfBlackedOut);
        _item.blackedOut = _tmp_2 != 0;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfStarted)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfStarted);
        }
        _item.started = __calendarConverters.fromLong(_tmp_3);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfCompleted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfCompleted);
        }
        _item.completed = __calendarConverters.fromLong(_tmp_4);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, so no converter instances are declared as required from outside.
  // CalendarConverters is created by this class itself, and SourceConverters is called statically.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
