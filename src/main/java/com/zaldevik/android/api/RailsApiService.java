/*
 * Declares the Retrofit endpoints the app calls on its web API: reading and marking web
 * notifications, and reading per-day device-type ranks, activity buckets and goals.
 * RailsApiServiceFactory builds the implementation; its LiveData call adapter lets the four read
 * methods return LiveData<ApiResponse<...>>, while markRead returns a plain Call that the caller
 * must execute or enqueue. Each method takes its credential as an argument, either an
 * Authorization header or a key query parameter.
 */
package com.zaldevik.android.api;

import androidx.lifecycle.LiveData;

import com.zaldevik.android.model.BucketedActivitiesForDay;
import com.zaldevik.android.model.GoalsForDay;
import com.zaldevik.android.model.RankedDeviceTypesForDay;
import com.zaldevik.android.model.WebNotification;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RailsApiService {
	
	@GET("api/resource/web_notifications")
	LiveData<ApiResponse<List<WebNotification>>> getWebNotifications(
		@Header("Authorization") String authorization);
	
	/**
	 * The leading slash makes Retrofit resolve this path from the host root of the base URL,
	 * unlike the other relative paths; the body goes through the WebNotificationSerializer
	 * registered in the factory.
	 */
	@Headers("Content-Type: application/json")
	@PUT("/api/resource/web_notifications/{id}")
	Call<ResponseBody> markRead(
		@Path("id") Long id,
		@Header("Authorization") String authorization,
		@Body WebNotification notification);

	/**
	 * The fixed query already holds format, grouping, taxonomy and extra_filters; Retrofit appends
	 * key, restrict_begin and restrict_end after them.
	 */
	@GET("api/v2/data?format=json&by=rank&taxonomy=devicetypes&extra_filters={\"include_ios_override\":\"false\"}")
	LiveData<ApiResponse<RankedDeviceTypesForDay>> getRankedDeviceTypesForDay(
		@Query("key") String key,
		@Query("restrict_begin") String restrict_begin,
		@Query("restrict_end") String restrict_end
	);

	@GET("api/v2/data?format=json&by=interval&taxonomy=activity&extra_filters={\"include_ios_override\":\"false\"}")
	LiveData<ApiResponse<BucketedActivitiesForDay>> getBucketedActivitiesForDay(
		@Query("key") String key,
		@Query("restrict_begin") String restrict_begin,
		@Query("restrict_end") String restrict_end
	);

	@GET("api/v2/data?format=json&by=day&interval=day&taxonomy=goals&extra_filters={\"include_ios_override\":\"false\"}")
	LiveData<ApiResponse<GoalsForDay>> getGoalsForDay(
		@Query("key") String key,
		@Query("restrict_begin") String restrict_begin,
		@Query("restrict_end") String restrict_end
	);
}
