/*
 * Serves one day's goals for a data key by pairing GoalsForDayDao with the goals endpoint in a
 * NetworkBoundResource. Cached data is published first. A network pull happens when the goals pull
 * flag is set, no row exists, or the row is stale, and only for a non-blank key. Stored results
 * carry the request's key, day and save time. deleteOldEntries drops rows older than two calendar
 * days.
 */
package com.zaldevik.android.remote;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.zaldevik.android.api.ApiResponse;
import com.zaldevik.android.api.RailsApiService;
import com.zaldevik.android.db.GoalsForDayDao;
import com.zaldevik.android.model.GoalsForDay;
import com.zaldevik.android.model.Resource;
import com.zaldevik.android.util.AppExecutors;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.inject.Inject;

public class GoalsForDayRemote extends RemoteBase {
	private final GoalsForDayDao dao;

	@Inject
	public GoalsForDayRemote(Context context, AppExecutors appExecutors,
			GoalsForDayDao dao, RailsApiService railsApiService) {
		super(context, appExecutors, railsApiService);
		this.dao = dao;
	}

	public void deleteOldEntries() {
		appExecutors.diskIO().execute(new Runnable() {
			@Override
			public void run() {
				GregorianCalendar cal = new GregorianCalendar();
				// A cutoff two calendar days back, so yesterday's and today's rows survive a
				// cleanup.
				cal.add(Calendar.DAY_OF_MONTH, -2);
				Log.w("rt:GoalsForDay", "Deleting goalsForDay data older than " + cal.getTimeInMillis());
				dao.deleteOlderThan(cal.getTimeInMillis());
			}
		});

	}

	public LiveData<Resource<GoalsForDay>> loadGoalsForDay(String data_key, final String day) {

		// Captured once, so every shouldFetch call of this resource sees the value read here.
		final boolean refreshNeeded = prefs.getBoolean("goalsDataPullNeeded", false);
		Log.i("rt:GoalsForDay", "Refresh needed: " + refreshNeeded);

		return new NetworkBoundResource<GoalsForDay, GoalsForDay>(appExecutors) {
			@Override
			public void saveCallResult(@NonNull GoalsForDay item) {
				// Stamping with the requested key and day keeps the row findable by loadFromDb,
				// which is observed again right after saving.
				item.dataKey = data_key;
				item.day = day;
				item.updatedAt = System.currentTimeMillis();
				dao.insert(item);
				edit.putBoolean("goalsDataPullNeeded", false);
				// commit writes synchronously; this runs on the disk executor, where
				// saveCallResult is called, so the main thread does not wait on it.
				edit.commit();
			}

			@Override
			public boolean shouldFetch(@Nullable GoalsForDay data) {
				boolean shouldFetch = refreshNeeded || data == null || data.isStale();
				// With a null or blank key the answer is false whatever the cache holds.
				shouldFetch = (data_key != null && (data_key.trim().length() != 0)) && shouldFetch;
				return shouldFetch;
			}

			@NonNull
			@Override
			public LiveData<GoalsForDay> loadFromDb() {
				return dao.findByKey(data_key, day);
			}

			@NonNull
			@Override
			public LiveData<ApiResponse<GoalsForDay>> createCall() {
				return railsApiService.getGoalsForDay(data_key, day, day);
			}
		}.asLiveData();
	}
}
