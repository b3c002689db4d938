package com.zaldevik.android.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zaldevik.android.model.RankedDeviceTypesForDay;

@Dao
public interface RankedDeviceTypesForDayDao {
    /**
     * dataKey binds to the dataKey column and localDate to day. It yields null when nothing
     * matches and updates when the table changes.
     */
    @Query("SELECT * FROM RankedDeviceTypesForDay WHERE dataKey = ? AND day = ?")
    LiveData<RankedDeviceTypesForDay> findByKey(String dataKey, String localDate);

    /**
     * REPLACE overwrites the existing row that has the same dataKey and day.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RankedDeviceTypesForDay deviceTypes);

    // Clean up rows updated at or before this timestamp
    @Query("DELETE FROM RankedDeviceTypesForDay WHERE updatedAt <= ?")
    void deleteOlderThan(long timestamp);
}
