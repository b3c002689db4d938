package com.zaldevik.android.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.zaldevik.android.model.TimeLog;

import java.util.List;

@Dao
public interface TimeLogDao {
    @Insert
    Long insert(TimeLog t);

    @Update
    void update(TimeLog t);

    @Query("SELECT * FROM TimeLog WHERE id = :logId")
    TimeLog get(Long logId);

    @Query("SELECT * FROM TimeLog ORDER BY id DESC LIMIT 100")
    List<TimeLog> all();

    @Query("SELECT * FROM TimeLog ORDER BY id DESC LIMIT 20")
    List<TimeLog> recent();

    @Query("SELECT * FROM TimeLog WHERE shipped IS NULL AND inFlight IS NULL")
    List<TimeLog> unprocessed();

    @Query("SELECT COUNT(*) FROM TimeLog WHERE shipped IS NULL AND inFlight IS NULL")
    Long unprocessedCount();

    @Query("SELECT * FROM TimeLog WHERE shipped IS NULL AND inFlight IS NOT NULL")
    List<TimeLog> pending();

    @Query("SELECT COUNT(*) FROM TimeLog WHERE shipped IS NULL AND inFlight IS NOT NULL")
    Long pendingCount();

    @Query("SELECT COUNT(*) FROM TimeLog")
    Long totalCount();

    @Query("DELETE FROM TimeLog WHERE opened < :when")
    void cleanup(Long when);
}
