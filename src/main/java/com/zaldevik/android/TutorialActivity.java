/*
 * Tutorial screen that applies the theme and, when skipped, routes onward based on the "fromWhere"
 * extra. clickedHelp opens the activation help screen, showSnackbar shows a long snackbar, and
 * clickedSkip delegates to startNextActivity, which picks the next screen.
 */
package com.zaldevik.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.zaldevik.android.util.UiUtils;

public class TutorialActivity extends Activity {

	@Override public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.setTheme(this);
	}

	public void clickedHelp(final View v) {
		startActivity(new Intent(this, ActivationHelpActivity.class));
	}

	/**
	 * LENGTH_LONG keeps the message up for the longer standard duration.
	 */
	public void showSnackbar(final View view, final int textResource) {
		Snackbar.make(view, textResource, Snackbar.LENGTH_LONG)
			.show();
	}

	/**
	 * Defaults to HomeActivity; "activation" goes to ActivationActivity, and "settings" goes to
	 * HomeActivity with the notification-to-settings action. Any other value, or a missing extra,
	 * keeps the default.
	 */
	public void startNextActivity() {
		Intent incomingIntent = this.getIntent();
		Intent nextIntent = new Intent(this.getBaseContext(), HomeActivity.class);

		if (incomingIntent != null) {
			Bundle extras = incomingIntent.getExtras();
			if (extras != null) {
				String fromWhere = extras.getString("fromWhere");
				if (fromWhere != null) {
					if (fromWhere.equals("activation")) {
						nextIntent = new Intent(this.getBaseContext(), ActivationActivity.class);
					}
					else if (fromWhere.equals("settings")) {
						nextIntent = new Intent(this.getBaseContext(), HomeActivity.class);
						nextIntent.setAction("com.zaldevik.android.action.NOTIFICATION_TO_SETTINGS");
					}
				}
			}
		}

		startActivity(nextIntent);
	}

	public void clickedSkip(final View v) {
		startNextActivity();
	}
}
