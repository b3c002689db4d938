/*
 * Reads and writes the app's default shared preferences to answer questions about the logging
 * schedule, premium and UI mode, permission prompts and send timing, and reacts when settings
 * change. Server settings arrive through jsonToPreferences, which stores each synced key as a
 * string. handleConfigUpdatedSideEffects then cancels both schedule alarms. If the schedule
 * applies, it re-arms them and fires the action matching the current hour; otherwise it asks for a
 * regular scan. Either way it then starts or stops the status bar service. All writes go through
 * the single editor inherited from ManagerBase, so staged changes persist only on the next apply
 * or commit.
 */
package com.zaldevik.android.managers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaldevik.android.ClientApiReceiver;
import com.zaldevik.android.CloudNotificationIntentService;
import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.StatusBarService;
import com.zaldevik.android.db.GoalsForDayDao;
import com.zaldevik.android.db.ScanningPauseDao;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.jobservices.TimeLogManager;
import com.zaldevik.android.model.ScanningPause;
import com.zaldevik.android.util.Versions;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.time.FastDateFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// our prefs manager
public class Config extends ManagerBase {
    private static final FastDateFormat DATE_CONCAT_FORMATTER = FastDateFormat.getInstance("yyyy-MM-dd ", Locale.US);
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Only these keys are copied from server config by jsonToPreferences, and each value is stored
     * as a string, which is why the schedule and premium getters parse strings.
     */
    private static final String[] SYNC_CONFIG_KEYS = {"premium_enabled", "logging_enabled", "logging_schedule_enabled", "logging_scheduled_start_hour", "logging_scheduled_stop_hour", "logging_scheduled_days", "timepie_enabled", "timepie_labels", "gcm_registration", "ux"};
    private static final String TAG = "rt:Config";
    public Config(Context context) {
        super(context);
    }

    private String getLoggingScheduledStartHour() {
        if (isLoggingScheduleEnabled()) {
            return prefs.getString("logging_scheduled_start_hour", null);
        }
        return null;
    }

    private String getLoggingScheduledStopHour() {
        if (isLoggingScheduleEnabled()) {
            return prefs.getString("logging_scheduled_stop_hour", null);
        }
        return null;
    }

    /**
     * Builds a Date for today at the given time; for example "09:30" becomes today's date followed
     * by 09:30:00, so the stored value needs both hours and minutes for the pattern to match. If
     * that moment is now or already past, the result moves later by a fixed 86,400,000
     * milliseconds. Text that does not parse, including a null hour that concatenates as "null",
     * falls back to now and so ends up one day from now.
     */
    private Date getNextDateForUnparsedHour(String hour) {
        Date now = new Date(); // now, in an unscheduled world
        String dateStr = DATE_CONCAT_FORMATTER.format(now) + hour + ":00"; // date with day from "now" and HH:mm from passed in param
        Date nextDate = DATE_FORMAT.parse(dateStr, new ParsePosition(0));
        if (nextDate == null) {
            nextDate = now;
        }
        if (now.getTime() >= nextDate.getTime()) // if it's already passed, delay a day
        {
            nextDate.setTime(nextDate.getTime() + (1000 * 60 * 60 * 24)); // add a day
        }
        return nextDate;
    }

    /**
     * Returns the last attempt time stored under prefKey plus half of TimeLogManager's send
     * period, counted in seconds; for a period of 3600 the next time is 1800 seconds after the
     * last attempt. A missing pref (sentinel -1) logs a warning and returns null, which both
     * isTooSoon callers treat as not too soon.
     */
    private Calendar getNextLogSendTime(String prefKey) {
        long lastAttemptLogSendTime = prefs.getLong(prefKey, -1);
        if (lastAttemptLogSendTime == -1) {
            SentryWrapper.logWarn(this.context, TAG, "last log send attempt time unknown");
            return null;
        }
        Calendar nextSendTime = Calendar.getInstance();
        nextSendTime.setTimeInMillis(lastAttemptLogSendTime);
        nextSendTime.add(Calendar.SECOND, Math.round(((float) TimeLogManager.getLogSendPeriod()) / 2.0f));
        return nextSendTime;
    }

