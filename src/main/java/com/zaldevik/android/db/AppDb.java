/*
 * Room database for LoggedEvent, TimeLog, SentryLogEntry and ScanningPause rows, opened by
 * getInstance and read through one DAO getter per table.
 */
package com.zaldevik.android.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Main database description.
 */
public abstract class AppDb extends RoomDatabase {

	/**
	 * Builds a new database object on each call; MIGRATIONS move older files forward, and a
	 * version with no path is dropped and recreated.
	 */
	public static AppDb getInstance(Context context) {
		return Room
				.databaseBuilder(context, AppDb.class, "app.db")
				.addMigrations(AppDbMigrations.MIGRATIONS)
				.fallbackToDestructiveMigration()

				.build();
	}

	public abstract LoggedEventDao thisLoggedEventDao();

	public abstract TimeLogDao thisTimeLogDao();

	public abstract SentryLogEntryDao thisSentryLogEntryDao();

	public abstract ScanningPauseDao thisScanningPauseDao();
}
