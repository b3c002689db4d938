/*
 * Holds a log entry's id, event time and message, and prints them in toString.
 */
package com.zaldevik.android.model;

import java.util.Calendar;

public class SentryLogEntry {
	
	public Long id;
	public Calendar eventTime;
	public String message;

	@Override
	public String toString() {
		return "SentryLogEntry{id=" + id + ", eventTime=" + eventTime + ", message='" + message + "'}";
	}
}
