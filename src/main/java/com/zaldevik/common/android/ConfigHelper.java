package com.zaldevik.common.android;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zaldevik.android.jobservices.ClientApiService;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.commons.lang.time.FastDateFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class helps deal with client configuration settings that can be set by the server.  It
 * saves these values to shared preferences, and can be used to easily extract these settings
 * from shared preferences.
 */
public class ConfigHelper {
    public static final String TAG = "rt:ConfigHelper";

    /** premium account status - for bluetooth and sensors */
    public static final String  PREMIUM_ENABLED = "premium_enabled";

    /** whether logging is enabled (active account) */
    public static final String  LOGGING_ENABLED = "logging_enabled";

    /** if the logging schedule is enabled */
    public static final String  LOGGING_SCHEDULE_ENABLED = "logging_schedule_enabled";

    /** scheduled logging start hour - only valid if logging schedule is enabled */
    public static final String  LOGGING_SCHEDULED_START_HOUR = "logging_scheduled_start_hour";

    /** scheduled logging stop hour - only valid if logging schedule is enabled */
    public static final String  LOGGING_SCHEDULED_STOP_HOUR = "logging_scheduled_stop_hour";

    public static final String  LOGGING_SCHEDULED_DAYS = "logging_scheduled_days";
    /**
     * Bit flags for logging_scheduled_days, one bit per weekday. Example: Monday to Friday is
     * 2+4+8+16+32 = 62, and every day is 127.
     */
    private static final int   LOGGING_SCHEDULED_SUNDAY = 0x01;    // 1
    private static final int   LOGGING_SCHEDULED_MONDAY = 0x02;    // 2
    private static final int   LOGGING_SCHEDULED_TUESDAY = 0x04;    // 4
    private static final int   LOGGING_SCHEDULED_WEDNESDAY = 0x08;    // 8
    private static final int   LOGGING_SCHEDULED_THRUSDAY = 0x10;    // 16
    private static final int   LOGGING_SCHEDULED_FRIDAY = 0x20;    // 32
    private static final int   LOGGING_SCHEDULED_SATURDAY = 0x40;    // 64

    /** whether timepie is enabled (free vs paid account) */
    public static final String TIMEPIE_ENABLED = "timepie_enabled";

    /** list of labels used for the timepie labels */
    public static final String TIMEPIE_LABELS = "timepie_labels";

    /** the registration id for this zaldevik client on the gcm service */
    public static final String GCM_REGISTRATION = "gcm_registration";

    /**
     * List of shared preference keys that get synced from the server.
     */
    public static final String[] SYNC_CONFIG_KEYS = new String[] {
        PREMIUM_ENABLED,
        LOGGING_ENABLED,
        LOGGING_SCHEDULE_ENABLED,
        LOGGING_SCHEDULED_START_HOUR,
        LOGGING_SCHEDULED_STOP_HOUR,
        LOGGING_SCHEDULED_DAYS,
        TIMEPIE_ENABLED,
        TIMEPIE_LABELS,
        GCM_REGISTRATION,
    };

    /**
     * Server-synced values arrive as strings. The boolean fields come from Boolean.parseBoolean,
     * so a missing or non-"true" value reads as false.
     */
    public final boolean premium_enabled;
    public final boolean logging_enabled;
    public final boolean logging_schedule_enabled;
    public final String logging_scheduled_start_hour;
    public final String logging_scheduled_stop_hour;
    public final boolean is_logging_paused;
    /**
     * The hour numbers are not final because the constructor assigns them in both branches of the
     * schedule check.
     */
    public int logging_scheduled_start_hour_num;
    public int logging_scheduled_stop_hour_num;
    public int logging_scheduled_days;
    public final boolean timepie_enabled;
    public final String[] timepie_labels;

    private Context context;
    /**
     * User side of the schedule switch. Scheduling needs both this and logging_schedule_enabled
     * from the server.
     */
    private boolean wants_logging_schedule;

    /**
     * Reads in the configuration json from the api call and sets the preferences accordingly.
     * Only does the setting if the setting was included in the json response.
     */
    public static void jsonToPreferences(JSONObject json, SharedPreferences prefs) throws JSONException {
        // Only keys in SYNC_CONFIG_KEYS are copied. A key that is absent or JSON null leaves its
        // existing preference unchanged, except the GCM registration. Every value is stored as a
        // string, including booleans and numbers.
        SharedPreferences.Editor prefsEditor = prefs.edit();
        boolean has_gcm_registration = false;

        // bring forward every config value we're going to read from the json object
        // if it's not available in the list of keys we have than we don't store it
        for (String configKey : SYNC_CONFIG_KEYS) {

            if (!json.isNull(configKey)) {
                String configValue = json.getString(configKey);
                if (configKey.equals(ConfigHelper.GCM_REGISTRATION)) {
                    has_gcm_registration = true;
                    Log.v(TAG, "got config: "+configKey+": redacted");
                }
                else Log.v(TAG, "got config: "+configKey+": "+configValue);

                prefsEditor.putString(configKey, configValue);
            } else Log.w(TAG, "config key not offered");
        }

        // if GCM registration info is not provided, clear it since presumably the user should
        // not be registered for it
        if (!has_gcm_registration) {
            // A null value removes the key, so a later read gets the caller's default. In
            // matchOrUpdateGCMRegistration that default is null, which never equals the local id.
            prefsEditor.putString(ConfigHelper.GCM_REGISTRATION, null);
        }

        prefsEditor.commit();
    }