    // sets us up to do whatever the current schedule time wants us to do
    private void initiateLoggingSchedule() {
        // Both alarms are armed first, and then the current state is applied at once, because the
        // alarms only fire at the next boundary. The start hour is inclusive and the stop hour
        // exclusive: with 9 and 17 on a wanted day, hours 9 through 16 send the start action and
        // every other hour sends the stop action. An unset stop hour reads as 25, so every hour
        // from the start onward counts as inside.
        initiateLoggingScheduleStart();
        initiateLoggingScheduleStop();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Intent scheduleIntent;
        if (isLoggingWantedToday() && hour >= getLoggingScheduledStartHourNum()
                && hour < getLoggingScheduledStopHourNum()) {
            scheduleIntent = new Intent("com.zaldevik.android.action.SCHEDULED_LOG_START_INTENT");
        } else {
            scheduleIntent = new Intent("com.zaldevik.android.action.SCHEDULED_LOG_STOP_INTENT");
        }
        ClientApiService.doAction(this.context, scheduleIntent.getAction());
    }

    private boolean isLoggingScheduleEnabled() {
        // The server flag is stored as a string, and Boolean.parseBoolean gives false for null or
        // for anything but "true" in any letter case, so a missing pref means disabled.
        Boolean enabledResponse = Boolean.parseBoolean(prefs.getString("logging_schedule_enabled", null));
        return enabledResponse;
    }

    /** Start or stop the StatusBarService, based on whether the notification is desired: */
    private void updateStatusBar() {
        Config config = new Config(this.context);
        if (config.isPersistentNotificationEnabled()) {
            try {
                // startService can throw IllegalStateException when the system does not allow
                // starting a service at that moment; the exception is caught and only logged, so
                // config handling carries on.
                context.startService(new Intent(context, StatusBarService.class));
            } catch (IllegalStateException ex) {
                Log.w(TAG, "Not allowed to start foreground service now");
            }
        } else {
            context.stopService(new Intent(context, StatusBarService.class));
        }
    }

