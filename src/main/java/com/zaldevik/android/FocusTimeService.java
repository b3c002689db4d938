/*
 * Turns Do Not Disturb on for a set number of minutes and later back off, running as queued
 * background work. doAction enqueues intents, and onHandleWork creates a Notifications helper
 * before handle checks the platform level, policy access, the action and the automatic preference.
 * enableDND saves the prior interruption filter, applies the chosen filter, posts a notification
 * showing the end time, and schedules an alarm. When the alarm fires, it broadcasts
 * ACTION_DISABLE_DND to FocusTimeReceiver, which enqueues it back here. disableDND restores the
 * saved filter, cancels the notification and clears the saved value, so that the next enable
 * records the filter afresh.
 */
package com.zaldevik.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.zaldevik.android.managers.Notifications;
import com.zaldevik.android.util.Versions;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Service that enables and disables DND (Do Not Disturb)
 * Intents are delivered via FocusTimeReceiver
 */
public class FocusTimeService extends JobIntentService {

    private static final String TAG = "rt:FocusTimeService";

    /**
     * Recreated at the start of every unit of work. enableDND and disableDND rely on it being set
     * before handle runs.
     */
    private Notifications notifications;

    public static final String ACTION_DISABLE_DND = "com.zaldevik.android.action.DISABLE_DND";
    public static final String ACTION_ENABLE_DND = "com.zaldevik.android.action.ENABLE_DND";

    public static final String KEY_DURATION = "duration";
    public static final String KEY_FOCUS_TIME = "focus_time";

    /**
     * Minutes of focus time, set from the intent extra just before enableDND. A value of 0 puts
     * the end time at the current minute.
     */
    private int duration;

    @Override
    public void onHandleWork(Intent intent) {
        notifications = new Notifications(getApplicationContext());
        handle(intent);
    }

    /**
     * Submits work to the FocusTimeService
     */
    public static void doAction(Context c, Intent intent){
        // JobIntentService needs the same job ID for all work enqueued for the same class, so the
        // ID is fixed.
        JobIntentService.enqueueWork(c, FocusTimeService.class, 1004, intent);
    }

    /**
     * Enable DND. And a sticky notification to manage it
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private void enableDND() {

        NotificationManager notificationManager = notifications.getNotificationManager();

        if (notificationManager != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Save the last filter for resetting later
            int currentFilter = prefs.getInt("pref_last_dnd_setting", -666);
            // Only save current filter if it has not been saved previously (only reset after disabling DND) (-666 is default)
            if (currentFilter == -666) {
                SharedPreferences.Editor editorFirstDnd = prefs.edit();
                // The filter is read before this method changes it. Repeated enables during one
                // focus period therefore keep the original filter rather than the DND filter.
                int filter = notificationManager.getCurrentInterruptionFilter();
                editorFirstDnd.putInt("pref_last_dnd_setting", filter);
                editorFirstDnd.apply();
            }

            // The choice is stored as text and parsed here, defaulting to the priority filter.
            // Integer.valueOf throws NumberFormatException if the stored text is not numeric.
            int dndFilter = Integer.valueOf(prefs.getString("pref_dnd_interruption_filter_choice", ""+
                    NotificationManager.INTERRUPTION_FILTER_PRIORITY));
            Log.w(TAG, "Setting interruption filter to " + dndFilter);
            notificationManager.setInterruptionFilter(dndFilter);

            // For example, if it is now 14:37:25 and duration is 25, the end time is 15:02:00,
            // shown in the locale's time format.
            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.MINUTE, duration);
            calendar.set(Calendar.SECOND, 0);
            String focustimeStatus = "Focused until " + android.text.format.DateFormat.getTimeFormat(this).format(calendar.getTime());

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, Notifications.CHANNEL.FOCUSTIME.toString())
                            .setContentTitle("FocusTime enabled")
                            .setContentText(focustimeStatus)
                            .setTicker(focustimeStatus)
                            .setSmallIcon(R.drawable.ic_stat_notification_template)
                            .setAutoCancel(false) // stays after being tapped
                            .setCategory(NotificationCompat.CATEGORY_ALARM)
                            .setShowWhen(false); // no timestamp

            Intent openHomeBroadcast = new Intent(this, HomeActivity.class);
            openHomeBroadcast.setAction("com.zaldevik.android.action.NOTIFICATION_TO_HOME");
            // On newer platforms a mutability flag is added alongside FLAG_UPDATE_CURRENT. Request
            // code 0 makes repeated enables reuse and update one PendingIntent.
            PendingIntent pOpenHome = PendingIntent.getActivity(this, 0, openHomeBroadcast, Versions.isAndroid31OrNewer() ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pOpenHome);
            notifications.notify(Notifications.CHANNEL.FOCUSTIME, builder);

            // DND time expires, disable DND
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarm != null) {
                Intent intent = new Intent(this, FocusTimeReceiver.class).setAction(ACTION_DISABLE_DND);
                // An alarm set with an equal intent replaces the earlier one, so re-enabling moves
                // the single pending disable to the new end time.
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, Versions.isAndroid31OrNewer() ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT);
                if (!Versions.isAndroid23OrNewer()) {
                    // On older platforms the alarm may fire up to 59 seconds after the end time.
                    alarm.setWindow(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 59000, pi);
                } else {
                    // This alarm can fire even while the device is idle.
                    alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
                }
            }
        }
    }

    private void disableDND() {
        NotificationManager notificationManager = notifications.getNotificationManager();
        if (notificationManager != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Retrieve the last DND filter and reset
            int lastFilter = prefs.getInt("pref_last_dnd_setting", NotificationManager.INTERRUPTION_FILTER_ALL);

            notificationManager.setInterruptionFilter(lastFilter);
            notifications.cancel(Notifications.CHANNEL.FOCUSTIME);
            // We've used this filter, now forget
            SharedPreferences.Editor editor = prefs.edit();
            // Removing the key returns it to the -666 sentinel, so the next enable captures the
            // filter then current.
            editor.remove("pref_last_dnd_setting");
            editor.apply();
        }
    }

    /**
     * Verifies whether the app has permission to disable DND
     */
    public static boolean hasDNDPermission(Context context) {
        // Stays false below the platform level check, where policy access cannot be queried.
        boolean hasPermission = false;

        if (Versions.isAndroid23OrNewer()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // if already have needed policy access
            if (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted()) {
                hasPermission = true;
            }
        }

        return hasPermission;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void handle(Intent intent){
        // Returns before the permission check, because setInterruptionFilter and policy access
        // need this platform level.
        if (!Versions.isAndroid23OrNewer()) {
            return;
        }

        boolean hasPermission = hasDNDPermission(getBaseContext());

        if (hasPermission) {
            final String action = intent.getAction();
            if (action == null) {
                Log.w(TAG, "Called with null action, nothing to do");
                return;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean automaticDND = prefs.getBoolean("pref_cbox_dnd_focustime", false);
            // With the automatic DND preference off, only the restore at the end of focus time runs.
            if (automaticDND || action.equals(ACTION_DISABLE_DND)) {
                if (action.equals(ACTION_DISABLE_DND)) {
                    disableDND();
                } else if (action.equals(ACTION_ENABLE_DND)) {
                    // A missing extra gives a duration of 0 minutes.
                    duration = intent.getIntExtra(KEY_DURATION, 0);
                    enableDND();
                } else {
                    // An unrecognised action is only logged, and DND is left unchanged.
                    Log.w(TAG, "No valid action found in intent. Action: " + action);
                }
            }
        }
    }
}
