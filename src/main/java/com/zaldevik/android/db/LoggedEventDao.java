/*
 * Declares the Room queries over the LoggedEvent table: insert, update and delete of single
 * events, counts, age-based cleanup, and lookups of open or overlapping events.
 */
package com.zaldevik.android.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.model.LoggedEvent;

import java.util.List;

@SuppressWarnings("UnusedReturnValue")
@Dao
public interface LoggedEventDao {

    @Query("SELECT * FROM LoggedEvent WHERE details LIKE '%\"status\"=>nil%' AND endTime < :ts")
    void clearUnclosedDetailsBefore(long ts, GlobalConstants.SOURCE[] sources);

    /**
     * Events whose overShipped column is NULL; unshippedCount counts the same set.
     */
    @Query("SELECT * FROM LoggedEvent WHERE overShipped is null;")
    List<LoggedEvent> unshipped();

    /**
     * With REPLACE, an event whose key already exists overwrites the old row; the returned Long is
     * the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(LoggedEvent event);

    @Delete
    void delete(LoggedEvent event);

    /**
     * Strictly older: an event starting exactly at time is kept.
     */
    @Query("DELETE FROM LoggedEvent WHERE startTime < :time;")
    void cleanup(Long time);

    @Query("SELECT * FROM LoggedEvent;")
    List<LoggedEvent> all();

    /**
     * Newest first by startTime, capped at 10 rows.
     */
    @Query("SELECT * FROM LoggedEvent order by startTime DESC limit 10;")
    List<LoggedEvent> tenMostRecentEvents();

    /**
     * An event is open while endTime is NULL. If several open events share the name, this
     * single-row return takes the first.
     */
    @Query("SELECT * FROM LoggedEvent where name = :name and endTime is null;")
    LoggedEvent lastOpenEvent(String name);

    @Query("SELECT count(*) FROM LoggedEvent;")
    Long allCount();

    @Query("SELECT count(*) FROM LoggedEvent WHERE overShipped is null;")
    Long unshippedCount();

    /**
     * Finds an event whose interval [startTime, endTime] overlaps (start, end), skipping
     * HeartbeatEvent rows and the event with the given id.
     */
    @Query("SELECT * FROM LoggedEvent WHERE endTime > :start AND startTime < :end AND name != 'HeartbeatEvent' AND id != :id;")
    LoggedEvent overlappingUsageEvent(long id, long start, long end);

    @Update
    void update(LoggedEvent event);
}
