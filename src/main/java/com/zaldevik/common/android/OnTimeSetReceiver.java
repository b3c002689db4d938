/*
 * Each time it receives a broadcast, it logs a breadcrumb through SentryWrapper, then writes -1 to
 * pref_log_send_attempt in the default shared preferences.
 */
package com.zaldevik.common.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaldevik.android.SentryWrapper;

/*
Clears pref_log_send_attempt (the time when we last tried to
send logs) whenever a TIME_SET broadcast is received.
*/
public class OnTimeSetReceiver extends BroadcastReceiver {
    private static final String TAG = "rt:OnTimeSetReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        resetLastLogSentAttempt(context);
    }

    protected void resetLastLogSentAttempt(Context context) {
        SentryWrapper.breadcrumb(context,TAG,"Received a TIME_SET intent; resetting last log send attempt time");
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong("pref_log_send_attempt",-1);
        // apply writes to disk asynchronously, so onReceive returns without waiting for the write.
        edit.apply();
    }
}
