/*
 * Walks the user through granting usage-access permission and records the outcome in the default
 * shared preferences. On devices below API 21, onResume skips straight to HomeActivity. Otherwise
 * the continue button opens the system usage-access settings for a result. When control comes
 * back, onActivityResult sets the tracking preferences from the Permissions check and starts
 * HomeActivity whether or not access was granted.
 */
package com.zaldevik.common.android;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevik.android.R;
import com.zaldevik.android.TutorialActivity;
import com.zaldevik.android.managers.Permissions;

public class AppUsageStatsTutorialActivity extends TutorialActivity {

    // Log tag
    private static final String TAG = "rt:AppUsageTutorial";

    /**
     * Request code that ties the settings screen's result back to this activity; onActivityResult
     * ignores results with any other code.
     */
    private static final int APP_USAGE_STATS_REQUEST = 777;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "App usage stats tutorial activity");
        // No title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_usage_tutorial);
    }

    @TargetApi(21)
    @Override
    public void onResume() {
        super.onResume();
        // The usage-access settings action only exists from Lollipop on, so older devices finish
        // this activity at once and go home without seeing the tutorial.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final Intent resume = new Intent(this.getBaseContext(), HomeActivity.class);
            startActivity(resume);
            finish();
            return;
        }

    }

    @TargetApi(21)
    public void clickedAppUsageTutorialContinue(View view) {
        Log.i(TAG, "clicked app usage tutorial continue");

        try {
            Intent appUsageIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // The request code is what lets onActivityResult pick out this return from the
            // settings screen.
            startActivityForResult(appUsageIntent, APP_USAGE_STATS_REQUEST);
        } catch (ActivityNotFoundException e) {
            // Fall back to warning text - this should never happen though
            Log.e(TAG, "Device has app usage ready android, but no implementation in settings?");
            // The warning goes into the layout's warning view when it has one; otherwise a long
            // centred toast is shown instead.
            TextView warning = (TextView) findViewById(R.id.warning_view);
            if (warning != null) {
                warning.setText(R.string.warning_broken_app_usage, TextView.BufferType.SPANNABLE);
            } else {
                showToast(R.string.toast_broken_app_usage);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read; whether access was granted is decided only by asking Permissions
        // after the user returns from settings.
        if (requestCode == APP_USAGE_STATS_REQUEST) {
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
            if (new Permissions(this).hasAppUsageStatsPermission()) {
                // Permission granted - enable app tracking
                prefs.putBoolean("pref_cbox_track_apps", true);
                prefs.apply();
                // Unlike the pre-Lollipop path in onResume, this activity is not finished before
                // HomeActivity starts.
                final Intent resume = new Intent(this.getBaseContext(), HomeActivity.class);
                startActivity(resume);
            } else {
                // Permission not granted - disable app and detail tracking
                Log.e(TAG, "Returned from app usage request without the needed permission - disabling app tracking");
                prefs.putBoolean("pref_cbox_track_apps", false);
                // Detail tracking is switched off together with app tracking, while the granted
                // branch leaves pref_cbox_detail as it was.
                prefs.putBoolean("pref_cbox_detail", false);
                prefs.apply();
                // Warn user, then resume
                showToast(R.string.app_usage_permission_mandatory);
                final Intent resume = new Intent(this.getBaseContext(), HomeActivity.class);
                startActivity(resume);
            }
        }
    }

    // Util
    private void showToast(int msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
