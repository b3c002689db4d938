/*
 * Concrete database behind AppDb. It tells Room how to create, drop, open and check the four
 * tables, which tables to watch for changes and how to empty them, and it creates one DAO of each
 * kind on demand. createOpenHelper wraps these steps in a RoomOpenHelper, which on open either
 * creates a new file or migrates an existing one, and then validates its columns. The four DAO
 * fields are shared state guarded by double-checked locking on this object.
 */
package com.zaldevik.android.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDb_Impl extends AppDb {
	// Written once under synchronized(this) and read outside the lock; volatile makes the fully
	// built DAO visible to other threads. The same holds for the three fields below.
	private volatile LoggedEventDao _loggedEventDao;

	private volatile TimeLogDao _timeLogDao;

	private volatile SentryLogEntryDao _sentryLogEntryDao;

	private volatile ScanningPauseDao _scanningPauseDao;

	@Override
	public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// Delegate(5) is the schema version. A file at a lower version is carried forward by
		// AppDbMigrations; when no path exists, fallbackToDestructiveMigration drops and recreates
		// the tables.
		final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
			// Runs only for a brand new file. The statements must produce exactly the columns
			// onValidateSchema expects, and the room_master_table row records the schema identity
			// that later opens compare against.
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				_db.execSQL("CREATE TABLE IF NOT EXISTS `LoggedEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `entityType` INTEGER, `source` TEXT, `appName` TEXT, `appTask` TEXT, `extendedInfo` TEXT, `productivity` INTEGER, `shipped` INTEGER NOT NULL, `blackedOut` INTEGER NOT NULL, `started` INTEGER, `completed` INTEGER)");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `TimeLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `opened` INTEGER, `inFlight` INTEGER, `shipped` INTEGER, `digest` TEXT, `rawLines` INTEGER, `gzipBytes` INTEGER)");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `SentryLogEntry` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `eventTime` INTEGER, `message` TEXT)");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `ScanningPause` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `started` INTEGER, `completed` INTEGER)");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// OR REPLACE overwrites an earlier row with the same id instead of failing.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fffb942057ec7ca05a9ec3019aed40c5')");
			}

			// Used by the destructive fallback; after the drops, each registered callback gets
			// onDestructiveMigration in list order.
			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				_db.execSQL("DROP TABLE IF EXISTS `LoggedEvent`");
				_db.execSQL("DROP TABLE IF EXISTS `TimeLog`");
				_db.execSQL("DROP TABLE IF EXISTS `SentryLogEntry`");
				_db.execSQL("DROP TABLE IF EXISTS `ScanningPause`");
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onDestructiveMigration(_db);
					}
				}
			}

			// RoomOpenHelper calls this after createAllTables, so callbacks see the finished
			// tables.
			@Override
			public void onCreate(SupportSQLiteDatabase _db) {
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onCreate(_db);
					}
				}
			}

			// mDatabase and the invalidation tracker are set before any callback runs, so a
			// callback's queries use this connection with change tracking already active.
			@Override
			public void onOpen(SupportSQLiteDatabase _db) {
				mDatabase = _db;
				internalInitInvalidationTracker(_db);
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onOpen(_db);
					}
				}
			}

			// Removes any FTS sync triggers before the migration steps run.
			@Override
			public void onPreMigrate(SupportSQLiteDatabase _db) {
				DBUtil.dropFtsSyncTriggers(_db);
			}

			// Left empty; nothing extra runs after the migration steps and their validation.
			@Override
			public void onPostMigrate(SupportSQLiteDatabase _db) {
			}

			// Each check builds the expected TableInfo and compares it with TableInfo.read, which
			// reads the table as the file holds it. The first table that differs, checked in the
			// order LoggedEvent, TimeLog, SentryLogEntry, ScanningPause, returns a failed result
			// that shows both shapes, and Room then refuses the file.
			@Override
			public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
				final HashMap<String, TableInfo.Column> _columnsLoggedEvent = new HashMap<String, TableInfo.Column>(11);
				// Arguments are name, SQL type, not-null flag, primary-key position (1 for id, 0
				// otherwise), default value and source; a mismatch in a compared field fails the
				// check.
				_columnsLoggedEvent.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsLoggedEvent.put("entityType", new TableInfo.Column("entityType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsLoggedEvent.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsLoggedEvent.put("appName", new TableInfo.Column("appName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsLoggedEvent.put("appTask", new TableInfo.Column("appTask", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsLoggedEvent.put("extendedInfo", new TableInfo.Column("extendedInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsLoggedEvent.put("productivity", new TableInfo.Column("productivity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				// shipped and blackedOut are the only NOT NULL columns in any table, so migration
				// 1->2 has to add blackedOut with NOT NULL or this check fails.
				_columnsLoggedEvent.put("shipped", new TableInfo.Column("shipped", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsLoggedEvent.put("blackedOut", new TableInfo.Column("blackedOut", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsLoggedEvent.put("started", new TableInfo.Column("started", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsLoggedEvent.put("completed", new TableInfo.Column("completed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysLoggedEvent = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesLoggedEvent = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoLoggedEvent = new TableInfo("LoggedEvent", _columnsLoggedEvent, _foreignKeysLoggedEvent, _indicesLoggedEvent);
				// An absent table reads back with no columns and so fails the comparison.
				final TableInfo _existingLoggedEvent = TableInfo.read(_db, "LoggedEvent");
				if (! _infoLoggedEvent.equals(_existingLoggedEvent)) {
					return new RoomOpenHelper.ValidationResult(false, "LoggedEvent(com.zaldevik.android.model.LoggedEvent).\n"
							+ " Expected:\n" + _infoLoggedEvent + "\n"
							+ " Found:\n" + _existingLoggedEvent);
				}
				final HashMap<String, TableInfo.Column> _columnsTimeLog = new HashMap<String, TableInfo.Column>(7);
				_columnsTimeLog.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTimeLog.put("opened", new TableInfo.Column("opened", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				// Nullable to match migration 3->4, which adds inFlight with a NULL default for
				// existing rows.
				_columnsTimeLog.put("inFlight", new TableInfo.Column("inFlight", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTimeLog.put("shipped", new TableInfo.Column("shipped", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTimeLog.put("digest", new TableInfo.Column("digest", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTimeLog.put("rawLines", new TableInfo.Column("rawLines", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTimeLog.put("gzipBytes", new TableInfo.Column("gzipBytes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysTimeLog = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesTimeLog = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoTimeLog = new TableInfo("TimeLog", _columnsTimeLog, _foreignKeysTimeLog, _indicesTimeLog);
				final TableInfo _existingTimeLog = TableInfo.read(_db, "TimeLog");
				if (! _infoTimeLog.equals(_existingTimeLog)) {
					return new RoomOpenHelper.ValidationResult(false, "TimeLog(com.zaldevik.android.model.TimeLog).\n"
							+ " Expected:\n" + _infoTimeLog + "\n"
							+ " Found:\n" + _existingTimeLog);
				}
				final HashMap<String, TableInfo.Column> _columnsSentryLogEntry = new HashMap<String, TableInfo.Column>(3);
				_columnsSentryLogEntry.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSentryLogEntry.put("eventTime", new TableInfo.Column("eventTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSentryLogEntry.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysSentryLogEntry = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesSentryLogEntry = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoSentryLogEntry = new TableInfo("SentryLogEntry", _columnsSentryLogEntry, _foreignKeysSentryLogEntry, _indicesSentryLogEntry);
				final TableInfo _existingSentryLogEntry = TableInfo.read(_db, "SentryLogEntry");
				if (! _infoSentryLogEntry.equals(_existingSentryLogEntry)) {
					return new RoomOpenHelper.ValidationResult(false, "SentryLogEntry(com.zaldevik.android.model.SentryLogEntry).\n"
							+ " Expected:\n" + _infoSentryLogEntry + "\n"
							+ " Found:\n" + _existingSentryLogEntry);
				}
				final HashMap<String, TableInfo.Column> _columnsScanningPause = new HashMap<String, TableInfo.Column>(3);
				_columnsScanningPause.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsScanningPause.put("started", new TableInfo.Column("started", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsScanningPause.put("completed", new TableInfo.Column("completed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysScanningPause = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesScanningPause = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoScanningPause = new TableInfo("ScanningPause", _columnsScanningPause, _foreignKeysScanningPause, _indicesScanningPause);
				final TableInfo _existingScanningPause = TableInfo.read(_db, "ScanningPause");
				if (! _infoScanningPause.equals(_existingScanningPause)) {
					return new RoomOpenHelper.ValidationResult(false, "ScanningPause(com.zaldevik.android.model.ScanningPause).\n"
							+ " Expected:\n" + _infoScanningPause + "\n"
							+ " Found:\n" + _existingScanningPause);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "fffb942057ec7ca05a9ec3019aed40c5", "e528a02cdc57b4a608c3990adc3cde77");
		// Uses the file name from the configuration, "app.db" as passed by AppDb.getInstance,
		// together with the open callback above.
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
				.name(configuration.name)
				.callback(_openCallback)
				.build();
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	// No FTS shadow tables or views exist, so both maps are empty and only the four named tables
	// are watched; observers of queries on them are notified when writes touch these tables.
	@Override
	public InvalidationTracker createInvalidationTracker() {
		final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
		final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "LoggedEvent","TimeLog","SentryLogEntry","ScanningPause");
	}

	// assertNotMainThread throws on the main thread unless main-thread queries were allowed on the
	// builder.
	@Override
	public void clearAllTables() {
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			// DELETE keeps the tables and their AUTOINCREMENT counters in sqlite_sequence, so new
			// ids continue past the old maximum.
			_db.execSQL("DELETE FROM `LoggedEvent`");
			_db.execSQL("DELETE FROM `TimeLog`");
			_db.execSQL("DELETE FROM `SentryLogEntry`");
			_db.execSQL("DELETE FROM `ScanningPause`");
			super.setTransactionSuccessful();
		} finally {
			// Runs even if a DELETE throws. Ending the transaction without success rolls back
			// every delete, and the checkpoint and VACUUM below run in either case.
			super.endTransaction();
			// A full WAL checkpoint writes the log back into the main file before VACUUM shrinks
			// it; the cursor is closed at once because only the side effect is wanted.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			// SQLite cannot VACUUM inside a transaction, so this step is skipped while an outer
			// transaction is still open.
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	// Maps each DAO interface to the type converter classes its implementation needs; Room checks
	// this list against the converters given to the builder.
	@Override
	public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
		_typeConvertersMap.put(LoggedEventDao.class, LoggedEventDao_Impl.getRequiredConverters());
		_typeConvertersMap.put(TimeLogDao.class, TimeLogDao_Impl.getRequiredConverters());
		_typeConvertersMap.put(SentryLogEntryDao.class, SentryLogEntryDao_Impl.getRequiredConverters());
		_typeConvertersMap.put(ScanningPauseDao.class, ScanningPauseDao_Impl.getRequiredConverters());
		return _typeConvertersMap;
	}

	@Override
	public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
		final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
		return _autoMigrationSpecsSet;
	}

	// No automatic migrations exist, so every upgrade comes from AppDbMigrations.MIGRATIONS or the
	// destructive fallback.
	@Override
	public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
		List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
		return _autoMigrations;
	}

	// The fast path returns without locking. The re-check inside synchronized(this) stops two
	// racing threads from building two instances. The other three getters follow the same pattern.
	@Override
	public LoggedEventDao thisLoggedEventDao() {
		if (_loggedEventDao != null) {
			return _loggedEventDao;
		} else {
			synchronized(this) {
				if(_loggedEventDao == null) {
					_loggedEventDao = new LoggedEventDao_Impl(this);
				}
				return _loggedEventDao;
			}
		}
	}

	@Override
	public ScanningPauseDao thisScanningPauseDao() {
		if (_scanningPauseDao != null) {
			return _scanningPauseDao;
		} else {
			synchronized(this) {
				if(_scanningPauseDao == null) {
					_scanningPauseDao = new ScanningPauseDao_Impl(this);
				}
				return _scanningPauseDao;
			}
		}
	}

	@Override
	public SentryLogEntryDao thisSentryLogEntryDao() {
		if (_sentryLogEntryDao != null) {
			return _sentryLogEntryDao;
		} else {
			synchronized(this) {
				if(_sentryLogEntryDao == null) {
					_sentryLogEntryDao = new SentryLogEntryDao_Impl(this);
				}
				return _sentryLogEntryDao;
			}
		}
	}

	@Override
	public TimeLogDao thisTimeLogDao() {
		if (_timeLogDao != null) {
			return _timeLogDao;
		} else {
			synchronized(this) {
				if(_timeLogDao == null) {
					// Created at most once per AppDb_Impl; because AppDb.getInstance builds a new
					// database on each call, each database object gets its own set of DAOs.
					_timeLogDao = new TimeLogDao_Impl(this);
				}
				return _timeLogDao;
			}
		}
	}
}
