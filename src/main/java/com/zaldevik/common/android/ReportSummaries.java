package com.zaldevik.common.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last report summary the server sent (api/data/&lt;perspective&gt;) for each perspective and
 * time frame, kept in the private preferences file "report_summaries" under
 * "&lt;perspective&gt;/&lt;time frame&gt;". The fields are read from the report: total_duration
 * (seconds, null when absent), timeframe_days, pulse (0..100); json is the whole report.
 */
public class ReportSummaries {

	private static final String FILE = "report_summaries";

	final String perspective;
	final JSONObject json;
	final Integer totalDuration;
	final Integer timeframeDays;
	final int pulse;

	private ReportSummaries(String perspective, JSONObject json) {
		this.perspective = perspective;
		this.json = json;
		this.totalDuration = json.has("total_duration") ? json.optInt("total_duration") : null;
		this.timeframeDays = json.optInt("timeframe_days", 1);
		this.pulse = json.optInt("pulse");
	}

	/** True for the report of this device alone, false for all the account's devices. */
	boolean isThisDevice() {
		return "android_this_device_summary".equals(perspective);
	}

	/** The persisted report, or null if there is none or it can't be read. */
	static ReportSummaries load(String perspective, String timeFrame, Context context) {
		String stored = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(perspective + "/" + timeFrame, null);
		try {
			return stored == null ? null : new ReportSummaries(perspective, new JSONObject(stored));
		} catch (JSONException e) {
			return null;
		}
	}

	/** Stores the report; false if it could not be written. */
	static boolean persist(String perspective, String timeFrame, JSONObject report, Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
				.putString(perspective + "/" + timeFrame, report.toString()).commit();
	}

	static void eraseAllPersisted(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
		edit.clear().commit();
	}
}
