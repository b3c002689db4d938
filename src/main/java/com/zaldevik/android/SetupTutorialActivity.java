/*
 * Walks the user through granting what one tracking feature needs, then enables that feature and
 * moves on. onResume reads the feature from the launch intent and calls doNextStep, which either
 * finishes at once when nothing is missing or draws a tutorial screen. Button handlers send the
 * user to system settings or to the runtime permission dialog, and onActivityResult re-checks and
 * calls doNextStep again. The permissions object and permissionRequested carry state between a
 * drawn screen and its button handler.
 */
package com.zaldevik.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevik.android.managers.Permissions;

public class SetupTutorialActivity extends TutorialActivity {

    private final static String TAG = "rt:SetupTutorial";

    // permissions items
    private static final int REQUEST_CODE_READ_CALL_LOG = 1012; // so we know in onActivityResult
    private static final int REQUEST_CODE_READ_CONTACTS = 1013; // so we know in onActivityResult
    /**
     * Distinct from the other two codes, so onActivityResult can tell which settings screen
     * returned.
     */
    private static final int REQUEST_CODE_APP_USAGE = 1015;

    public static final String PARAM_FEATURE= "feature";
    /**
     * Set by doCalls to the permission its screen asks for and read by
     * clickedPermissionsTutorialContinue. It stays null in the app usage flow.
     */
    private String permissionRequested;


    private Permissions permissions;

    /**
     * Used when the launch intent has no extras. Otherwise onResume replaces it, falling back to
     * this same value when the extra is absent.
     */
    private String feature = "pref_cbox_track_apps";

    /**
     * The notification id is the feature string's hashCode, so this cancels only a notification
     * posted under that id.
     */
    private void cancelNotifications() {
        NotificationManager mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(mNotificationManager != null) {
            mNotificationManager.cancel(feature.hashCode());
        }
    }

    /**
     * Usage access is granted in system settings, not through a runtime dialog, so this only draws
     * a tutorial screen. clickedAppUsageTutorialContinue is what opens those settings.
     */
    private void doApps() {
        if (permissions.needAppUsagePermission()) {
            Log.e(TAG, "App usage permission is required");
            setContentView(R.layout.app_usage_tutorial);
        } else {
            permissions.enableFeature(feature);
            startNextActivity();
        }
    }

    /**
     * Checks the call log before contacts, so the contacts screen appears only once call log
     * access is held. The feature is enabled only when neither permission is missing. When the
     * user has chosen never ask again, the text switches to instructions for granting through
     * settings.
     */
    private void doCalls() {
        boolean userHasCheckedNeverAskAgain;
        if (permissions.needCallLogPermission()) {
            Log.e(TAG, "READ_CALL_LOG permission is required");
            setContentView(R.layout.permissions_tutorial);
            permissionRequested = "android.permission.READ_CALL_LOG";

            TextView description = this.findViewById(R.id.permissions_tutorial_screen_item_description);
            description.setText(R.string.permissions_tutorial_screen_item_description_read_call_log);
            TextView header = this.findViewById(R.id.permissions_tutorial_screen_header);
            header.setText(R.string.permissions_tutorial_track_calls_header);
            ImageView headImage = this.findViewById(R.id.permissions_tutorial_screen_header_image);
            headImage.setContentDescription(this.getText(R.string.permissions_tutorial_track_calls_header));

            userHasCheckedNeverAskAgain = permissions.userHasCheckedNeverAskAgainBox("android.permission.READ_CALL_LOG");
            if (userHasCheckedNeverAskAgain) {
                Log.w(TAG, "User has clicked never ask again checkbox on READ_CALL_LOG");
                description.setText(R.string.permissions_via_settings_tutorial_screen_item_description_read_call_log);
            }
        } else if (permissions.needContactsPermission()) {
            Log.e(TAG, "READ_CONTACTS permission is required");
            setContentView(R.layout.permissions_tutorial);
            permissionRequested = "android.permission.READ_CONTACTS";

            TextView description = this.findViewById(R.id.permissions_tutorial_screen_item_description);
            description.setText(R.string.permissions_tutorial_screen_item_description_read_contacts);
            TextView header = this.findViewById(R.id.permissions_tutorial_screen_header);
            header.setText(R.string.permissions_tutorial_track_calls_header);
            ImageView headImage = this.findViewById(R.id.permissions_tutorial_screen_header_image);
            headImage.setContentDescription(this.getText(R.string.permissions_tutorial_track_calls_header));

            userHasCheckedNeverAskAgain = permissions.userHasCheckedNeverAskAgainBox("android.permission.READ_CONTACTS");
            if (userHasCheckedNeverAskAgain) {
                Log.w(TAG, "User has clicked never ask again checkbox on READ_CONTACTS");
                description.setText(R.string.permissions_via_settings_tutorial_screen_item_description_read_contacts);
            }
        } else {
            permissions.enableFeature(feature);
            startNextActivity();
        }
    }

    /**
     * Any feature other than the two known values does nothing and leaves the current screen as it
     * is.
     */
    private void doNextStep() {
        if ("pref_cbox_track_apps".equals(feature)) {
            doApps();
        } else if ("pref_cbox_track_calls".equals(feature)) {
            doCalls();
        }
    }

