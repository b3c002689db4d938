package com.zaldevik.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

class PermissionUtil {
    interface PermissionAskListener {
        void onPermissionPreviouslyDenied();
        void onPermissionDisabled();
        void onPermissionGranted();
        void onPermissionAsk();
    }

    private static boolean areRuntimePermissionsInUse() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Below API 23 this is always false, so checkPermission reports every permission as granted
     * there.
     */
    public static boolean shouldAskPermission(Context context, String permission){
        return (areRuntimePermissionsInUse() &&
                (ActivityCompat.checkSelfPermission(context, permission) !=
                        PackageManager.PERMISSION_GRANTED));

    }
    /**
     * Calls exactly one listener method. The context is cast to Activity, so it must be one. A
     * rationale result wins over the first-time flag, so a user who denied once is reported as
     * previously denied.
     */
    static void checkPermission(Context context, String permission,
                                PermissionAskListener callbackActivity){
        if(shouldAskPermission(context, permission)){
            if(ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    permission)){
                callbackActivity.onPermissionPreviouslyDenied();
            }
            else {
                if (PreferencesUtil.isFirstTimeAskingPermission(context,permission)){
                    // The flag is cleared before asking. A later call that gets no rationale then
                    // reports onPermissionDisabled instead of asking again.
                    PreferencesUtil.firstTimeAskingPermission(context,permission,false);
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