    public ConfigHelper(Context context) {
        this.context = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // the old preference, indicating whether the user wants the schedule
        wants_logging_schedule = prefs.getBoolean("pref_cbox_sync_schedule", false);

        // Read once at construction. Build a new ConfigHelper after jsonToPreferences to see
        // updated values.
        this.premium_enabled = Boolean.parseBoolean(prefs.getString(PREMIUM_ENABLED, null));
        this.logging_enabled = Boolean.parseBoolean(prefs.getString(LOGGING_ENABLED, null));
        this.is_logging_paused = prefs.getBoolean("pref_cbox_pause", false);
        this.logging_schedule_enabled = Boolean.parseBoolean(prefs.getString(LOGGING_SCHEDULE_ENABLED, null));
        if (this.logging_schedule_enabled) {
            this.logging_scheduled_start_hour = prefs.getString(LOGGING_SCHEDULED_START_HOUR, null);
            // The hour is the integer before the first ':'. Example: "09:00" gives 9. A
            // non-numeric hour makes Integer.parseInt throw NumberFormatException out of the
            // constructor.
            if (this.logging_scheduled_start_hour != null)
                logging_scheduled_start_hour_num = Integer.parseInt(this.logging_scheduled_start_hour.split(":")[0]);
            else logging_scheduled_start_hour_num = -1;
            this.logging_scheduled_stop_hour = prefs.getString(LOGGING_SCHEDULED_STOP_HOUR, null);
            if (this.logging_scheduled_stop_hour != null)
                logging_scheduled_stop_hour_num = Integer.parseInt(this.logging_scheduled_stop_hour.split(":")[0]);
            else logging_scheduled_stop_hour_num = 25;
            // When no days are stored, the default "127" sets all seven day bits.
            this.logging_scheduled_days = Integer.parseInt(prefs.getString(LOGGING_SCHEDULED_DAYS, "127"));
        } else {
            logging_scheduled_start_hour = null;
            logging_scheduled_start_hour_num = -1;
            logging_scheduled_stop_hour = null;
            logging_scheduled_stop_hour_num = 25;
            logging_scheduled_days = 127; // 1+2+4+8+16+32+64
        }
        this.timepie_enabled = Boolean.parseBoolean(prefs.getString(TIMEPIE_ENABLED, null));
        String timepie_labels_json = prefs.getString(TIMEPIE_LABELS,null);
        if (timepie_labels_json != null) {
            ArrayList<String> labels = new ArrayList<String>();
            try {
                JSONArray json = new JSONArray(timepie_labels_json);
                for (int i=0; i<json.length(); i++) {
                    String label = json.getString(i);
                    // Empty labels are dropped. If parsing fails partway, the labels read before
                    // the failure are kept.
                    if (!"".equals(label))
                        labels.add(label);
                }
            } catch (JSONException e) {
                Log.w(TAG, "Couldn't parse element in "+TIMEPIE_LABELS);
            }
            // An empty list becomes null, so callers only ever see null or a non-empty array.
            if (labels.size() > 0)
                timepie_labels = labels.toArray(new String[labels.size()]);
            else timepie_labels = null;
        } else timepie_labels = null;

        // Each instance has its own SimpleDateFormat because that class is not thread-safe. Uses
        // of it are also synchronized below.
        dateFormatter = new SimpleDateFormat(SCHEDULE_DATE_FORMAT, Locale.US);
    }

    public void handleConfigUpdatedSideEffects() {
        Log.v(TAG, "this.wants: "+this.wants_logging_schedule);
        Log.v(TAG, "this.enabled: "+this.logging_schedule_enabled);

        // configure the logging schedule
        this.cancelLoggingSchedule();
        if (this.wants_logging_schedule && this.logging_schedule_enabled)
            this.initiateLoggingSchedule();
        else {
            Intent startScanningIntent = new Intent("com.zaldevik.common.android.action.START_SCANNING_INTENT", null, this.context, ClientApiService.class);
            this.context.startService(startScanningIntent);
        }
    }

