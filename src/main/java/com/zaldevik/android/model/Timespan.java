/*
 * Holds a start and completion time. Each can be set from a Calendar, where null means now, or
 * from epoch milliseconds.
 */
package com.zaldevik.android.model;

import java.util.Calendar;

public class Timespan {
	
	public Calendar started;
	public Calendar completed;
	
	public void start(Calendar c) { 
		started = c == null ? Calendar.getInstance() : c;
	}
	
	/**
	 * A new Calendar in the default time zone is set to the given instant.
	 */
	public void start(long msSinceEpoch) {
		started = Calendar.getInstance();
		started.setTimeInMillis(msSinceEpoch);		
	} 
	
	public void complete(Calendar c) {  
		completed = c == null ? Calendar.getInstance() : c;
	}
	
	public void complete(long msSinceEpoch) {
		completed = Calendar.getInstance();
		completed.setTimeInMillis(msSinceEpoch);
	}
}
