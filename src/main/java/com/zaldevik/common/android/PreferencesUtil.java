/*
 * Stores, per permission name, whether asking for it would be the first time, as a boolean in the
 * app's default shared preferences keyed by the permission string itself.
 */
package com.zaldevik.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesUtil {

    /********************************************
     * Util Methods
     ********************************************/

    public static void firstTimeAskingPermission(Context context, String permission, boolean isFirstTime){
        SharedPreferences permissionStatus = PreferenceManager.getDefaultSharedPreferences(context);
        permissionStatus.edit().putBoolean(permission, isFirstTime).apply();
    }

    public static boolean isFirstTimeAskingPermission(Context context, String permission){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A permission never recorded defaults to true, so it counts as a first-time request.
        return preferences.getBoolean(permission, true);
    }

}