    public void matchOrUpdateGCMRegistration() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String serverGCMRegistration = prefs.getString(GCM_REGISTRATION, null);
        // The local default "" makes the equals call null-safe. A null or different server id
        // triggers re-registration.
        String localGCMRegistration = prefs.getString("pref_local_gcm_registration_id", "");

        // if the local GCM registration id that we know about matches the server's then we're done
        if (localGCMRegistration.equals(serverGCMRegistration))
            Log.v(TAG, "no change to gcm registration, len: "+localGCMRegistration.length());

        // else, call the client api with the new gcm registration
        else {
            Bundle data = new Bundle();
            // Request type 14 is the value ClientApiService gets for the registration update.
            data.putInt("com.zaldevik.common.android.api_req_type", WebApiHttpClient.REQ_UPDATE_GCM_REGISTRATION);
            context.startService(new Intent(context, ClientApiService.class).putExtras(data));
        }


    }

    public void initiateLoggingSchedule() {
        // The alarms only fire at the next boundary, so the current state is also forced right
        // away. Example: start 9, stop 17, now 13 on a wanted day sends LOG_START. Now 18 sends
        // LOG_STOP.
        initiateLoggingScheduleStart();
        initiateLoggingScheduleStop();

        // if we're between the latch in and latch out times on a wanted day start logging
        // immediately, otherwise stop it
        Calendar gc = GregorianCalendar.getInstance();
        int now = gc.get(Calendar.HOUR_OF_DAY);

        if (isLoggingWantedToday() &&
            now >= logging_scheduled_start_hour_num &&
            now < logging_scheduled_stop_hour_num) {
            Log.v(TAG, "Logging today: true, so forcing a scheduled LOG_START");
            this.context.startService(
                new Intent(
                    "com.zaldevik.common.android.action.SCHEDULED_LOG_START_INTENT",
                    null,
                    this.context,
                    ClientApiService.class));
        } else {
            Log.v(TAG, "Logging today: false, so forcing a scheduled LOG_STOP");
            this.context.startService(
                new Intent(
                    "com.zaldevik.common.android.action.SCHEDULED_LOG_STOP_INTENT",
                    null,
                    this.context,
                    ClientApiService.class));
        }
    }

    /**
     * Uses an alarmmanager alarm to set the next logging scheduled start
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void initiateLoggingScheduleStart() {
        Date next_start = getNextLoggingScheduledStartDate();

        Intent startIntent = new Intent(context, ClientApiService.class);
        startIntent.setAction("com.zaldevik.common.android.action.SCHEDULED_LOG_START_INTENT");
        startIntent.putExtra("com.zaldevik.common.android.action.SCHEDULED_LOG_START_INTENT:start_time",
                next_start.getTime());
        // Start and stop both use request code 0 but different actions, so they are separate
        // PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of one that already exists.
        PendingIntent startPendingIntent = PendingIntent.getService(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // From API 19, set() may be deferred and batched by the system, so setExact keeps the
        // boundary on time. RTC alarms do not wake a sleeping device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            am.setExact(AlarmManager.RTC, next_start.getTime(), startPendingIntent);
        else
            am.set(AlarmManager.RTC, next_start.getTime(), startPendingIntent);
    }

    /**
     * Uses an alarmmanager alarm to set the next logging scheduled stop
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void initiateLoggingScheduleStop() {
        Date next_stop = getNextLoggingScheduledStopDate();

        Intent stopIntent = new Intent(context, ClientApiService.class);
        stopIntent.setAction("com.zaldevik.common.android.action.SCHEDULED_LOG_STOP_INTENT");
        stopIntent.putExtra("com.zaldevik.common.android.action.SCHEDULED_LOG_STOP_INTENT:stop_time",
                next_stop.getTime());
        PendingIntent stopPendingIntent = PendingIntent.getService(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            am.setExact(AlarmManager.RTC, next_stop.getTime(), stopPendingIntent);
        else
            am.set(AlarmManager.RTC, next_stop.getTime(), stopPendingIntent);
    }

    /**
     * Removes the current logging scheduled start and stop alarm events
     */
    public void cancelLoggingSchedule() {
        Intent startIntent = new Intent(this.context, ClientApiService.class);
        startIntent.setAction("com.zaldevik.common.android.action.SCHEDULED_LOG_START_INTENT");
        // Matching here uses action and component, not extras, so these bare intents cancel the
        // alarms set with time extras.
        PendingIntent startPendingIntent = PendingIntent.getService(this.context, 0, startIntent, 0);
        Intent stopIntent = new Intent(this.context, ClientApiService.class);
        stopIntent.setAction("com.zaldevik.common.android.action.SCHEDULED_LOG_STOP_INTENT");
        PendingIntent stopPendingIntent = PendingIntent.getService(this.context, 0, stopIntent, 0);

        // try to remove the old alarm
        AlarmManager am = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(startPendingIntent);
        am.cancel(stopPendingIntent);
    }

    public int getLoggingScheduledStartHourNum () { return this.logging_scheduled_start_hour_num; }
    public int getLoggingScheduledStopHourNum () { return this.logging_scheduled_stop_hour_num; }

    public Date getNextLoggingScheduledStartDate() {
        Date next = getNextDateForUnparsedHour(logging_scheduled_start_hour);
        Log.v(TAG, "logging scheduled start date: "+next);
        return next;
    }

    public Date getNextLoggingScheduledStopDate() {
        Date next = getNextDateForUnparsedHour(logging_scheduled_stop_hour);
        // if it's 24 and it appears that our alarm goes off today, make it go off tomorrow
        if ("24".equals(logging_scheduled_stop_hour))
            next.setTime(next.getTime()+MS_IN_DAY);
        Log.v(TAG, "logging scheduled stop date: "+next);
        return next;
    }

    public boolean isLoggingScheduleInEffect() {
        return this.logging_schedule_enabled &&
               this.logging_scheduled_start_hour_num != -1 &&
               this.wants_logging_schedule;
    }

    public boolean isLoggingPaused() {
        // warning, this isn't used internally - for manual pause only
        return is_logging_paused;
    }

    boolean isLoggingWantedToday() {
        return isLoggingWantedToday(new GregorianCalendar());
    }

    /**
     * Always true when the schedule is not in effect. Otherwise the calendar weekday picks one bit
     * of logging_scheduled_days. Example: days 62 on a Sunday gives false.
     */
    boolean isLoggingWantedToday(Calendar cal) {
        boolean ret = true;
        if (this.isLoggingScheduleInEffect()) {
            int dow = cal.get(Calendar.DAY_OF_WEEK);
            switch (dow) {
            case Calendar.SUNDAY:
                ret = ((this.logging_scheduled_days &
                        LOGGING_SCHEDULED_SUNDAY) != 0);
                break;
            case Calendar.MONDAY:
                ret = ((this.logging_scheduled_days &
                        LOGGING_SCHEDULED_MONDAY) != 0);
                break;
            case Calendar.TUESDAY:
                ret = ((this.logging_scheduled_days &
                        LOGGING_SCHEDULED_TUESDAY) != 0);
                break;
            case Calendar.WEDNESDAY:
                ret = ((this.logging_scheduled_days &
                        LOGGING_SCHEDULED_WEDNESDAY) != 0);
                break;
            case Calendar.THURSDAY:
                ret = ((this.logging_scheduled_days &
                        LOGGING_SCHEDULED_THRUSDAY) != 0);
                break;
            case Calendar.FRIDAY:
                ret = ((this.logging_scheduled_days &
                        LOGGING_SCHEDULED_FRIDAY) != 0);
                break;
            case Calendar.SATURDAY:
                ret = ((this.logging_scheduled_days &
                        LOGGING_SCHEDULED_SATURDAY) != 0);
                break;
            }
            Log.v(TAG, "Day of week is "+dow+"; logging_scheduled_days = "+this.logging_scheduled_days+"; logging today? "+ret);
        }
        return ret;
    }

    private Date getNextDateForUnparsedHour(String hours) {
        Date now = new Date();
        // hours is appended to today's date. A value like "09:00" plus ":00" fills the HH:mm:ss
        // part of SCHEDULE_DATE_FORMAT.
        String iso8601 = ConfigHelper.dateConcatFormatter.format(now) + hours + ":00";
        Date next;

        synchronized (this.dateFormatter) {
            next = this.dateFormatter.parse(iso8601, new ParsePosition(0));
        }
        // A missing hour does not parse; now is used, which the check below moves a day ahead.
        if (next == null) {
            next = now;
        }

        // A time already reached today moves to tomorrow. Example: at 10:30 with "09:00", the
        // result is tomorrow at 09:00.
        if (now.getTime() >= next.getTime())
            next.setTime(next.getTime() + MS_IN_DAY);

        return next;
    }

    private static final String SCHEDULE_DATE_CONCAT_FORMAT = "yyyy-MM-dd ";
    private static final String SCHEDULE_DATE_FORMAT = SCHEDULE_DATE_CONCAT_FORMAT + "HH:mm:ss";
    private static final String SCHEDULE_FORMAT = "HH:mm:ss";
    /**
     * FastDateFormat is thread-safe, so this one static instance is shared without locking.
     */
    public static final FastDateFormat dateConcatFormatter = FastDateFormat.getInstance(SCHEDULE_DATE_CONCAT_FORMAT, Locale.US);
    private final SimpleDateFormat dateFormatter;
    /**
     * 86,400,000 ms, which fits in an int.
     */
    public final static int MS_IN_DAY = 24*60*60*1000;
}
