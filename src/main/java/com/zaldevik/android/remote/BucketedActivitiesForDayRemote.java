/*
 * Serves one day's bucketed activities for a data key through NetworkBoundResource. The cached row
 * from BucketedActivitiesForDayDao is shown first. The server is asked only when the activities
 * pull flag in shared preferences is set, nothing is cached, or the cached row reports itself
 * stale. A successful response is stamped, stored, and clears the flag. deleteOldEntries prunes
 * old rows on the disk executor.
 */
package com.zaldevik.android.remote;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.zaldevik.android.api.ApiResponse;
import com.zaldevik.android.api.RailsApiService;
import com.zaldevik.android.db.BucketedActivitiesForDayDao;
import com.zaldevik.android.model.BucketedActivitiesForDay;
import com.zaldevik.android.model.Resource;
import com.zaldevik.android.util.AppExecutors;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.inject.Inject;

public class BucketedActivitiesForDayRemote extends RemoteBase {
	private final BucketedActivitiesForDayDao dao;

	@Inject
	public BucketedActivitiesForDayRemote(Context context, AppExecutors appExecutors,
								   BucketedActivitiesForDayDao dao, RailsApiService railsApiService) {
		super(context, appExecutors, railsApiService);
		this.dao = dao;
	}

	public void deleteOldEntries() {
		appExecutors.diskIO().execute(new Runnable() {
			@Override
			public void run() {
				GregorianCalendar cal = new GregorianCalendar();
				// Subtracting through the calendar handles month and year rollover, e.g. 1 March
				// minus two days gives 27 or 28 February; the time of day is kept.
				cal.add(Calendar.DAY_OF_MONTH, -2);
				Log.w("rt:BucketedActivities", "Deleting bucketedActivitiesForDay data older than " + cal.getTimeInMillis());
				dao.deleteOlderThan(cal.getTimeInMillis());
			}
		});

	}

	public LiveData<Resource<BucketedActivitiesForDay>> loadBucketedActivitiesForDay(String data_key, final String day) {

		// The flag is read once, when this method runs, so a flag set later does not change the
		// resource returned here.
		final boolean refreshNeeded = prefs.getBoolean("activitiesDataPullNeeded", false);
		Log.i("rt:BucketedActivities", "Refresh needed: " + refreshNeeded);

		return new NetworkBoundResource<BucketedActivitiesForDay, BucketedActivitiesForDay>(appExecutors) {
			@Override
			public void saveCallResult(@NonNull BucketedActivitiesForDay item) {
				// Key, day and time come from the request rather than the response, so the stored
				// row is the one findByKey in loadFromDb looks up.
				item.dataKey = data_key;
				item.day = day;
				item.updatedAt = System.currentTimeMillis();
				dao.insert(item);
				edit.putBoolean("activitiesDataPullNeeded", false);
				edit.commit();
			}

			@Override
			public boolean shouldFetch(@Nullable BucketedActivitiesForDay data) {
				boolean shouldFetch = refreshNeeded || data == null || data.isStale();
				// A null or blank key never fetches, even when nothing is cached, so only the
				// database value is published.
				shouldFetch = (data_key != null && (data_key.trim().length() != 0)) && shouldFetch;
				return shouldFetch;
			}

			@NonNull
			@Override
			public LiveData<BucketedActivitiesForDay> loadFromDb() {
				return dao.findByKey(data_key, day);
			}

			@NonNull
			@Override
			public LiveData<ApiResponse<BucketedActivitiesForDay>> createCall() {
				return railsApiService.getBucketedActivitiesForDay(data_key, day, day);
			}
		}.asLiveData();
	}
}
