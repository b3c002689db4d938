package com.zaldevik.android.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.zaldevik.android.model.SentryLogEntry;

import java.util.List;

@Dao
public interface SentryLogEntryDao {
    @Insert
    Long insert(SentryLogEntry entry);

    /**
     * Entries with a null eventTime are left out, oldest first.
     */
    @Query("SELECT * FROM SentryLogEntry WHERE eventTime IS NOT NULL ORDER BY eventTime, id")
    List<SentryLogEntry> all();

    /**
     * The oldest of the newest hundred entries by id, or null while there are fewer than a
     * hundred. cleanup with its id keeps just those hundred.
     */
    @Query("SELECT * FROM SentryLogEntry ORDER BY id DESC LIMIT 1 OFFSET 99")
    SentryLogEntry hundredthOldest();

    /**
     * Deletes the entries whose id is lower than the given one.
     */
    @Query("DELETE FROM SentryLogEntry WHERE id < :id")
    void cleanup(Long id);
}
