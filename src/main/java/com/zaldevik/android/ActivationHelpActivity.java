/*
 * Shows the activation help screen with the app's version, a button that opens TroubleActivity,
 * and site help through BeaconHelp. In debuggable builds, a long press on the trouble button adds
 * one to the pref_target_url_toggle preference and shows the web target that
 * WebApiHttpClient.getUrlClientWebUI then reports. A snackbar also shows the current target when
 * the screen opens.
 */
package com.zaldevik.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.zaldevik.android.managers.WebApiHttpClient;
import com.zaldevik.android.util.BeaconHelp;
import com.zaldevik.android.util.UiUtils;

public class ActivationHelpActivity extends AppCompatActivity {
    public static final String TAG = "rt:ActivationHelp";

    private SharedPreferences prefs;
    private BeaconHelp beaconHelp;

    private void makeSnack(View v, String msg) {
        Snackbar.make(v, msg, Snackbar.LENGTH_LONG).show();
    }

    public void clickedOpenTrouble(View v) {
        Intent troubleIntent = new Intent(this, TroubleActivity.class);
        startActivity(troubleIntent);
    }

    public void clickedSiteHelp(View v) {
        beaconHelp.open();
    }

    @Override
    public void onResume() {
        // All setup happens in onResume, so the theme, layout and helpers are rebuilt each time
        // the screen returns.
        super.onResume();

        UiUtils.setTheme(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        beaconHelp = new BeaconHelp(this);

        setContentView(R.layout.help_activation);
        final View baseView = findViewById(R.id.helpFragment);
        final Button button = (Button)findViewById(R.id.button_open_trouble);
        final TextView version = (TextView)findViewById(R.id.help_version_number);
        try {
            // The version text reads as the help label, a space, then versionName:versionCode. If
            // the package lookup fails, the text is left as the layout had it.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            CharSequence helpText = getText(R.string.help_zaldevik_version);
            version.setText(helpText+" "+info.versionName+":"+info.versionCode);
        } catch(PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "package not found", ex);
        }
        // This is non-zero only when the app is built debuggable; other builds skip the developer
        // hook below.
        int flags = this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;

        if (button != null) {
            boolean dbg = flags != 0;
            if (dbg) {
                button.setLongClickable(true);
                button.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // hook: switch developer targets URLs
                        int t = prefs.getInt("pref_target_url_toggle", 0);
                        // The counter only grows, by one per long press. The snackbar reports that
                        // the new target applies after a restart.
                        final SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("pref_target_url_toggle", ++t);
                        editor.apply();
                        makeSnack(baseView, "Target changed: "+WebApiHttpClient.getUrlClientWebUI(getBaseContext())+" - Must restart app to apply change");
                        return true;
                    }
                });
                makeSnack(baseView, "Target currently: "+WebApiHttpClient.getUrlClientWebUI(this));
            }
        }
    }
}