    /**
     * onResume reads the feature extra back under PARAM_FEATURE to choose the flow.
     */
    public static Intent getLaunchTutorialIntent(Context context, String fromWhere, String feature) {
        Intent launch = new Intent(context, SetupTutorialActivity.class);
        launch.putExtra(PARAM_FEATURE, feature);
        launch.putExtra("fromWhere", fromWhere);
        return launch;
    }

    /***
     * Kick user to app permissions page, since this requires manual edit.
     * @param  requestCode
     */
    private void launchSystemPermissionActivity(int requestCode) {

        try {
            Intent launchIntent = new Intent();
            launchIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            launchIntent.setData(Uri.parse("package:com.zaldevik.android"));
            // The result returns to onActivityResult under the given request code, where the
            // permission is checked again instead of relying on the result code.
            startActivityForResult(launchIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            SentryWrapper.logWarn(this, TAG, "Device has no app settings page for zaldevik???");
        }
    }

    /**
     * requestPermissions exists from API 23, hence the annotation. Permissions.checkPermission
     * decides which callback runs. A first ask and a previous denial both show the system dialog,
     * a disabled permission only logs, and an already granted one does nothing.
     */
    @TargetApi(23)
    private void maybeAskPermission(final Activity activity, final String permission, final int requestCode) {

        permissions.checkPermission(permission,
                new Permissions.PermissionAskListener() {
                    @Override
                    public void onPermissionAsk() {
                        // Fire off an async request to actually get the permission
                        // This will show the standard permission request dialog UI
                        activity.requestPermissions(new String[]{permission},
                                requestCode);
                    }

                    @Override
                    public void onPermissionPreviouslyDenied() {
                        activity.requestPermissions(new String[]{permission},
                                requestCode);
                    }

                    @Override
                    public void onPermissionDisabled() {
                        Log.e(TAG, "User has denied " + permission + " permission and asked us not to bother him again");
                    }

                    @Override
                    public void onPermissionGranted() {
                    }
                });
    }

    /**
     * Opens the system usage access list. If the device has no such screen, a snackbar explains
     * this and the user stays here.
     */
    public void clickedAppUsageTutorialContinue(View v) {
        Log.i(TAG, "clicked app usage tutorial continue");
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivityForResult(intent, REQUEST_CODE_APP_USAGE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Device has app usage ready android, but no implementation in settings?");
            showSnackbar(v, R.string.toast_broken_app_usage);
        }
    }

    /**
     * A permission blocked by never ask again can no longer be requested by dialog, so the user is
     * sent to the app's settings page instead; otherwise the dialog is requested. Does nothing
     * when permissionRequested matches neither value.
     */
    public void clickedPermissionsTutorialContinue(View v) {
        Log.i(TAG, "User clicked fix permissions button. permissionRequested = " + permissionRequested);

        boolean userHasCheckedNeverAskAgain;
        if ("android.permission.READ_CALL_LOG".equals(permissionRequested)) {
            userHasCheckedNeverAskAgain = permissions.userHasCheckedNeverAskAgainBox("android.permission.READ_CALL_LOG");
            if (userHasCheckedNeverAskAgain) {
                launchSystemPermissionActivity(REQUEST_CODE_READ_CALL_LOG);
                return;
            }
            maybeAskPermission(SetupTutorialActivity.this, "android.permission.READ_CALL_LOG", REQUEST_CODE_READ_CALL_LOG);
        } else if ("android.permission.READ_CONTACTS".equals(permissionRequested)) {
            userHasCheckedNeverAskAgain = permissions.userHasCheckedNeverAskAgainBox("android.permission.READ_CONTACTS");
            if (userHasCheckedNeverAskAgain) {
                launchSystemPermissionActivity(REQUEST_CODE_READ_CONTACTS);
                return;
            }
            maybeAskPermission(SetupTutorialActivity.this, "android.permission.READ_CONTACTS", REQUEST_CODE_READ_CONTACTS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(permissions == null) {
            permissions = new Permissions(this);
        }
        if (requestCode == REQUEST_CODE_APP_USAGE) {
            if (!permissions.needAppUsagePermission()) {
                doNextStep();
            } else {
                Log.e(TAG, "Returned from app usage request without the needed permission");
            }
        } else if (requestCode == REQUEST_CODE_READ_CALL_LOG) {
            if (!permissions.needCallLogPermission()) {
                doNextStep();
            } else {
                Log.e(TAG, "Returned from call log permissions settings without the needed permission");
            }
        } else if (requestCode == REQUEST_CODE_READ_CONTACTS) {
            if (!permissions.needContactsPermission()) {
                doNextStep();
            } else {
                Log.e(TAG, "Returned from contacts permissions settings without the needed permission");
            }
        }
        else {
            SentryWrapper.logWarn(this, TAG, "onActivityResult got unrecognized code: " + requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume, so returning from a permission dialog or from settings runs
        // doNextStep again against the current state.
        permissions = new Permissions(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            feature = getIntent().getExtras().getString(PARAM_FEATURE, "pref_cbox_track_apps");
        }
        Log.i(TAG, "Setup tutorial activity started for feature: " + feature);
        // Runs after feature is read from the intent, so it cancels that feature's notification.
        cancelNotifications();
        doNextStep(); // shortcut onwards if possible, otherwise draw corresponding screen
    }
}
