/*
 * Declares insert, update, lookup, listing and cleanup queries on the scanningPause table.
 */
package com.zaldevik.android.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.zaldevik.android.model.ScanningPause;

import java.util.List;

@Dao
public interface ScanningPauseDao {
    @Insert
    Long insert(ScanningPause pause);

    @Update
    void update(ScanningPause pause);

    @Query("SELECT * FROM scanningPause WHERE scanningPause.pauseUntil > :startTime limit 1")
    Long pausesForTime(Long startTime);

    @Query("SELECT * FROM scanningPause")
    List<ScanningPause> all();

    @Query("SELECT * FROM scanningPause WHERE scanningPause.id = :id limit 1")
    ScanningPause get(Long id);

    /**
     * The comparison is strict: a pause ending exactly at cutoffTime is kept. pausesForTime
     * likewise needs pauseUntil strictly after startTime.
     */
    @Query("DELETE FROM scanningPause WHERE scanningPause.pauseUntil < :cutoffTime")
    void cleanup(Long cutoffTime);
}
