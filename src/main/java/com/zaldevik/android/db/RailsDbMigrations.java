/*
 * Holds the ordered schema upgrades from version 1 to 9 for RailsDb, which Room chains from a
 * device's current version to the target. Empty steps still give Room a path, so it does not fall
 * back to a destructive rebuild. Later steps depend on earlier ones, such as renaming a table
 * before clearing it, or creating a table that a later step drops.
 */
package com.zaldevik.android.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("WeakerAccess")
class RailsDbMigrations {

    /**
     * Versions run 1→2 through 8→9 with no gaps; a gap would leave older installs without a path.
     */
    static final Migration[] MIGRATIONS = new Migration[] {
        new Migration(1, 2) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // no schema change
            }
        },
        new Migration(2, 3) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // The NOT NULL column needs a DEFAULT so existing rows receive -1 during the
                // ALTER.
                database.execSQL("ALTER TABLE thisDeviceSummary " +
                        "ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT -1");
            }
        },
        new Migration(3, 4) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // no schema change
            }
        },
        new Migration(4, 5) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // Drops the table that the 2→3 step altered.
                database.execSQL("DROP TABLE thisDeviceSummary");
            }
        },
        new Migration(5, 6) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // execSQL runs only the first statement, so each one is issued separately
                database.execSQL("ALTER TABLE rankedOverviewsForDay " +
                        "RENAME TO rankedDeviceTypesForDay;");
                // After the rename, the old rows are removed, so the table starts empty at version
                // 6.
                database.execSQL("DELETE FROM rankedDeviceTypesForDay;");
            }
        },
        new Migration(6, 7) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {

                // Creates a table that the 7→8 step drops again.
                database.execSQL("CREATE TABLE WebNotificationJSON (" +
                        "  dataKey TEXT NOT NULL PRIMARY KEY," +
                        " rows TEXT," +
                        " updatedAt INTEGER NULL" +
                        "  ) ");
            }
        },
        new Migration(7, 8) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {

                database.execSQL("DROP TABLE WebNotificationJSON");
                // The new table is created right after the drop, in the same migration.
                database.execSQL("CREATE TABLE WebNotification (" +
                        "  id INTEGER NOT NULL PRIMARY KEY, " +
                        " dataKey TEXT NOT NULL, " +
                        " readAt INTEGER NULL, " +
                        " dismissedAt INTEGER NULL, " +
                        " expiresAt INTEGER NULL, " +
                        " createdAt INTEGER NULL, " +
                        " updatedAt INTEGER NULL, " +
                        " subject TEXT, " +
                        " body TEXT, " +
                        " ctaURL TEXT, " +
                        " ctaText TEXT" +
                        "  ) ");
            }
        },
        new Migration(8, 9) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {

                // The new icon column is nullable with no default, so existing rows get NULL.
                database.execSQL("ALTER TABLE WebNotification " +
                        " ADD COLUMN icon TEXT ");
            }
        }
    };
}
