/*
 * Sets up the Beacon support library when constructed and later opens its screen, logging in first
 * with the stored account email when there is one.
 */
package com.zaldevik.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvinia.beacon.Beacon;
import com.melvinia.beacon.model.BeaconConfigOverrides;
import com.melvinia.beacon.ui.BeaconActivity;

public class BeaconHelp {

    private SharedPreferences prefs;
    private Context context;

    public BeaconHelp(Context context) {
        this.context = context;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        new Beacon.Builder()
                .withBeaconId("YOUR_BEACON_ID")     // <- Update your ID here
                .build();

        // The overrides are set globally on Beacon, so they apply to every later open(), not just
        // this instance's.
        BeaconConfigOverrides overrides =
                new BeaconConfigOverrides(true, true, true, null, "#F5F0D8");
        Beacon.setConfigOverrides(overrides);
    }

    public void open() {
        // Login is called only when "pref_acct_email" is stored; without it the screen opens with
        // no login call.
        if (prefs.getString("pref_acct_email", null) != null) {
            Beacon.login(prefs.getString("pref_acct_email", ""));
        }
        BeaconActivity.open(context);
    }

}
