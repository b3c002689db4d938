package com.zaldevik.android;

import android.util.Log;

/**
 * Logcat only; nothing is recorded through SentryService.
 */
public class RTLogger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
