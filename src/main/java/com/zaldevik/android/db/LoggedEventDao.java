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

    @Query("UPDATE LoggedEvent SET shipped = 1, blackedOut = 1 WHERE completed IS NULL AND source IN (:sources) AND shipped = 0 AND blackedOut = 0 AND started < :ts")
    void clearUnclosedDetailsBefore(long ts, GlobalConstants.SOURCE[] sources);

    /**
     * Rows neither shipped nor blacked out are the ones still to be shipped. unshippedCount also
     * counts blacked-out rows.
     */
    @Query("SELECT * FROM LoggedEvent WHERE shipped = 0 AND blackedOut = 0 ORDER BY started")
    List<LoggedEvent> unshipped();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(LoggedEvent event);

    @Delete
    void delete(LoggedEvent event);

    /**
     * The bound is strict: events starting exactly at time are kept.
     */
    @Query("DELETE FROM LoggedEvent WHERE started < :time")
    void cleanup(Long time);

    @Query("SELECT * FROM LoggedEvent;")
    List<LoggedEvent> all();

    @Query("SELECT * FROM LoggedEvent ORDER BY started DESC LIMIT 10")
    List<LoggedEvent> tenMostRecentEvents();

    /**
     * Returns null when no open event has this name. If several do, only the first row is
     * returned.
     */
    @Query("SELECT * FROM LoggedEvent WHERE source = 'USAGE_EVENT' AND appName = :name AND completed IS NULL AND shipped = 0 AND blackedOut = 0 ORDER BY started DESC LIMIT 1")
    LoggedEvent lastOpenEvent(String name);

    @Query("SELECT count(*) FROM LoggedEvent;")
    Long allCount();

    @Query("SELECT COUNT(*) FROM LoggedEvent WHERE shipped = 0")
    Long unshippedCount();

    /**
     * Two intervals overlap when each starts before the other ends. Only completed usage events
     * count, and the event with the given id is excluded.
     */
    @Query("SELECT * FROM LoggedEvent WHERE source = 'USAGE_EVENT' AND id <> :id AND completed IS NOT NULL AND (  ( started > :started AND completed < :completed )   OR   ( completed > :started AND started < :completed ) ) AND ( completed > started ) LIMIT 1")
    LoggedEvent overlappingUsageEvent(long id, long started, long completed);

    @Update
    void update(LoggedEvent event);
}
