/*
 * Builds a new RailsApiService on every call. It reads the base URL for the context from
 * WebApiHttpClient, then wraps an OkHttp client and a Gson instance carrying the WebNotification
 * adapters into a Retrofit instance that can also return LiveData. Nothing is cached, so a caller
 * that wants one shared client must keep the returned service.
 */
package com.zaldevik.android.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zaldevik.android.managers.WebApiHttpClient;
import com.zaldevik.android.model.WebNotification;
import com.zaldevik.android.model.WebNotificationDeserializer;
import com.zaldevik.android.model.WebNotificationSerializer;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RailsApiServiceFactory {
	
	public static RailsApiService getInstance(Context context) {
		String baseUrl = WebApiHttpClient.getUrlClientWebAPI(context);
		Log.i("rt:RailsApiService", "Initialized Rails service with Base URL: " + baseUrl);
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// With level NONE the interceptor stays in the chain but logs nothing; raise the level to
		// see traffic.
		logging.setLevel(HttpLoggingInterceptor.Level.NONE);
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();
		
		// Gson matches adapters on these exact types, so only a List<WebNotification> response
		// uses the deserializer and only a lone WebNotification, such as the markRead body, uses
		// the serializer.
		Type webNotificationListType = new TypeToken<List<WebNotification>>(){}.getType();
		Type webNotificationType = new TypeToken<WebNotification>(){}.getType();
		Gson weirdRailsGson = new GsonBuilder()
			.registerTypeAdapter(webNotificationListType, new WebNotificationDeserializer())
			.registerTypeAdapter(webNotificationType, new WebNotificationSerializer())
			.create();

		// Retrofit rejects a base URL whose path does not end in a slash, so the value from
		// WebApiHttpClient must end in one.
		Retrofit retrofit = new Retrofit.Builder()
			.baseUrl(baseUrl)
			.client(client)
			.addConverterFactory(GsonConverterFactory.create(weirdRailsGson))
			.addCallAdapterFactory(new LiveDataCallAdapterFactory())
			.build();

		return retrofit.create(RailsApiService.class);
	}
	
}