    private boolean wantsLoggingSchedule() {
        // Local checkbox, on by default; the server-side logging_schedule_enabled flag must also
        // be true before a schedule applies.
        return prefs.getBoolean("pref_cbox_sync_schedule", true);
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public void cancelLoggingSchedule() {
        // Each PendingIntent is rebuilt with the same action, receiver class and request code 0 as
        // in initiateLoggingScheduleStart and initiateLoggingScheduleStop, so AlarmManager matches
        // and cancels those alarms. Extras are not part of that match, so the stored start and
        // stop times need not be known here.
        Intent alarm_intent = new Intent("com.zaldevik.android.action.SCHEDULED_LOG_START_INTENT", null, context, ClientApiReceiver.class);
        PendingIntent alarm_pending_intent;
        // Android 12 (API 31) and newer require each PendingIntent to declare its mutability, so
        // FLAG_MUTABLE is added there; older versions get FLAG_UPDATE_CURRENT alone.
        if (Versions.isAndroid31OrNewer()) {
            alarm_pending_intent = PendingIntent.getBroadcast(this.context, 0, alarm_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        else {
            alarm_pending_intent = PendingIntent.getBroadcast(this.context, 0, alarm_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent dont_intent = new Intent("com.zaldevik.android.action.SCHEDULED_LOG_STOP_INTENT", null, context, ClientApiReceiver.class);
        PendingIntent dont_pending_intent;
        if (Versions.isAndroid31OrNewer()) {
            dont_pending_intent = PendingIntent.getBroadcast(this.context, 0, dont_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        else {
            dont_pending_intent =PendingIntent.getBroadcast(this.context, 0, dont_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // When no AlarmManager is returned, nothing is cancelled and only a warning is logged.
        if (alarmManager == null) {
            SentryWrapper.logWarn(this.context, TAG, "Could not get alarm manager");
        } else {
            alarmManager.cancel(alarm_pending_intent);
            alarmManager.cancel(dont_pending_intent);
        }
    }

    /**
     * One-time upgrade keyed on rtVersionNumber. It returns false at once when the stored value is
     * already 251; any other value, including the default 0 on a fresh install, runs the whole
     * migration, stamps 251 and returns true.
     */
    public boolean doMigrations(ScanningPauseDao pauseDao, GoalsForDayDao gDao) {
        int installed_version = prefs.getInt("rtVersionNumber", 0);
        if (installed_version == 251)
            return false;

        // put any necessary DB migrations here for new versions and update the best installed_version
        SentryWrapper.logInfo(this.context, TAG, "Upgrade to build 251 is needed");
        // The old single only-calls choice becomes two flags: apps are tracked only when that
        // choice was false, and calls are always turned on. Nothing is set when the old key never
        // existed.
        if (prefs.contains("pref_cbox_only_calls")) {
            boolean wasOnlyCalls = prefs.getBoolean("pref_cbox_only_calls", false);
            if (wasOnlyCalls) {
                edit.putBoolean("pref_cbox_track_apps", false);
            } else  {
                edit.putBoolean("pref_cbox_track_apps", true);
            }
            edit.putBoolean("pref_cbox_track_calls", true);
        }
        // A pause started under the old scheme becomes a ScanningPause row, and its database id is
        // saved in pref_pause_in_progress, so the pause stays in progress after the legacy key is
        // removed below.
        if (prefs.contains("pref_pause_started")) {
            //there was a pause in progress which hasn't been stored with new db logic
            ScanningPause paused = new ScanningPause();
            paused.start(prefs.getLong("pref_pause_started", 0));
            Long id = pauseDao.insert(paused);
            paused.id = id;
            edit.putLong("pref_pause_in_progress", id);
            SentryWrapper.logInfo(this.context, TAG, "Converted a legacy pause to ScanningPause entry: " + paused);
        }
        // These removals are staged on the shared editor and only take effect with the apply near
        // the end of this method.
        edit.remove("pref_pause_started");
        edit.remove("pref_pause_history");
        edit.remove("pref_gcm_app_v");
        edit.remove("timepie_enabled");

        /** Migrating away from this field, replace it with track_apps/track_calls booleans: */
        edit.remove("pref_cbox_only_calls");
        // A failure to delete the old database only logs a warning, and the rest of the migration
        // still runs.
        try {
            /** Get rid of old history database: */
            this.context.deleteDatabase("activities.db");
        } catch (Exception e) {
            SentryWrapper.logWarn(this.context, TAG, "Exception deleting old activities db", e);
        }

        boolean notificationsDesired = prefs.getBoolean("pref_cbox_notifications", true);
        // Removing the local token makes it read as an empty string, so
        // matchOrUpdateGCMRegistration sees it differ from any non-empty stored backup and sends
        // an update request.
        if (notificationsDesired) {
            edit.remove("pref_local_gcm_registration_id"); // go through the unregistration process client side
            SentryWrapper.logInfo(this.context, TAG, "Blanked out GCM registration key");
        }
        SentryWrapper.logInfo(this.context, TAG, "Deleting old saved goals");
        //then delete old saved goals
        gDao.deleteOlderThan(System.currentTimeMillis());
        // The version stamp is staged along with everything else and written asynchronously by
        // apply; the topic subscription follows afterwards.
        edit.putInt("rtVersionNumber", 251);
        edit.apply();
        //then subscribe to the "post log" topic
        CloudNotificationIntentService.subscribeToPostLogTopic(this.context);
        return true;
    }

    @SuppressLint("WrongConstant")
    public String getAppStandbyBucket()
    {
        String bucketName = "UNKNOWN";

        // If we're running android 9 or higher, grab the standby bucket
        if (Versions.isAndroid28OrNewer())
        {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            switch (usm.getAppStandbyBucket())
            {
                case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
                    bucketName = "STANDBY_BUCKET_ACTIVE";
                    break;
                case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
                    bucketName = "STANDBY_BUCKET_WORKING_SET";
                    break;
                case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
                    bucketName = "STANDBY_BUCKET_FREQUENT";
                    break;
                case UsageStatsManager.STANDBY_BUCKET_RARE:
                    bucketName = "STANDBY_BUCKET_RARE";
                    break;
                case UsageStatsManager.STANDBY_BUCKET_RESTRICTED:
                    bucketName = "STANDBY_BUCKET_RESTRICTED";
                    break;
            }
        }

        return bucketName;
    }

    /**
     * Returns a seven-bit weekday mask, bit value 1 for Sunday up to 64 for Saturday, so 127 means
     * every day. When the schedule is disabled or the pref is absent, the answer is 127. A stored
     * value that is not an integer makes Integer.parseInt throw NumberFormatException.
     */
    public int getLoggingScheduledDays() {
        if (isLoggingScheduleEnabled() == true) {
            String s = prefs.getString("logging_scheduled_days", "127");

            return Integer.parseInt(s);
        } else {
            return 127;
        }
    }

    /**
     * Takes the text before the first colon as the hour, so "09:30" gives 9. Returns -1 when the
     * schedule is disabled or no start is stored, and isLoggingScheduleInEffect reads -1 as no
     * schedule.
     */
    public int getLoggingScheduledStartHourNum() {
        if (isLoggingScheduleEnabled()) {
            String hour = getLoggingScheduledStartHour();
            if (hour != null) {
                return Integer.parseInt(getLoggingScheduledStartHour().split(":")[0]);
            }
        }
        return -1;
    }

    /**
     * Parses the same way as the start hour. The fallback 25 is above every HOUR_OF_DAY value, so
     * the hour-below-stop test in initiateLoggingSchedule always passes.
     */
    public int getLoggingScheduledStopHourNum() {
        if (isLoggingScheduleEnabled()) {
            String hour = getLoggingScheduledStopHour();
            if (hour != null) {
                return Integer.parseInt(getLoggingScheduledStopHour().split(":")[0]);
            }
        }
        return 25; // e.g. always after
    }

    public Date getNextLoggingScheduledStartDate() {
        return getNextDateForUnparsedHour(getLoggingScheduledStartHour());
    }

    public Date getNextLoggingScheduledStopDate() {
        Date nextDate = getNextDateForUnparsedHour(getLoggingScheduledStopHour());
        // A stored stop value of exactly "24" gets one more day added on top of
        // getNextDateForUnparsedHour's own adjustment.
        if ("24".equals(getLoggingScheduledStopHour())) {
            nextDate.setTime(nextDate.getTime() + (1000 * 60 * 60 * 24)); // add a day
        }
        return nextDate;
    }

    /**
     * Expects a JSON array string and skips empty strings; a parse error stops reading but keeps
     * the labels gathered before it. Returns null when the pref is missing or no non-empty label
     * remains, so callers get either null or a non-empty array.
     */
    public String[] getTimepieLabels() {
        String timepieLabelsJSONString = prefs.getString("timepie_labels", null);
        if (timepieLabelsJSONString == null) {
            return null;
        }
        ArrayList labels = new ArrayList();
        try {
            JSONArray labelAry = new JSONArray(timepieLabelsJSONString);
            for (int i = 0; i < labelAry.length(); i++) {
                String newLabel = labelAry.getString(i);
                if (!"".equals(newLabel)) {
                    labels.add(newLabel);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "Couldn't parse element in timepieLabels");
        }
        if (labels.size() > 0) {
            return (String[]) labels.toArray(new String[labels.size()]);
        }
        return null;
    }

    public void handleConfigUpdatedSideEffects() {
        // Cancelling comes first, so a schedule that was turned off leaves no stale alarms.
        // Re-arming and the regular scan are alternatives, and the status bar service is updated
        // in both cases.
        cancelLoggingSchedule();
        if (wantsLoggingSchedule() && isLoggingScheduleEnabled()) {
            initiateLoggingSchedule();
        } else {
            ClientApiReceiver.scheduleScan(this.context);
        }
        updateStatusBar();
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    @TargetApi(19)
    public void initiateLoggingScheduleStart() {
        Date d = getNextLoggingScheduledStartDate();
        Intent intent = new Intent("com.zaldevik.android.action.SCHEDULED_LOG_START_INTENT", null, this.context, ClientApiReceiver.class);
        intent.putExtra("com.zaldevik.android.action.SCHEDULED_LOG_START_INTENT:start_time", d.getTime());

        int flag = Versions.isAndroid31OrNewer() ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pending_intent = PendingIntent.getBroadcast(this.context, 0, intent, flag);
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            SentryWrapper.logWarn(this.context, TAG, "Could not get alarm manager");
            return;
        }
        alarmManager.setWindow(AlarmManager.RTC, d.getTime(), 30 * 1000, pending_intent);
        SentryWrapper.logInfo(this.context, TAG, "Set SCHEDULED_LOG_START_TIME to " + GlobalConstants.POSIX_DATE_FORMATTER.format(d));
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    @TargetApi(19)
    public void initiateLoggingScheduleStop() {
        Date d = getNextLoggingScheduledStopDate();
        Intent intent = new Intent("com.zaldevik.android.action.SCHEDULED_LOG_STOP_INTENT", null, this.context, ClientApiReceiver.class);
        intent.putExtra("com.zaldevik.android.action.SCHEDULED_LOG_STOP_INTENT:stop_time", d.getTime());

        int flag = Versions.isAndroid31OrNewer() ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pending_intent = PendingIntent.getBroadcast(this.context, 0, intent, flag);
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            SentryWrapper.logWarn(this.context, TAG, "Could not get alarm manager");
            return;
        }
        alarmManager.setWindow(AlarmManager.RTC, d.getTime(), 30 * 1000, pending_intent);
        SentryWrapper.logInfo(this.context, TAG, "Set SCHEDULED_LOG_STOP_TIME to " + GlobalConstants.POSIX_DATE_FORMATTER.format(d));
    }

    /**
     * Keys never written read as true, so each permission counts as first-time until
     * setFirstTimeAskingPermission stores false.
     */
    public boolean isFirstTimeAskingPermission(String key) {
        return this.prefs.getBoolean(key, true);
    }

    public boolean isLoggingPaused() {
        boolean isPaused = prefs.getBoolean("pref_cbox_pause", false);
        return isPaused;
    }

    public boolean isLoggingScheduleInEffect() {
        // All three must hold: the server schedule flag, a stored start hour and the local
        // checkbox.
        return (isLoggingScheduleEnabled() && getLoggingScheduledStartHourNum() != -1 && wantsLoggingSchedule());
    }

    public boolean isLoggingWantedToday() {
        return isLoggingWantedToday(new GregorianCalendar());
    }

    /**
     * Today's DAY_OF_WEEK (1 for Sunday to 7 for Saturday) selects bit 1 << (day - 1) of the mask.
     * With 62 (Monday to Friday, 2+4+8+16+32), a Sunday gives 62 & 1 = 0 and returns false, while
     * a Monday gives 62 & 2 = 2 and returns true. Without an active schedule, every day returns
     * true.
     */
    public boolean isLoggingWantedToday(Calendar day) {
        boolean wantsLogging = true;
        if (isLoggingScheduleInEffect()) {
            int today = day.get(Calendar.DAY_OF_WEEK);
            switch (today) {
                case Calendar.SUNDAY:
                    if ((getLoggingScheduledDays() & 1) == 0) {
                        wantsLogging = false;
                        break;
                    }
                    break;
                case Calendar.MONDAY:
                    if ((getLoggingScheduledDays() & 2) == 0) {
                        wantsLogging = false;
                        break;
                    }
                    break;
                case Calendar.TUESDAY:
                    if ((getLoggingScheduledDays() & 4) == 0) {
                        wantsLogging = false;
                        break;
                    }
                    break;
                case Calendar.WEDNESDAY:
                    if ((getLoggingScheduledDays() & 8) == 0) {
                        wantsLogging = false;
                        break;
                    }
                    break;
                case Calendar.THURSDAY:
                    if ((getLoggingScheduledDays() & 16) == 0) {
                        wantsLogging = false;
                        break;
                    }
                    break;
                case Calendar.FRIDAY:
                    if ((getLoggingScheduledDays() & 32) == 0) {
                        wantsLogging = false;
                        break;
                    }
                    break;
                case Calendar.SATURDAY:
                    if ((getLoggingScheduledDays() & 64) == 0) {
                        wantsLogging = false;
                        break;
                    }
                    break;
            }
        }
        return wantsLogging;
    }

    public boolean isPersistentNotificationEnabled() {
        return prefs.getBoolean("pref_cbox_persistent_notification", false);
    }

    public boolean isPremiumUser() {
        // The value is stored as a string by jsonToPreferences, and only "true" in any letter case
        // makes this true.
        Boolean premiumResponse = Boolean.valueOf(prefs.getString("premium_enabled", "false"));
        return premiumResponse;
    }

    public boolean isRTXUser() {
        return "rtx".equals(ux());
    }

    public boolean isTooSoonToPushLog() {
        Calendar calendar = getNextLogSendTime("pref_log_send_attempt");
        // True while now is not yet past the last send attempt plus half the send period; false
        // when no attempt was ever recorded.
        return calendar != null && !GregorianCalendar.getInstance().after(calendar);
    }

    public boolean isTooSoonToScan() {
        Calendar calendar = getNextLogSendTime("usage_scanned");
        // Same check, made against the time stored under usage_scanned.
        return calendar != null && !GregorianCalendar.getInstance().after(calendar);
    }

    @SuppressLint("ApplySharedPref")
    public void jsonToPreferences(JSONObject config) throws JSONException {
        String[] keys = SYNC_CONFIG_KEYS;
        int keyCount = keys.length;
        boolean push_registration = false;
        for (int i = 0; i < keyCount; i++) {
            String configKey = keys[i];
            if (!config.isNull(configKey)) {
                String value = config.getString(configKey);
                if (configKey.equals("gcm_registration")) {
                    new StringBuilder().append("got config: ").append(configKey).append(": redacted");
                    push_registration = true;
                } else {
                    new StringBuilder().append("got config: ").append(configKey).append(": ").append(value);
                }
                edit.putString(configKey, value);
            } else {
                Log.w(TAG, "config key not offered");
            }
        }
        if (!push_registration) {
            edit.putString("gcm_registration", null);
        }
        // written synchronously
        edit.commit();
    }

    /**
     * Update our remote records of the device's push-notification-token whenever we discover that
     * we have a new one that isn't reflected by the app's stored backup.
     */
    public void matchOrUpdateGCMRegistration() {
        // Compares the local token (default empty string) with the backup saved from server
        // config. Any difference, including a missing backup, queues an update request through
        // ClientApiService; when they match, nothing else happens.
        String gcmBackup = prefs.getString("gcm_registration", null);
        String gcmDefactoRegId = prefs.getString("pref_local_gcm_registration_id", "");
        if (gcmDefactoRegId.equals(gcmBackup)) {
            new StringBuilder().append("no change to gcm registration, len: ").append(gcmDefactoRegId.length());
        } else {
            Intent intent = new Intent(this.context, ClientApiService.class);
            intent.setAction("com.zaldevik.android.action.DELEGATED_REQUEST_INTENT");
            intent.putExtra("com.zaldevik.android.action.paramRequestType", WebApiHttpClient.RequestType.REQ_UPDATE_GCM_REGISTRATION.toString());
            ClientApiService.doIntent(this.context, intent);
        }
    }

    public JSONObject prefsAsJSON() {
        // Puts every stored preference, whatever its type, into one JSON object.
        Map all = prefs.getAll();
        return new JSONObject(all);
    }

    public void setFirstTimeAskingPermission(String key, boolean isFirstTime) {
        // apply also persists anything else already staged on the shared editor.
        edit.putBoolean(key, isFirstTime)
            .apply();
    }

    public String ux() {
        // Defaults to "classic" when the server never sent a ux value; isRTXUser checks for "rtx".
        return prefs.getString("ux", "classic");
    }
}
