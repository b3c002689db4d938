/*
 * Guides the user to the system app-details settings screen to grant a permission, then checks the
 * outcome. onCreate picks the explanation from PermissionsTutorialActivity's PARAM_PERMISSION
 * extra. The Continue button opens settings under PERMS_CHANGE_REQUEST, and onActivityResult
 * rechecks the permission with checkSelfPermission. A grant returns to PreferencesActivity and
 * turns tracking on; a refusal turns the matching tracking off with a toast. All changes use the
 * same default shared preferences keys as PermissionsTutorialActivity.
 */
package com.zaldevik.common.android;

import com.zaldevik.android.R;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.util.Versions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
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

public class PermissionsViaSettingsTutorialActivity extends Activity{
    private static final String TAG = "rt:PermsViaSettingsTut";
    
    /**
     * The request code matched in onActivityResult. A result under any other code writes nothing.
     */
    private static final int PERMS_CHANGE_REQUEST = 667;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Permissions via settings page tutorial activity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permissions_via_settings_tutorial);

        TextView permissionsTutorialExp = (TextView) findViewById(R.id.permissions_tutorial_screen_item_description);

        Bundle args = getIntent().getExtras();
        String permission = args.getString(PermissionsTutorialActivity.PARAM_PERMISSION, Manifest.permission.READ_CONTACTS);

        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            permissionsTutorialExp.
                    setText(getString(R.string.permissions_via_settings_tutorial_screen_item_description_read_contacts));
        } else if (permission.equals(Manifest.permission.READ_CALL_LOG)) {
            permissionsTutorialExp.
                    setText(getString(R.string.permissions_via_settings_tutorial_screen_item_description_read_call_log));
        } else {
            // Any name other than contacts or call log gets the phone-management text, not only
            // READ_PHONE_STATE.
            permissionsTutorialExp.
                    setText(getString(R.string.permissions_via_settings_tutorial_screen_item_description_manage_phone));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onResume() {
        super.onResume();

        // If we're running on pre 23, the flow of the asking permission through this activity is not
        // being used. Return to preferences activity.
        if (!Versions.isAndroid23OrNewer()) {
            // Below API 23 permissions are granted at install time, so the page jumps to
            // PreferencesActivity on every resume.
            startActivity(new Intent(getBaseContext(), PreferencesActivity.class));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void clickedPermissionsViaSettingsTutorialContinue(View view) {
        Log.i(TAG, "clicked permissions via settings tutorial continue");
        
        // Open this app's settings page so the user can grant the
        // permission manually.
        try {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI chooses whose details screen opens. It is a fixed package name, not
            // taken from getPackageName().
            i.setData(Uri.parse("package:com.zaldevik.android"));
            // resultCode and data are never read. The outcome is judged by checking the permission
            // itself once control returns.
            startActivityForResult(i,PERMS_CHANGE_REQUEST);
        } catch (ActivityNotFoundException e) {
            // When no such settings screen exists, the failure is only logged and the user stays
            // on this page.
            Log.e(TAG, "Device has no app " +
                    "settings page for zaldevik???");
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle args = getIntent().getExtras();
        String permission = args.getString(PermissionsTutorialActivity.PARAM_PERMISSION, Manifest.permission.READ_CONTACTS);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        
        // Recheck permissions to see if their settings change was successful
        if (requestCode == PERMS_CHANGE_REQUEST) {
            // checkSelfPermission reports the current grant state, so it reflects whatever the
            // user changed in settings.
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                // PreferencesActivity is started before the preference edits below. Those edits
                // are only applied at the end of this method.
                startActivity(new Intent(getBaseContext(), PreferencesActivity.class));
                // Turn on tracking like the user would
                // expect (since most likely it was off by default
                // because of missing perms)
                if (permission.equals(
                        Manifest.permission.READ_PHONE_STATE)) {
                    // Only phone state turns app tracking on. Contacts or call log can at most
                    // turn on the call switch below.
                    editor.putBoolean("pref_cbox_track_apps", true);
                }
                // Call tracking is turned on for any granted permission, but only when both
                // ClientApiService checks pass. Granting one of several needed permissions leaves
                // it unchanged.
                if (ClientApiService.hasRequiredPermissions(this) &&
                        ClientApiService.hasAllOptionalPermissions(this)) {
                    editor.putBoolean("pref_cbox_track_calls", true);
                }
            } else {
                Log.e(TAG,"Returned from permissions settings request without the needed permission");
                // We don't have the permission we need, so disable
                // tracking on the user's behalf for now
                if (permission.equals(
                        Manifest.
                                permission.
                                READ_CONTACTS)
                        || permission.equals(Manifest.permission.READ_CALL_LOG)
                        ) {
                    // A missing contacts or call-log permission turns off call tracking only.
                    showToast(R.string.permissions_tutorial_call_tracking_disabled);
                    editor.putBoolean("pref_cbox_track_calls", false);
                    Log.e(TAG, "Disabled call tracking because user denied READ_CONTACTS permissions");
                } else {
                    // Disable app tracking on user's behalf
                    showToast(R.string.permissions_tutorial_app_tracking_disabled);
                    // Any other permission is handled as phone state, so app, call and detail
                    // tracking all go off, matching disableAppTracking in
                    // PermissionsTutorialActivity.
                    editor.putBoolean("pref_cbox_track_apps", false);
                    editor.putBoolean("pref_cbox_track_calls", false);
                    editor.putBoolean("pref_cbox_detail", false);
                    Log.e(TAG, "Disabled app tracking because user denied READ_PHONE_STATE permissions");
                }

            }
        }
        // Runs for every request code. When nothing was put, the edit changes nothing.
        editor.apply();
    }

    /**
     * Takes a string resource id, unlike the String-based helper in PermissionsTutorialActivity.
     */
    private void showToast(int msgId) {
        Toast toast = Toast.makeText(this, msgId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
        toast.show();
    }
}
