package com.zaldevik.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * BroadcastReceiver listening for TIME_SET intents. On a clock change it resets
 * the last timelog send attempt and usage scan times to now and marks all data
 * as needing a fresh pull.
 */
public class OnTimeSetReceiver extends BroadcastReceiver {

	private static final String TAG = "rt:OnTimeSetReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
			long now = System.currentTimeMillis();
			SentryWrapper.logInfo(context, TAG, "Received a TIME_SET intent; resetting last timelog send attempt time to now: " + GlobalConstants.POSIX_DATE_FORMATTER.format(now));
			SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
			// Resetting these to now means the next send attempt and usage scan are measured from
			// the new clock, not from a time recorded under the old one.
			prefs.putLong("pref_log_send_attempt", now);
			prefs.putLong("usage_scanned", now); // initializes the last UsageStats scan to now
			// Same four pull-needed flags as HomeActivity.markDataStaleAndRefresh; the lists need
			// to stay in sync.
			prefs.putBoolean("activitiesDataPullNeeded", true);
			prefs.putBoolean("goalsDataPullNeeded", true);
			prefs.putBoolean("deviceTypesDataPullNeeded", true);
			prefs.putBoolean("webNotificationsDataPullNeeded", true);
			// apply() writes asynchronously, unlike the commit() in HomeActivity.
			prefs.apply();
		}
        else {
			SentryWrapper.logInfo(context, TAG, "Unrecognized intent: " + intent);
		}
	}

}
