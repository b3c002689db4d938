/*
 * Declares the Room queries for per-day goal records: an upsert, a lookup by key and day, and an
 * age-based purge. Converters handles the JsonArray rows column.
 */
package com.zaldevik.android.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.TypeConverters;

import com.zaldevik.android.model.GoalsForDay;

@SuppressWarnings("UnusedReturnValue")
@Dao
@TypeConverters({ Converters.class })
public interface GoalsForDayDao {

    // REPLACE overwrites a record whose key already exists instead of failing.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(GoalsForDay data);

    // The query result is observable: it emits again when goalsForDay changes, and it emits null
    // when no row matches.
    @Query("SELECT * FROM goalsForDay WHERE dataKey = :dataKey AND day = :localDate")
    LiveData<GoalsForDay> findByKey(String dataKey, String localDate);

    // Removes every row whose updatedAt is less than or equal to ts.
    @Query("DELETE FROM goalsForDay WHERE updatedAt <= :ts")
    void deleteOlderThan(long ts);
}
