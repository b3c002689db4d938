/*
 * Reports whether the device's API level is at or above, or at or below, fixed Android levels,
 * each by one comparison of Build.VERSION.SDK_INT. API 23 satisfies both isAndroid23OrOlder and
 * isAndroid23OrNewer.
 */
package com.zaldevik.android.util;

import android.os.Build;

public class Versions {
    public static boolean isAndroid23OrOlder() {
        return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M); //23
    }

    public static boolean isAndroid23OrNewer() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M); //23
    }

    public static boolean isAndroid24OrNewer() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N); //24
    }

    public static boolean isAndroid26OrNewer() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O); //26
    }

    public static boolean isAndroid28OrNewer() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P); //28
    }

    public static boolean isAndroid31OrNewer() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S); //31
    }

}
