/*
 * Serves one day's ranked device types for a data key. A NetworkBoundResource over
 * RankedDeviceTypesForDayDao and the matching API call publishes the cached row first. It
 * refetches when the device-types pull flag is set, the row is missing, or the row is stale. Each
 * successful save clears that flag and records the save time. deleteOldEntries removes rows older
 * than a two-day cutoff on the disk executor.
 */
package com.zaldevik.android.remote;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.zaldevik.android.api.ApiResponse;
import com.zaldevik.android.api.RailsApiService;
import com.zaldevik.android.db.RankedDeviceTypesForDayDao;
import com.zaldevik.android.model.RankedDeviceTypesForDay;
import com.zaldevik.android.model.Resource;
import com.zaldevik.android.util.AppExecutors;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.inject.Inject;

public class RankedDeviceTypesForDayRemote extends RemoteBase {
	private final RankedDeviceTypesForDayDao dao;

	@Inject
	public RankedDeviceTypesForDayRemote(Context context, AppExecutors appExecutors,
			RankedDeviceTypesForDayDao dao, RailsApiService railsApiService) {
		super(context, appExecutors, railsApiService);
		this.dao = dao;
	}

	public void deleteOldEntries() {
		appExecutors.diskIO().execute(new Runnable() {
			@Override
			public void run() {
				GregorianCalendar cal = new GregorianCalendar();
				// The calendar moves back two days on the local calendar, crossing month ends
				// correctly: 2 January becomes 31 December.
				cal.add(Calendar.DAY_OF_MONTH, -2);
				Log.w("rt:RankedDeviceTypes", "Deleting rankedDeviceTypesForDay data older than " + cal.getTimeInMillis());
				dao.deleteOlderThan(cal.getTimeInMillis());
			}
		});

	}

	public LiveData<Resource<RankedDeviceTypesForDay>> loadRankedDeviceTypesForDay(String data_key, final String day) {

		// Read once per load call; later flag changes are seen only by later calls.
		final boolean refreshNeeded = prefs.getBoolean("deviceTypesDataPullNeeded", false);
		Log.i("rt:RankedDeviceTypes", "Refresh needed: " + refreshNeeded);

		return new NetworkBoundResource<RankedDeviceTypesForDay, RankedDeviceTypesForDay>(appExecutors) {
			@Override
			public void saveCallResult(@NonNull RankedDeviceTypesForDay item) {
				item.dataKey = data_key;
				item.day = day;
				// updatedAt is set to the save time, so the age of a row counts from when it was
				// stored, not from the response.
				item.updatedAt = System.currentTimeMillis();
				dao.insert(item);
				edit.putBoolean("deviceTypesDataPullNeeded", false);
				// Clearing the flag only after a successful insert means a failed request leaves
				// it set, and the next load fetches again.
				edit.commit();
			}

			@Override
			public boolean shouldFetch(@Nullable RankedDeviceTypesForDay data) {
				boolean shouldFetch = refreshNeeded || data == null || data.isStale();
				// A null or blank key disables fetching regardless of the cache or flag.
				shouldFetch = (data_key != null && (data_key.trim().length() != 0)) && shouldFetch;
				return shouldFetch;
			}

			@NonNull
			@Override
			public LiveData<RankedDeviceTypesForDay> loadFromDb() {
				return dao.findByKey(data_key, day);
			}

			@NonNull
			@Override
			public LiveData<ApiResponse<RankedDeviceTypesForDay>> createCall() {
				return railsApiService.getRankedDeviceTypesForDay(data_key, day, day);
			}
		}.asLiveData();
	}
}
