package com.zaldevik.android.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class WebNotification {
	public Long id;
	@SerializedName("dataKey") public String dataKey;
	@SerializedName("read_at") public Long readAt;
	@SerializedName("dismissed_at") public Long dismissedAt;
	@SerializedName("expires_at") public Long expiresAt;
	@SerializedName("created_at") public Long createdAt;
	@SerializedName("updated_at") public Long updatedAt;
	@SerializedName("subject") public String subject;
	@SerializedName("body") public String body;
	@SerializedName("icon") public String icon;
	@SerializedName("cta_url") public String ctaURL;
	@SerializedName("cta_text") public String ctaText;

	public boolean isDismissed() {
		// Dismissed means any dismissed_at value was parsed, whatever its time.
		return dismissedAt != null;
	}

	/**
	 * Compares the current time, taken from a calendar in the Pacific time zone, with expiresAt.
	 *
	 * @return Whether this notification has expired.
	 */
	public boolean isExpired() {
		// A notification with no expiry never expires.
		if (expiresAt == null) return false;

		final Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("America/Los_Angeles"));
		// An instant in millis is the same in every zone, so the Pacific calendar gives the plain
		// current epoch time. It counts as expired from exactly expiresAt on.
		return calendar.getTimeInMillis() >= expiresAt;
	}

	/**
	 * updatedAt must be non-null; unboxing throws otherwise.
	 */
	public boolean isStale() {
		// A model with a non-positive updatedAt property is stale
		if (updatedAt <= 0L) {
			Log.e("WebNotification", "updatedAt <= 0, this model is stale");
			return true;
		}

		// A model with an updatedAt set in the future should be refreshed
		if (updatedAt > System.currentTimeMillis()) {
			Log.e("WebNotification", "updatedAt in the future, this model is stale");
			return true;
		}

		// 60 * 2 * 1000 = 120000 ms. Updated 120001 ms ago is stale; 120000 ms ago is not.
		return System.currentTimeMillis() - updatedAt > 60 * 2 * 1000; // 2 minutes
	}

	@Override
	public String toString() {
		// The output includes isExpired(), so it varies with the current time.
		return "WebNotification{" +
				"id=" + id +
				", dataKey='" + dataKey + '\'' +
				", readAt=" + readAt +
				", dismissedAt=" + dismissedAt +
				", expiresAt=" + expiresAt +
				", createdAt=" + createdAt +
				", updatedAt=" + updatedAt +
				", subject='" + subject + '\'' +
				", body='" + body + '\'' +
				", icon='" + icon + '\'' +
				", ctaURL='" + ctaURL + '\'' +
				", ctaText='" + ctaText + '\'' +
				", isExpired? " + isExpired() +
				'}';
	}
}
