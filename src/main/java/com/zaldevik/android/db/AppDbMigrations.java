/*
 * Lists the hand-written schema steps that AppDb.getInstance registers, taking app.db from version
 * 1 to version 5, the version AppDb_Impl declares. Room chains them, so a version 2 file runs
 * 2->3, 3->4 and 4->5 in that order. The result of each step must match the column checks in
 * onValidateSchema.
 */
package com.zaldevik.android.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class AppDbMigrations {
	static final Migration[] MIGRATIONS = {
			// 1->2
			new Migration(1, 2) {
				@Override
				public void migrate(SupportSQLiteDatabase database) {
					// SQLite only accepts a new NOT NULL column on an existing table if it has a
					// non-null default; old rows get 0.
					database.execSQL("ALTER TABLE LoggedEvent " +
							"ADD COLUMN blackedOut INTEGER NOT NULL DEFAULT 0");
				}
			},
			// 2->3
			new Migration(2, 3) {
				@Override
				public void migrate(SupportSQLiteDatabase database) {
					database.execSQL("CREATE TABLE SentryLogEntry (" +
							"  id INTEGER PRIMARY KEY," +
							"  eventTime INTEGER," +
							"  message TEXT " +
							")");
				}
			},
			// 3->4
			new Migration(3, 4) {
				@Override
				public void migrate(SupportSQLiteDatabase database) {
					// inFlight is null for old rows.
					database.execSQL("ALTER TABLE TimeLog ADD COLUMN inFlight INTEGER DEFAULT NULL");
				}
			},
			// 4->5
			new Migration(4, 5) {
				@Override
				public void migrate(SupportSQLiteDatabase database) {
					database.execSQL(
							"CREATE TABLE ScanningPause (" +
									"  id INTEGER PRIMARY KEY," +
									"  started INTEGER," +
									"  completed INTEGER " +
									")");
				}
			},
	};

}
