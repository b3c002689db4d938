/*
 * Tutorial step that sends the user to the system Do Not Disturb access settings and records
 * whether access was granted. A continue click opens that settings screen for a result. On return,
 * onActivityResult checks the permission directly, stores the answer in the DND focus-time
 * preference and moves on. Devices below API 23 skip the step from onResume.
 */
package com.zaldevik.android;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.zaldevik.android.util.Versions;

public class DNDPermissionTutorialActivity extends TutorialActivity {
    private static final String TAG = "rt:DNDPermTutorial";

    @SuppressWarnings("FieldCanBeLocal")
    private static final int DND_PERMISSION_REQUEST = 778; // Arbitrary value; must fit in 16 bits

    @TargetApi(23)
    public void clickedDNDPermissionTutorialContinue(View v) {
        Log.i(TAG, "clicked DND permission tutorial continue");

        try {
            // Opens the system screen where the user grants notification policy access; the
            // request code ties the return to onActivityResult.
            Intent requestPermission = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            this.startActivityForResult(requestPermission, DND_PERMISSION_REQUEST);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Device has DND permission ready android, but no implementation in settings?");
            showSnackbar(v, R.string.warning_broken_dnd_permission);
        }
    }

    @TargetApi(23)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored.
        if (requestCode == DND_PERMISSION_REQUEST) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            boolean dndEnabled = FocusTimeService.hasDNDPermission(this);
            // Check whether the permission was actually granted rather than relying on the
            // result code:
            if (!dndEnabled) {
                Log.e(TAG, "Returned from DND permission request without the needed " +
                        "permission - disabling DND");
            }

            SharedPreferences.Editor editor = sp.edit();
            // Stores the actual permission state, so the DND focus-time option ends up off
            // whenever access was not granted.
            editor.putBoolean("pref_cbox_dnd_focustime", dndEnabled);
            editor.apply();

            this.startNextActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "DND permission tutorial activity");

        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested before the content is set, because Android requires
        // window features to be requested before setContentView.
        setContentView(R.layout.dnd_permission_tutorial);
    }

    @TargetApi(23)
    @Override
    public void onResume() {
        super.onResume();

        // If the DND permission doesn't exist on this device, move on to the next tutorial step:
        if (!Versions.isAndroid23OrNewer()) {
            // On API 23 and newer, onResume does nothing, so the screen waits for the continue
            // click. It also runs again after returning from settings.
            this.startNextActivity();
        }
    }
}
