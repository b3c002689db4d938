/*
 * Keeps web notifications for a data key cached locally and in step with the server, and reports
 * reads back to it. loadWebNotifications runs through NetworkBoundResource. It fetches when the
 * pull flag is set, nothing is cached, or the first cached notification is stale, and a successful
 * fetch replaces the stored notifications. deleteOldEntries removes notifications that expired
 * before the current server time. markRead stamps a notification locally, then sends it
 * asynchronously.
 */
package com.zaldevik.android.remote;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.api.ApiResponse;
import com.zaldevik.android.api.RailsApiService;
import com.zaldevik.android.db.WebNotificationDao;
import com.zaldevik.android.model.Resource;
import com.zaldevik.android.model.WebNotification;
import com.zaldevik.android.util.AppExecutors;
import com.zaldevik.android.util.UiUtils;

import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class for querying and recording server-side web notifications.
 */
public class WebNotificationsRemote extends RemoteBase {
	private final WebNotificationDao dao;

	@Inject
	public WebNotificationsRemote(Context context, AppExecutors appExecutors,
						   WebNotificationDao dao, RailsApiService railsApiService) {
		super(context, appExecutors, railsApiService);
		this.dao = dao;
	}

	public void deleteOldEntries() {
		appExecutors.diskIO().execute(new Runnable() {
			@Override
			public void run() {
				// The cutoff comes from UiUtils.currentServerTime(); the same instant is logged
				// and passed to the DAO.
				Calendar currentServerTime = UiUtils.currentServerTime();
				Log.w("WebNotifications", "Deleting webNotifications data that have expired before " +
					GlobalConstants.POSIX_DATE_FORMATTER.format(currentServerTime));
				dao.deleteExpiredBefore(currentServerTime.getTimeInMillis());
			}
		});

	}

	public LiveData<Resource<List<WebNotification>>> loadWebNotifications(String data_key) {

		// Read once here, so all shouldFetch calls of this resource use this value.
		final boolean refreshNeeded = prefs.getBoolean("webNotificationsDataPullNeeded", false);
		Log.i("WebNotifications", "Refresh needed: " + refreshNeeded);

		return new NetworkBoundResource<List<WebNotification>, List<WebNotification>>(appExecutors) {
			@Override
			public void saveCallResult(@NonNull List<WebNotification> webNotifications) {
				// The table is cleared before inserting, so notifications the server no longer
				// returns disappear; deleteAll is called without a key.
				dao.deleteAll();
				// An empty response leaves nothing stored, so the next load finds no first item
				// and shouldFetch returns true again.
				for (WebNotification item : webNotifications) {
					item.dataKey = data_key;
					item.updatedAt = System.currentTimeMillis();
					dao.insert(item);
				}
				edit.putBoolean("webNotificationsDataPullNeeded", false);
				edit.commit();
			}

			@Override
			public boolean shouldFetch(@Nullable List<WebNotification> dataList) {
				// Only the first cached notification decides staleness; a null or empty list
				// counts as no data.
				WebNotification data = null;
				if (dataList != null && !dataList.isEmpty()) {
					data = dataList.get(0);
				}
				boolean shouldFetch = refreshNeeded || data == null || data.isStale();
				// A null or blank key never fetches, whatever the cache holds.
				shouldFetch = (data_key != null && (data_key.trim().length() != 0)) && shouldFetch;
				return shouldFetch;
			}

			@NonNull
			@Override
			public LiveData<List<WebNotification>> loadFromDb() {
				return dao.findByKey(data_key);
			}

			@NonNull
			@Override
			public LiveData<ApiResponse<List<WebNotification>>> createCall() {
				// The data key is sent as the authorization value, prefixed with "Bearer: ".
				return railsApiService.getWebNotifications("Bearer: " + data_key);
			}
		}.asLiveData();
	}

	public void markRead(String auth_token, final WebNotification notification) {
		// Nothing is sent when any value is missing or the notification already has readAt, so a
		// second call on the same object sends no request.
		if (notification != null && auth_token != null &&
			notification.id != null && notification.readAt == null) {
			// readAt is set on the object before the request and is not reset on failure, where
			// onFailure only logs.
			notification.readAt = UiUtils.currentServerTime().getTimeInMillis();
			railsApiService.markRead(notification.id, "Bearer: " + auth_token, notification).
				enqueue(new Callback<ResponseBody>() {

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					Log.w("WebNotifications", "Got failure on markRead call: ", t);
				}

				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				}
			});
		}
	}
}
