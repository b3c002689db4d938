/*
 * Receives broadcasts for four known actions and passes each intent unchanged to
 * ClientApiService.doIntent, ignoring any other action. Its static helpers schedule and cancel a
 * single alarm that later broadcasts START_SCANNING_INTENT back to this receiver.
 */
package com.zaldevik.android;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.jobservices.TimeLogManager;
import com.zaldevik.android.util.Versions;

import java.util.Arrays;
import java.util.HashSet;

public class ClientApiReceiver extends BroadcastReceiver {
    private static final String TAG = "rt:ClientApiReceiver";

    /**
     * Filter used by onReceive. HashSet.contains(null) is false, so intents with no action are
     * dropped.
     */
    private static final HashSet<String> KNOWN_ACTIONS = new HashSet<>(Arrays.asList(
            "com.zaldevik.android.action.START_SCANNING_INTENT",
            "com.zaldevik.android.action.SCHEDULED_LOG_START_INTENT",
            "com.zaldevik.android.action.SCHEDULED_LOG_STOP_INTENT",
            "com.zaldevik.android.action.DELEGATED_REQUEST_INTENT"));

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (KNOWN_ACTIONS.contains(intent.getAction())) {
            ClientApiService.doIntent(context, intent);
        }
    }

    /**
     * Replaces any pending scan alarm with one allowed to fire anywhere in a window. The window
     * starts one log-send period from now and lasts three periods. Example: a 60-second period
     * gives a window from 60 to 240 seconds after the call. RTC alarms do not wake a sleeping
     * device.
     */
    public static void scheduleScan(Context ctx) {
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            PendingIntent launchScan = getPendingIntentForStartScanning(ctx);
            // Cancelling works because the same PendingIntent is rebuilt here with matching
            // action, component and request code.
            alarmMgr.cancel(launchScan);
            alarmMgr.setWindow(
                    AlarmManager.RTC,
                    System.currentTimeMillis() + TimeLogManager.getLogSendPeriod() * 1_000L,
                    3L * (TimeLogManager.getLogSendPeriod() * 1_000L),
                    launchScan);
        }
    }

    public static void cancel(Context ctx) {
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            PendingIntent launchScan = getPendingIntentForStartScanning(ctx);
            alarmMgr.cancel(launchScan);
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private static PendingIntent getPendingIntentForStartScanning(Context ctx) {
        Intent intent = new Intent("com.zaldevik.android.action.START_SCANNING_INTENT", null, ctx, ClientApiReceiver.class);
        int pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT;
        if (Versions.isAndroid31OrNewer()) {  // TODO figure out what mutable/immutable should be
            pendingIntentFlags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(ctx, 0, intent, pendingIntentFlags);
    }
}
