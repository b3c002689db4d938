/*
 * Adds an id to a start/complete timespan and writes all three as a JSON object or a readable
 * string. Both outputs format the times with the shared POSIX formatter. An unset time becomes ""
 * in JSON and "null" in toString.
 */
package com.zaldevik.android.model;

import com.zaldevik.android.GlobalConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanningPause extends Timespan {

	public Long id;
	
	public JSONObject asJSON() throws JSONException {
		JSONObject json = new JSONObject();
		
		// With a null id, org.json's put removes the key, so "id" is left out.
		json.put("id", id);
		
		if (started == null) {
			json.put("started", "");
		}
		else {
			json.put("started", GlobalConstants.POSIX_DATE_FORMATTER.format(started));
		}
		
		if (completed == null) {
			json.put("completed", "");
		}
		else {
			json.put("completed", GlobalConstants.POSIX_DATE_FORMATTER.format(completed));
		}
		
		return json;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ScanningPause{id=" + id);
		
		if (started != null) {
			sb.append(", started=");
			sb.append(GlobalConstants.POSIX_DATE_FORMATTER.format(started));
		}
		else {
			sb.append(", started=null");
		}

		if (completed != null) {
			sb.append(", completed=");
			sb.append(GlobalConstants.POSIX_DATE_FORMATTER.format(completed));
		}
		else {
			sb.append(", completed=null");
		}
		
		return sb.toString();
	}
}
