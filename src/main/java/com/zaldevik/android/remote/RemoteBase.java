/*
 * Holds what each remote subclass shares: the API service, the executors, and the default shared
 * preferences with one editor opened up front. Subclasses use the preferences to read their pull
 * flags and the editor to clear them.
 */
package com.zaldevik.android.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.zaldevik.android.api.RailsApiService;
import com.zaldevik.android.util.AppExecutors;

import javax.inject.Inject;

public class RemoteBase {
	@NonNull
	final RailsApiService railsApiService;
	@NonNull
	final AppExecutors appExecutors;
	@NonNull
	SharedPreferences prefs;
	@NonNull
	SharedPreferences.Editor edit;

	@Inject
	@SuppressLint("CommitPrefEdits")
	public RemoteBase(Context context, AppExecutors appExecutors, RailsApiService railsApiService) {
		this.railsApiService = railsApiService;
		this.appExecutors = appExecutors;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// One editor is kept for the object's lifetime and reused by every commit from subclasses.
		edit = prefs.edit();
	}
}
