/*
 * Robolectric tests for focus time. A push with a focus_time duration queues FocusTimeService
 * work. That work switches the interruption filter to the chosen one, saves the former filter in a
 * preference, posts a notification on the focustime channel, and sets an RTC_WAKEUP alarm to
 * FocusTimeReceiver that ends focus time. JobWork is installed as a shadow, so enqueued work is
 * only captured; runQueuedWork then handles it on fresh service instances. For that reason both
 * the push and the fired alarm need a runQueuedWork call before their effects appear.
 */
package com.zaldevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaldevik.android.jobservices.JobWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class FocusTimeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /**
     * Runs before each test. It grants policy access, sets the filter to ALL, turns the focus-time
     * box on, and stores ALARMS as a string, the form this preference holds. A working run
     * therefore moves the filter from ALL to ALARMS.
     */
    @Before
    public void focusTimeAllowed() {
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        prefs.edit().putBoolean("pref_cbox_dnd_focustime", true)
                .putString("pref_dnd_interruption_filter_choice", "" + NotificationManager.INTERRUPTION_FILTER_ALARMS)
                .commit();
    }

    /** Runs the FocusTimeService work queued so far, as JobScheduler would. */
    private void runQueuedWork() {
        for (Intent work : JobWork.take(FocusTimeService.class)) {
            // Each intent gets its own newly created service and is handled directly on the test
            // thread.
            Robolectric.buildService(FocusTimeService.class).create().get().onHandleWork(work);
        }
    }

    @Test
    public void focusTimePushAppliesTheFilterUntilTheAlarm() {
        // Taken before the push so it can bound the alarm. A duration of 30 is checked as a
        // trigger between 29 and 31 minutes after this time, which leaves slack for time passing
        // in the test.
        long before = System.currentTimeMillis();
        CloudNotificationIntentServiceTest.push("{\"focus_time\":{\"duration\":30}}");
        runQueuedWork();

        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, nm.getCurrentInterruptionFilter());
        // ALL, the filter in force before the push, is saved so the end of focus time can restore
        // it.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, prefs.getInt("pref_last_dnd_setting", -1));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() > before + 29 * 60000 && alarm.getTriggerAtMs() <= before + 31 * 60000);
        Intent disable = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FocusTimeReceiver.class.getName(), disable.getComponent().getClassName());
        assertEquals(FocusTimeService.ACTION_DISABLE_DND, disable.getAction());
        Notification n = shadowOf(nm).getNotification(0);
        // The notification shows the alarm's trigger time in the device's time format, so the
        // expected text is built from the same trigger time.
        assertEquals("Focused until " + android.text.format.DateFormat.getTimeFormat(app).format(new Date(alarm.getTriggerAtMs())),
                n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("focustime", n.getChannelId());
    }

    @Test
    public void alarmRestoresTheFormerFilter() {
        CloudNotificationIntentServiceTest.push("{\"focus_time\":{\"duration\":30}}");
        runQueuedWork();
        // Switching the option off during focus time still lets its end restore the filter.
        prefs.edit().putBoolean("pref_cbox_dnd_focustime", false).commit();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Firing the alarm sends its PendingIntent to FocusTimeReceiver. Idling the main looper
        // lets the receiver run, and runQueuedWork then performs any work it queued.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        runQueuedWork();

        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());
        assertNull(shadowOf(nm).getNotification(0));
        // After the end, the saved former filter is removed from preferences, not just left
        // unused.
        assertFalse(prefs.contains("pref_last_dnd_setting"));
    }

    @Test
    public void zeroDurationEndsFocusTime() {
        CloudNotificationIntentServiceTest.push("{\"focus_time\":{\"duration\":30}}");
        runQueuedWork();
        // A second push with duration 0 ends focus time at once, with the same outcome as the
        // alarm: filter restored and notification gone.
        CloudNotificationIntentServiceTest.push("{\"focus_time\":{\"duration\":0}}");
        runQueuedWork();

        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void focusTimeNeedsItsSettingAndPolicyAccess() {
        // Each condition is tested alone. With the box off, or with the box on but without policy
        // access, the filter stays ALL; the second case also posts no notification.
        prefs.edit().putBoolean("pref_cbox_dnd_focustime", false).commit();
        CloudNotificationIntentServiceTest.push("{\"focus_time\":{\"duration\":30}}");
        runQueuedWork();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());

        prefs.edit().putBoolean("pref_cbox_dnd_focustime", true).commit();
        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        CloudNotificationIntentServiceTest.push("{\"focus_time\":{\"duration\":30}}");
        runQueuedWork();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
