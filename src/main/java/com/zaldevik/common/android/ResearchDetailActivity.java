/*
 * Looks up one research project by id in the JSON map stored in preferences and shows its name and
 * opt-out state. If the project is not in the map, the activity closes itself.
 */
package com.zaldevik.common.android;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zaldevik.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the research project whose id the extra "id" gives, from the membership list that the
 * older client keeps in the preference "researches": its name and whether the user opted out.
 */
public class ResearchDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.research_detail);
		// A missing extra becomes the key -1, which normally has no entry and so ends in the catch
		// below.
		final String id = String.valueOf(getIntent().getIntExtra("id", -1));
		try {
			// An unset preference parses as an empty object, so getJSONObject then throws and the
			// activity finishes.
			JSONObject researches = new JSONObject(PreferenceManager.getDefaultSharedPreferences(this).getString("researches", "{}"));
			Research research = DatabaseHelper.getResearchFromKeyAndJSON(id, researches.getJSONObject(id));
			((TextView) findViewById(R.id.research_name)).setText(research.display_name);
			((TextView) findViewById(R.id.research_status)).setText(research.opt_out ? R.string.research_opted_out : R.string.research_taking_part);
		} catch (JSONException e) {
			// not among the memberships (any more): nothing to show
			finish();
		}
	}
}
