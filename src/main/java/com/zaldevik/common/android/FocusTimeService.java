/*
 * Turns Do Not Disturb on for a set number of minutes and later restores the previous setting,
 * driven by intents with ACTION_ENABLE_DND or ACTION_DISABLE_DND. Enabling saves the current
 * interruption filter in preferences, switches to INTERRUPTION_FILTER_NONE, posts an ongoing
 * notice and schedules an alarm broadcast to FocusTimeReceiver. That receiver sends
 * ACTION_DISABLE_DND back to this service, which restores the saved filter and clears the saved
 * value. All of this needs API 23 or newer and notification policy access.
 */
package com.zaldevik.common.android;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zaldevik.android.R;
import com.zaldevik.android.util.Versions;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FocusTimeService extends Service {

    private static final String TAG = "rt:FocusTimeService";
    /**
     * The notification is cancelled in disableDND by this id, so enable and disable must use the
     * same value.
     */
    private int notification_id = 0; // We only ever show one notification and re-use the notification_id every time we set the FocusTime notification.
    /**
     * Focus length in minutes, taken from KEY_DURATION; it defaults to 0 when the extra is
     * missing, which makes the alarm fire at the current minute.
     */
    private int duration;

    // intent actions we know how to handle
    public static final String ACTION_ENABLE_DND = "com.zaldevik.common.android.action.ENABLE_DND";
    public static final String ACTION_DISABLE_DND = "com.zaldevik.common.android.action.DISABLE_DND";

    public static final String KEY_DURATION = "duration";
    public static final String KEY_FOCUS_TIME = "focus_time";


    @Override
    public IBinder onBind(Intent intent) { return null; } // we don't bind


    @TargetApi(23)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handle(intent);
        // START_NOT_STICKY means the system will not recreate the service to resume after it is
        // killed; each request is handled once inside handle.
        return START_NOT_STICKY;
    }


    @TargetApi(23)
    private void handle(Intent intent) {

        // Returns quietly below API 23 or without policy access, because setInterruptionFilter
        // cannot be used in those cases.
        if( !Versions.isAndroid23OrNewer()) {
            return;
        }

        if( !hasDNDPermission(getBaseContext())) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            Log.w(TAG, "Called with null action, nothing to do");
            return;
        }

        // Do nothing if the user has turned of this option, but still restore when focus time ends
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // With the preference off, enable requests are dropped, but a disable still runs so a
        // focus session that has already started is always restored.
        if (!settings.getBoolean("pref_cbox_dnd_focustime", false) && !ACTION_DISABLE_DND.equals(action)) {
            return;
        }

        switch (action) {
            case ACTION_ENABLE_DND:
                duration = intent.getIntExtra(KEY_DURATION, 0);
                enableDND();
                break;
            case ACTION_DISABLE_DND:
                disableDND();
                break;
            default:
                Log.w(TAG, "No valid action found in intent. Action: " + action);
        }
    }


    private void enableDND() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if ( notificationManager == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Store current DND setting if we haven't already, before changing it.

        if (prefs.getInt("pref_last_dnd_setting", -666) == -666) {
            int currentDNDSetting = notificationManager.getCurrentInterruptionFilter();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("pref_last_dnd_setting", currentDNDSetting);
            editor.apply();
        }

        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE); // Must have dnd permission

        // Show system tray notice that we are enabled
        Calendar calendar = new GregorianCalendar();
        // End time is now plus duration minutes with the seconds zeroed; for example, 14:05:42
        // plus 25 minutes becomes 14:30:00, which is the time shown and the time the alarm is
        // aimed at.
        calendar.add(Calendar.MINUTE, duration);
        calendar.set(Calendar.SECOND, 0); // truncate so tray notice always same when focus until HH:mm shown below
        DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(this);
        String dnd_notice = "Focused until " + dateFormat.format(calendar.getTime());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle("FocusTime enabled")
                .setContentText(dnd_notice)
                .setTicker(dnd_notice)
                .setSmallIcon(R.drawable.ic_stat_notification_template)
                .setAutoCancel(false) // Stays visible while active.
                .setShowWhen(false) // "Focused until" already shows the scheduled end.
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent launch_home = new Intent(this, HomeActivity.class);
        launch_home.setAction("com.zaldevik.common.android.action.NOTIFICATION_TO_HOME");
        PendingIntent pi = PendingIntent.getActivity(this, 0, launch_home, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);

        notification_id = notification_id++;
        notificationManager.notify(notification_id, builder.build());

        // Schedule reset of DND to previous value
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr != null) {
            // FLAG_CANCEL_CURRENT replaces any pending restore alarm, so re-enabling moves the end
            // time instead of leaving the earlier alarm in place.
            PendingIntent restore_DND = PendingIntent.getBroadcast(this, 0, new Intent(this, FocusTimeReceiver.class).setAction(ACTION_DISABLE_DND), PendingIntent.FLAG_CANCEL_CURRENT);
            // The 59-second window lets the system deliver the restore anywhere from HH:mm:00 to
            // HH:mm:59 of the displayed minute.
            alarmMgr.setWindow(AlarmManager.RTC, calendar.getTimeInMillis(), 59*1000, restore_DND);
            Log.d(TAG, "Set alarm to disable DND at " + dateFormat.format(calendar.getTimeInMillis()));
        }
    }


    private void disableDND() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) { return; }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Restore last DND setting
        int lastDNDSetting = prefs.getInt("pref_last_dnd_setting", NotificationManager.INTERRUPTION_FILTER_ALL); // default to INTERRUPTION_FILTER_ALL if nothing was stored
        // Restores the filter saved by enableDND, or INTERRUPTION_FILTER_ALL when nothing is
        // saved, for example after deregistration removes the key.
        notificationManager.setInterruptionFilter(lastDNDSetting);
        notificationManager.cancel(notification_id);

        SharedPreferences.Editor editor = prefs.edit();
        // Removing the key brings back the -666 sentinel, so the next enable captures a fresh
        // filter.
        editor.remove("pref_last_dnd_setting");
        editor.apply();
    }


    /**
     * False below API 23, when the notification service is unavailable, or when notification
     * policy access has not been granted.
     */
    public static boolean hasDNDPermission(Context context) {
        boolean status = false;
        if (Versions.isAndroid23OrNewer()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            status = (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted());
        }
        return status;
    }

}
