/*
 * Defines the Room database file rails.db, holding four entity tables, with Converters for JSON
 * columns. It exposes one DAO getter per table, and getInstance builds the database with the
 * schema upgrade steps from RailsDbMigrations.
 */
package com.zaldevik.android.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.zaldevik.android.model.BucketedActivitiesForDay;
import com.zaldevik.android.model.GoalsForDay;
import com.zaldevik.android.model.RankedDeviceTypesForDay;
import com.zaldevik.android.model.WebNotification;

/**
 * version must match the last Migration end version, which is 9, so existing files upgrade step by
 * step.
 */
@Database(entities = {  BucketedActivitiesForDay.class, GoalsForDay.class, RankedDeviceTypesForDay.class,
                        WebNotification.class
    }, version = 9)
@TypeConverters({ Converters.class })
public abstract class RailsDb extends RoomDatabase {

    public abstract BucketedActivitiesForDayDao thisBucketedActivitiesForDayDao();
    public abstract GoalsForDayDao thisGoalsForDayDao();
    public abstract RankedDeviceTypesForDayDao thisRankedDeviceTypesForDayDao();

    public abstract WebNotificationDao webNotificationDao();

    private static final String DB_NAME = "rails.db";

    // Each call builds a new database object; callers that want one shared instance must keep the
    // result.
    public static RailsDb getInstance(Context context) {

        // Room applies the listed migrations from the installed version upward. If no path exists,
        // it drops and recreates the tables, losing stored data.
        return Room.databaseBuilder(context, RailsDb.class, DB_NAME)
                    .addMigrations(RailsDbMigrations.MIGRATIONS)
                    .fallbackToDestructiveMigration()
                    .build();
    }
}
