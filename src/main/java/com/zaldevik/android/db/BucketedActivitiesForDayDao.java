package com.zaldevik.android.db;

import androidx.lifecycle.LiveData;

import com.zaldevik.android.model.BucketedActivitiesForDay;

public interface BucketedActivitiesForDayDao {
	/**
	 * Looks up by the data key and the local date ("yyyy-MM-dd") together.
	 */
	LiveData<BucketedActivitiesForDay> findByKey(String dataKey, String localDate);
	
	void insert(BucketedActivitiesForDay activities);
	
	/**
	 * The cutoff is in milliseconds, not seconds.
	 */
	void deleteOlderThan(long timestampInMilliseconds);
}
