/*
 * Troubleshooting screen that applies the theme and hosts a TroubleFragment in its container view.
 * It exposes an injected dispatching injector so that fragments it hosts can be injected. It also
 * offers a static helper that turns the database's ten most recent logged events into a JSON array
 * of their string forms.
 */
package com.zaldevik.android;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldevik.android.db.AppDb;
import com.zaldevik.android.model.LoggedEvent;
import com.zaldevik.android.ui.TroubleFragment;
import com.zaldevik.android.util.UiUtils;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;

public class TroubleActivity extends AppCompatActivity implements HasAndroidInjector {

	@Inject
	DispatchingAndroidInjector<Object> dispatchingAndroidInjector;

	public static final String TAG = "rt:TroubleActivity";

	@Override
	public AndroidInjector<Object> androidInjector() {
		// Returned to hosted fragments when they request injection, so this field must be injected
		// before any fragment attaches.
		return this.dispatchingAndroidInjector;
	}

	/**
	 * The ten newest logged events, for the older client's app usage debug log.
	 */
	public static JSONArray getAppUsageAsJSON(Context context) throws JSONException {
		JSONArray events = new JSONArray();
		// The DAO query controls which ten events are returned and in what order; the order is
		// kept in the array, and an empty table gives an empty array.
		for (LoggedEvent event : AppDb.getInstance(context).thisLoggedEventDao().tenMostRecentEvents()) {
			events.put(event.toString());
		}
		return events;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before setContentView so the layout inflates with the chosen theme.
		UiUtils.setTheme(this);

		setContentView(R.layout.trouble_activity);

		final TroubleFragment troubleFragment = TroubleFragment.newInstance();
		// replace, not add, so a recreated activity does not stack a second fragment in the same
		// container.
		getSupportFragmentManager().beginTransaction().replace(R.id.troubleContainer, troubleFragment).commit();
	}

}
