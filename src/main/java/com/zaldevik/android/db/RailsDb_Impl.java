/*
 * Builds the SQLite schema behind RailsDb. It creates, drops, validates and clears four tables,
 * and hands out one lazily built DAO object per table. createOpenHelper wires a RoomOpenHelper
 * delegate into the configured open-helper factory, and that delegate's callbacks run as the file
 * is created, migrated or opened. onOpen stores the opened handle and initialises the tracker from
 * createInvalidationTracker, which watches the same four tables so their observers are told about
 * writes. A change to a table's columns has to be made in createAllTables, onValidateSchema, the
 * tracker's table list and clearAllTables together, or validation fails on open.
 */
package com.zaldevik.android.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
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

@SuppressWarnings("unchecked")
public final class RailsDb_Impl extends RailsDb {
  /**
   * Each DAO field starts null and is set once by its getter below. volatile makes the stored
   * instance visible to threads that read it without taking the lock.
   */
  private volatile BucketedActivitiesForDayDao _bucketedActivitiesForDayDao;

  private volatile GoalsForDayDao _goalsForDayDao;

  private volatile RankedDeviceTypesForDayDao _rankedDeviceTypesForDayDao;

  private volatile WebNotificationDao _webNotificationDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 9. The identity hash written into room_master_table in
    // createAllTables must equal the first of the two strings passed after the delegate, because
    // RoomOpenHelper compares what the file records with that value.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The three per-day tables share one layout. rows holds text, and the composite primary
        // key (dataKey, day) allows one row per key per day, which lets an insert with REPLACE
        // overwrite that day's row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RankedDeviceTypesForDay` (`updatedAt` INTEGER NOT NULL, `day` TEXT NOT NULL, `dataKey` TEXT NOT NULL, `rows` TEXT, PRIMARY KEY(`dataKey`, `day`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BucketedActivitiesForDay` (`updatedAt` INTEGER NOT NULL, `day` TEXT NOT NULL, `dataKey` TEXT NOT NULL, `rows` TEXT, PRIMARY KEY(`dataKey`, `day`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GoalsForDay` (`updatedAt` INTEGER NOT NULL, `day` TEXT NOT NULL, `dataKey` TEXT NOT NULL, `rows` TEXT, PRIMARY KEY(`dataKey`, `day`))");
        // WebNotification is keyed by id alone. dataKey is required, while every timestamp and
        // text field may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WebNotification` (`id` INTEGER NOT NULL, `dataKey` TEXT NOT NULL, `readAt` INTEGER, `dismissedAt` INTEGER, `expiresAt` INTEGER, `createdAt` INTEGER, `updatedAt` INTEGER, `subject` TEXT, `body` TEXT, `icon` TEXT, `ctaURL` TEXT, `ctaText` TEXT, PRIMARY KEY(`id`))");
        // Stores the schema identity in a single fixed-id row. INSERT OR REPLACE keeps it at one
        // row however often this runs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ed094f946c2d2509f19e2da032692bea')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four entity tables and leaves room_master_table in place. Registered
        // callbacks are told about the destructive migration only after all drops finish.
        _db.execSQL("DROP TABLE IF EXISTS `RankedDeviceTypesForDay`");
        _db.execSQL("DROP TABLE IF EXISTS `BucketedActivitiesForDay`");
        _db.execSQL("DROP TABLE IF EXISTS `GoalsForDay`");
        _db.execSQL("DROP TABLE IF EXISTS `WebNotification`");
        // mCallbacks is null when no callbacks were registered, so each notification loop checks
        // for that first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Only notifies callbacks. The tables themselves are made by createAllTables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored first, then the invalidation tracker is set up on it, and only
        // after that do registered callbacks run, so both are in place when they are called.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before migration steps and drops any full-text-search sync triggers in the file.
        // onPostMigrate is empty, so nothing is recreated afterwards.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table's expected shape is built column by column and compared with what
        // TableInfo.read finds in the live file. The first mismatch returns false with both
        // descriptions, so later tables go unchecked. The fourth Column argument is the
        // primary-key position: 0 means the column is not in the key, dataKey is 1 and day is 2,
        // matching PRIMARY KEY(dataKey, day).
        final HashMap<String, TableInfo.Column> _columnsRankedDeviceTypesForDay = new HashMap<String, TableInfo.Column>(4);
        _columnsRankedDeviceTypesForDay.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRankedDeviceTypesForDay.put("day", new TableInfo.Column("day", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRankedDeviceTypesForDay.put("dataKey", new TableInfo.Column("dataKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRankedDeviceTypesForDay.put("rows", new TableInfo.Column("rows", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRankedDeviceTypesForDay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRankedDeviceTypesForDay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRankedDeviceTypesForDay = new TableInfo("RankedDeviceTypesForDay", _columnsRankedDeviceTypesForDay, _foreignKeysRankedDeviceTypesForDay, _indicesRankedDeviceTypesForDay);
        final TableInfo _existingRankedDeviceTypesForDay = TableInfo.read(_db, "RankedDeviceTypesForDay");
        // TableInfo equality covers columns, foreign keys and indices. A column renamed or retyped
        // in createAllTables but not here makes this fail.
        if (!_infoRankedDeviceTypesForDay.equals(_existingRankedDeviceTypesForDay)) {
          return new RoomOpenHelper.ValidationResult(false, "RankedDeviceTypesForDay(com.zaldevik.android.model.RankedDeviceTypesForDay).\n"
                  + " Expected:\n" + _infoRankedDeviceTypesForDay + "\n"
                  + " Found:\n" + _existingRankedDeviceTypesForDay);
        }
        final HashMap<String, TableInfo.Column> _columnsBucketedActivitiesForDay = new HashMap<String, TableInfo.Column>(4);
        _columnsBucketedActivitiesForDay.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBucketedActivitiesForDay.put("day", new TableInfo.Column("day", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBucketedActivitiesForDay.put("dataKey", new TableInfo.Column("dataKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBucketedActivitiesForDay.put("rows", new TableInfo.Column("rows", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBucketedActivitiesForDay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBucketedActivitiesForDay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBucketedActivitiesForDay = new TableInfo("BucketedActivitiesForDay", _columnsBucketedActivitiesForDay, _foreignKeysBucketedActivitiesForDay, _indicesBucketedActivitiesForDay);
        final TableInfo _existingBucketedActivitiesForDay = TableInfo.read(_db, "BucketedActivitiesForDay");
        if (!_infoBucketedActivitiesForDay.equals(_existingBucketedActivitiesForDay)) {
          return new RoomOpenHelper.ValidationResult(false, "BucketedActivitiesForDay(com.zaldevik.android.model.BucketedActivitiesForDay).\n"
                  + " Expected:\n" + _infoBucketedActivitiesForDay + "\n"
                  + " Found:\n" + _existingBucketedActivitiesForDay);
        }
        final HashMap<String, TableInfo.Column> _columnsGoalsForDay = new HashMap<String, TableInfo.Column>(4);
        _columnsGoalsForDay.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoalsForDay.put("day", new TableInfo.Column("day", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoalsForDay.put("dataKey", new TableInfo.Column("dataKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoalsForDay.put("rows", new TableInfo.Column("rows", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGoalsForDay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGoalsForDay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGoalsForDay = new TableInfo("GoalsForDay", _columnsGoalsForDay, _foreignKeysGoalsForDay, _indicesGoalsForDay);
        final TableInfo _existingGoalsForDay = TableInfo.read(_db, "GoalsForDay");
        if (!_infoGoalsForDay.equals(_existingGoalsForDay)) {
          return new RoomOpenHelper.ValidationResult(false, "GoalsForDay(com.zaldevik.android.model.GoalsForDay).\n"
                  + " Expected:\n" + _infoGoalsForDay + "\n"
                  + " Found:\n" + _existingGoalsForDay);
        }
        final HashMap<String, TableInfo.Column> _columnsWebNotification = new HashMap<String, TableInfo.Column>(12);
        // id has key position 1 as the only primary-key column. dataKey is NOT NULL but not part
        // of the key.
        _columnsWebNotification.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebNotification.put("dataKey", new TableInfo.Column("dataKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebNotification.put("readAt", new TableInfo.Column("readAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebNotification.put("dismissedAt", new TableInfo.Column("dismissedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebNotification.put("expiresAt", new TableInfo.Column("expiresAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebNotification.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebNotification.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebNotification.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebNotification.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebNotification.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebNotification.put("ctaURL", new TableInfo.Column("ctaURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebNotification.put("ctaText", new TableInfo.Column("ctaText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWebNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWebNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWebNotification = new TableInfo("WebNotification", _columnsWebNotification, _foreignKeysWebNotification, _indicesWebNotification);
        final TableInfo _existingWebNotification = TableInfo.read(_db, "WebNotification");
        if (!_infoWebNotification.equals(_existingWebNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "WebNotification(com.zaldevik.android.model.WebNotification).\n"
                  + " Expected:\n" + _infoWebNotification + "\n"
                  + " Found:\n" + _existingWebNotification);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ed094f946c2d2509f19e2da032692bea", "f0e678b90463769125af3975120a4f48");
    // The helper gets the configured file name and the callback above. The factory from the
    // configuration supplies the concrete SQLite open helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty and only the four named
    // tables are observed. A new table must be added to this list, or queries on it will not be
    // re-run when it changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RankedDeviceTypesForDay","BucketedActivitiesForDay","GoalsForDay","WebNotification");
  }

  @Override
  public void clearAllTables() {
    // Blocking work, refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit or roll back together.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RankedDeviceTypesForDay`");
      _db.execSQL("DELETE FROM `BucketedActivitiesForDay`");
      _db.execSQL("DELETE FROM `GoalsForDay`");
      _db.execSQL("DELETE FROM `WebNotification`");
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded. The transaction ends, a full WAL checkpoint
      // writes pending pages back to the main file, and VACUUM, which SQLite rejects inside a
      // transaction, runs only when no outer transaction is still open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto migrations exist, so the specs map is ignored. getRequiredAutoMigrationSpecs
    // likewise returns an empty set.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports, so the
    // builder's supplied converters can be checked against them. For RankedDeviceTypesForDayDao
    // the list is empty.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RankedDeviceTypesForDayDao.class, RankedDeviceTypesForDayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BucketedActivitiesForDayDao.class, BucketedActivitiesForDayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GoalsForDayDao.class, GoalsForDayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WebNotificationDao.class, WebNotificationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public BucketedActivitiesForDayDao thisBucketedActivitiesForDayDao() {
    // Double-checked lazy creation. The unlocked read serves the common case, and the second check
    // under the lock stops two threads that both saw null from building two instances. The other
    // three getters follow the same pattern on the same lock.
    if (_bucketedActivitiesForDayDao != null) {
      return _bucketedActivitiesForDayDao;
    } else {
      synchronized(this) {
        if(_bucketedActivitiesForDayDao == null) {
          _bucketedActivitiesForDayDao = new BucketedActivitiesForDayDao_Impl(this);
        }
        return _bucketedActivitiesForDayDao;
      }
    }
  }

  @Override
  public GoalsForDayDao thisGoalsForDayDao() {
    if (_goalsForDayDao != null) {
      return _goalsForDayDao;
    } else {
      synchronized(this) {
        if(_goalsForDayDao == null) {
          _goalsForDayDao = new GoalsForDayDao_Impl(this);
        }
        return _goalsForDayDao;
      }
    }
  }

  @Override
  public RankedDeviceTypesForDayDao thisRankedDeviceTypesForDayDao() {
    if (_rankedDeviceTypesForDayDao != null) {
      return _rankedDeviceTypesForDayDao;
    } else {
      synchronized(this) {
        if(_rankedDeviceTypesForDayDao == null) {
          _rankedDeviceTypesForDayDao = new RankedDeviceTypesForDayDao_Impl(this);
        }
        return _rankedDeviceTypesForDayDao;
      }
    }
  }

  @Override
  public WebNotificationDao webNotificationDao() {
    if (_webNotificationDao != null) {
      return _webNotificationDao;
    } else {
      synchronized(this) {
        if(_webNotificationDao == null) {
          _webNotificationDao = new WebNotificationDao_Impl(this);
        }
        return _webNotificationDao;
      }
    }
  }
}
