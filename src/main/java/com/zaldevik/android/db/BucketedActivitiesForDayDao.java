package com.zaldevik.android.db;

import androidx.lifecycle.LiveData;

import com.zaldevik.android.model.BucketedActivitiesForDay;

public interface BucketedActivitiesForDayDao {
	/**
	 * Looks up by the date string and kind together.
	 */
	LiveData<BucketedActivitiesForDay> findByKey(String date, String kind);
	
	void insert(BucketedActivitiesForDay activities);
	
	/**
	 * The cutoff is in milliseconds, not seconds.
	 */
	void deleteOlderThan(long timestampInMilliseconds);
}
