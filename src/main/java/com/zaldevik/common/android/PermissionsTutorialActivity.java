/*
 * Shows an explanation for one runtime permission, asks the system for it, and records the outcome
 * in the default shared preferences. onCreate picks the text and hands the permission to
 * Permissions.checkPermission. That call either prompts at once, holds back, or turns tracking off
 * and leaves. The Continue button prompts again. Each prompt carries a PERMIT_* request code, so
 * onRequestPermissionsResult knows which switch to flip: pref_cbox_track_calls for contacts or
 * call log, pref_cbox_track_apps for phone state. A system result and a permanently disabled
 * permission both end in exitActivity, and below Android 23 onResume leaves straight away.
 */
package com.zaldevik.common.android;

import com.zaldevik.android.R;
import com.zaldevik.android.TutorialActivity;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.managers.Permissions;
import com.zaldevik.android.util.Versions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Explains one permission, named by the PARAM_PERMISSION extra, and requests it. The PERMIT_*
 * request codes of GlobalConstants pair with the cases in onRequestPermissionsResult.
 */
public class PermissionsTutorialActivity extends TutorialActivity {

    private static final String TAG = "rt:PermissionsTutorial";

    /*
     * Constants for what permission and which page to
     * skip back to on exit
     */
    public static final String PARAM_EXIT_PAGE = "exit_page";
    /**
     * Extra key holding a Manifest.permission name. When it is absent, every reader in both
     * tutorial activities falls back to READ_CONTACTS.
     */
    public static final String PARAM_PERMISSION = "permission";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Permissions tutorial activity");
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permissions_tutorial);

        TextView permissionsTutorialExp = (TextView) findViewById(R.id.permissions_tutorial_screen_item_description);

        NotificationManager nm = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes this app's posted notification with id 812, if one is showing, when the page
        // opens.
        nm.cancel(812);


        Bundle args = getIntent().getExtras();
        String permission = args.getString(PARAM_PERMISSION, Manifest.permission.READ_CONTACTS);

        // Each branch sets the text and passes the matching PERMIT_* code. isFromSettingsChange is
        // false, so a permanently denied permission leads to exitActivity rather than to the
        // settings tutorial.
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            permissionsTutorialExp.setText(getString(R.string.permissions_tutorial_screen_item_description_read_contacts));
            maybeAskPermission(PermissionsTutorialActivity.this, Manifest.permission.READ_CONTACTS,
                    GlobalConstants.PERMIT_READ_CONTACTS, false);
        } else if (permission.equals(Manifest.permission.READ_CALL_LOG)) {
            permissionsTutorialExp.setText(getString(R.string.permissions_tutorial_screen_item_description_read_call_log));
            maybeAskPermission(PermissionsTutorialActivity.this, Manifest.permission.READ_CALL_LOG,
                    GlobalConstants.PERMIT_READ_CALL_LOG, false);
        } else {
            // Any name other than contacts or call log, including an unknown one, lands here, and
            // READ_PHONE_STATE itself is what gets requested.
            permissionsTutorialExp.setText(getString(R.string.permissions_tutorial_screen_item_description_manage_phone));
            maybeAskPermission(PermissionsTutorialActivity.this, Manifest.permission.READ_PHONE_STATE,
                    GlobalConstants.PERMIT_READ_PHONE_STATE, false);
        }

    }

    /**
     * Goes to PreferencesActivity only when PARAM_EXIT_PAGE equals
     * PreferencesActivity.class.toString(), for example "class
     * com.zaldevik.common.android.PreferencesActivity". Any other value, or none, goes to
     * HomeActivity. This activity is not finished here.
     */
    final void exitActivity() {
        Intent startingIntent = getIntent();
        Intent i = new Intent(getBaseContext(), HomeActivity.class);
        if (startingIntent != null && startingIntent.getExtras() != null) {
            String exitPage = startingIntent.getExtras().getString(PARAM_EXIT_PAGE);
            if (exitPage != null &&
                    exitPage.equals(PreferencesActivity.class.toString())) {
                i = new Intent(getBaseContext(), PreferencesActivity.class);
            }
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onResume() {
        super.onResume();

        // If we're running on pre 23, the flow of the asking permission through this activity is not
        // being used. Exit back to the correct page (PreferencesActivity) if user so requested.
        if (!Versions.isAndroid23OrNewer()) {
            // Runtime permission prompts exist only from API 23, so older devices leave the page
            // on every resume without waiting for the Continue button.
            exitActivity();
        }
    }

    /**
     * Takes a View as an onClick handler must. It requests the permission directly, without
     * Permissions.checkPermission, so the prompt is asked for even when onCreate held back after
     * an earlier denial.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void clickedPermissionsTutorialContinue(View view) {
        Bundle args = getIntent().getExtras();
        String permission = args.getString(PARAM_PERMISSION, Manifest.permission.READ_CONTACTS);

        if (permission.equals(Manifest.permission.READ_CONTACTS )) {
            requestPermissions(new String[] { permission },
                    GlobalConstants.PERMIT_READ_CONTACTS);
        } else if (permission.equals(Manifest.permission.READ_CALL_LOG)) {
            requestPermissions(new String[]{permission},
                    GlobalConstants.PERMIT_READ_CALL_LOG);
        } else {
            // Here the extra's own value is requested under PERMIT_READ_PHONE_STATE, so an unknown
            // name is sent as it stands. onCreate, by contrast, always asks for READ_PHONE_STATE.
            requestPermissions(new String[]{permission},
                    GlobalConstants.PERMIT_READ_PHONE_STATE);
        }

    }


    /**
     * Permissions.checkPermission decides which of the four callbacks runs. Only onPermissionAsk
     * prompts, and only onPermissionDisabled changes preferences or leaves the page.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void maybeAskPermission(final Activity activity, final String permission,
                                    final int requestCode, final boolean isFromSettingsChange){
        new Permissions(activity).checkPermission(permission, new Permissions.PermissionAskListener() {
            @Override
            public void onPermissionAsk() {
                // Every call here passes this page as the activity, so the result comes back to
                // onRequestPermissionsResult below.
                activity.requestPermissions(new String[]{permission}, requestCode);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                // Left empty so the user isn't asked again from this page.
            }

            @Override
            public void onPermissionDisabled() {
                Log.e(TAG, "User has denied " + permission +
                        " permission and asked us not to bother him again");
                // Contacts and call log back call tracking, so only that switch goes off. Phone
                // state backs app tracking, and turning that off also clears call and detail
                // tracking.
                if (permission.equals(Manifest.permission.READ_CONTACTS) ||
                        permission.equals(Manifest.permission.READ_CALL_LOG)) {
                    disableCallTracking();
                } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    disableAppTracking();
                }

                // Every call in this class passes false, so this branch always ends in
                // exitActivity.
                if (isFromSettingsChange) {
                    activity.startActivity(new Intent(activity.getBaseContext(),
                            PermissionsViaSettingsTutorialActivity.class)
                            .putExtra(PARAM_PERMISSION,
                                    permission));
                }else {
                    exitActivity();
                }
            }

            @Override
            public void onPermissionGranted() {
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Both flags are read before any write, so a refusal switches tracking off, with its
        // toast, only when the user had it on.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        boolean prefZaldevikDoCalls = prefs.getBoolean("pref_cbox_track_calls", false);
        boolean prefZaldevikDoApps = prefs.getBoolean("pref_cbox_track_apps", false);
        boolean permissionGranted;
        switch (requestCode) {
            // The two call-related codes behave alike. A grant turns call tracking on, while a
            // refusal or an empty result from an interrupted request turns it off if it was on.
            case GlobalConstants.PERMIT_READ_CONTACTS:
                // Only the first result is checked, since each request made here asks for a single
                // permission.
                permissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (permissionGranted) {
                    // Turn on call tracking like the user would
                    // expect
                    editor.putBoolean("pref_cbox_track_calls", true);
                    editor.apply();
                } else {
                    if (prefZaldevikDoCalls) {
                        disableCallTracking();
                    }
                }
                break;
            case GlobalConstants.PERMIT_READ_CALL_LOG:
                permissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (permissionGranted) {
                    // Turn on call tracking like the user would
                    // expect
                    editor.putBoolean("pref_cbox_track_calls", true);
                    editor.apply();
                } else {
                    if (prefZaldevikDoCalls) {
                        disableCallTracking();
                    }
                }
                break;
            case GlobalConstants.PERMIT_READ_PHONE_STATE:
                permissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (permissionGranted) {
                    // Turn on app tracking like the user would
                    // expect
                    editor.putBoolean("pref_cbox_track_apps", true);

                    // Only allow call tracking if ALL optional
                    // permissions have been granted
                    if (ClientApiService.hasAllOptionalPermissions(this)) {
                        // When hasAllOptionalPermissions is false, pref_cbox_track_calls keeps its
                        // earlier value.
                        editor.putBoolean("pref_cbox_track_calls", true);
                    }
                    editor.apply();
                } else {
                    if (prefZaldevikDoApps) {
                        disableAppTracking();
                    }
                }
                break;
        }
        // Any request code, including one not listed in the switch, leads to exitActivity.
        exitActivity();
    }

    /**
     * Runs when phone state is refused or permanently disabled. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so the toast can show before the
     * file is saved.
     */
    final void disableAppTracking() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Uncheck the app, detail and call tracking boxes in settings
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("pref_cbox_track_apps", false);
        editor.putBoolean("pref_cbox_detail", false);
        editor.putBoolean("pref_cbox_track_calls", false);
        editor.apply();

        // Notify user that app tracking has been disabled
        showToast(getString(R.string.permissions_tutorial_app_tracking_disabled));
    }

    /**
     * Clears only call tracking and leaves app and detail tracking as they were.
     */
    final void disableCallTracking(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Uncheck track call box in settings
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("pref_cbox_track_calls", false);

        editor.apply();

        // Notify user that call tracking has been disabled
        showToast(getString(R.string.permissions_tutorial_call_tracking_disabled));
    }

    /**
     * Shared by both disable methods so their notices look alike: long duration and centred on
     * screen.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
        toast.show();
    }
}
