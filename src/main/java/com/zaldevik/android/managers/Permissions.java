/*
 * Answers whether a tracking feature still lacks a permission, and for runtime permissions decides
 * which first-ask outcome applies. shouldAskPermission is the basic check. Config remembers, per
 * permission, whether it has been asked before. checkPermission combines these with the system's
 * rationale flag to choose one listener callback. Usage access is checked through AppOpsManager
 * instead of a runtime grant. tryToEnableFeature either writes the feature flag through the
 * inherited editor or hands over to the tutorial.
 */
package com.zaldevik.android.managers;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import androidx.core.app.ActivityCompat;

import com.zaldevik.android.SetupTutorialActivity;

/**
 * Tells which permissions a tracking feature still lacks, and enables the feature or sends the
 * user to SetupTutorialActivity. Apps tracking needs usage access; calls tracking needs
 * READ_CALL_LOG and READ_CONTACTS.
 */
public class Permissions extends ManagerBase {
    /**
     * Holds the first-time-asking flag for each permission, which checkPermission reads and
     * clears.
     */
    private Config config;

    public interface PermissionAskListener {
        void onPermissionPreviouslyDenied();
        void onPermissionDisabled();
        void onPermissionGranted();
        void onPermissionAsk();
    }

    public Permissions(Context context) {
        super(context);
        this.config = new Config(context);
    }

    private static boolean areRuntimePermissionsInUse() {
        // Runtime permissions begin at API 23 (M); below that, manifest permissions are granted at
        // install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Below API 23 this is always false, so checkPermission reports every permission as granted
     * there.
     */
    private boolean shouldAskPermission(String permission){
        return (areRuntimePermissionsInUse() &&
                (ActivityCompat.checkSelfPermission(context, permission) !=
                        PackageManager.PERMISSION_GRANTED));

    }

    public boolean hasAppUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null)
            return false;
        // checkOpNoThrow returns a mode instead of throwing. Any mode other than MODE_ALLOWED, or
        // MODE_DEFAULT with a granted permission, counts as no access.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // MODE_DEFAULT leaves the decision to the PACKAGE_USAGE_STATS permission itself.
        if (mode == AppOpsManager.MODE_DEFAULT)
            return context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") == PackageManager.PERMISSION_GRANTED;
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public boolean needAppUsagePermission() {
        return !hasAppUsageStatsPermission();
    }

    /**
     * The same check as needAppUsagePermission with the opposite sense; TimeLogManager requires it
     * before scanning usage.
     */
    public boolean canTrackApps() {
        return !needAppUsagePermission();
    }

    public boolean needCallLogPermission() {
        return shouldAskPermission("android.permission.READ_CALL_LOG");
    }

    public boolean needContactsPermission() {
        return shouldAskPermission("android.permission.READ_CONTACTS");
    }

    /**
     * True once the permission was asked for and the system dialog will no longer show (no
     * rationale). The context must be an Activity.
     */
    public boolean userHasCheckedNeverAskAgainBox(String permission) {
        // A permission denied with "never ask again" is not granted, shows no rationale and was
        // asked before, so this returns true. A permission never asked also shows no rationale but
        // is still first-time, so this returns false.
        return shouldAskPermission(permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)
                && !config.isFirstTimeAskingPermission(permission);
    }

    public void enableFeature(String prefKey) {
        // Uses the editor inherited from ManagerBase; apply writes to disk in the background.
        edit.putBoolean(prefKey, true)
            .apply();
    }

    /**
     * Enables the feature when its permissions are held, otherwise starts the setup tutorial,
     * which enables it once they are granted.
     */
    public void tryToEnableFeature(String fromWhere, String prefKey) {
        // Keys other than the two handled below need no permission and are enabled at once.
        boolean allowed = true;
        if ("pref_cbox_track_apps".equals(prefKey)) {
            allowed = canTrackApps();
        } else if ("pref_cbox_track_calls".equals(prefKey)) {
            // Both permissions are required; lacking either one sends the user to the tutorial.
            allowed = !needCallLogPermission() && !needContactsPermission();
        }
        if (allowed) {
            enableFeature(prefKey);
        } else {
            context.startActivity(SetupTutorialActivity.getLaunchTutorialIntent(context, fromWhere, prefKey));
        }
    }

    /**
     * Calls exactly one listener method. The context is cast to Activity, so it must be one. A
     * rationale result wins over the first-time flag, so a user who denied once is reported as
     * previously denied.
     */
    public void checkPermission(String permission,
                                PermissionAskListener callbackActivity){
        if(shouldAskPermission(permission)){
            if(ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    permission)){
                // No flag changes here, so later calls keep reporting a previous denial for as
                // long as the system shows a rationale.
                callbackActivity.onPermissionPreviouslyDenied();
            }
            else {
                if (config.isFirstTimeAskingPermission(permission)){
                    // The flag is cleared before asking. A later call that gets no rationale then
                    // reports onPermissionDisabled instead of asking again.
                    config.setFirstTimeAskingPermission(permission,false);
                    callbackActivity.onPermissionAsk();
                }
                else {
                    callbackActivity.onPermissionDisabled();
                }
            }
        }
        else{
            callbackActivity.onPermissionGranted();
        }
    }
}
