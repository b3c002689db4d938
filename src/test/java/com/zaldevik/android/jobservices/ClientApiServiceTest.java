/*
 * Exercises ClientApiService's intent handling under Robolectric, with JobWork installed as a
 * shadow so queued work is captured instead of dispatched. Each test queues an intent through
 * doIntent, takes the captured work back with JobWork.take and calls onHandleWork itself on a
 * worker. It then checks preferences, ScanningPause rows and the alarms in ShadowAlarmManager.
 * Repeating requests are told apart by the request-type extra on each alarm's saved intent. setUp
 * stores an account key and an upgrade marker before the service is created, so every test begins
 * as an activated device.
 */
package com.zaldevik.android.jobservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.zaldevik.android.Actions;
import com.zaldevik.android.ClientApiReceiver;
import com.zaldevik.android.managers.WebApiHttpClient.RequestType;
import com.zaldevik.android.model.ScanningPause;
import com.zaldevik.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class ClientApiServiceTest {
    private static final String UPDATE_CONFIG = "com.zaldevik.android.action.UPDATE_CONFIG_INTENT";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;
    private ClientApiService service;

    @Before
    public void setUp() {
        // Clears work left over from an earlier test, so take() returns only what this test
        // queued.
        JobWork.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // An activated device whose one-time upgrade has already run.
        prefs.edit().putString("pref_acct_key", "acct-12345").putInt("rtVersionNumber", 251).commit();
        alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // One service instance handles all the delivered work, so its DAOs and state carry over
        // between run calls within a test.
        service = Robolectric.buildService(ClientApiService.class).create().get();
    }

    /** Queues the intent as callers do and hands the queued work to the service, as the system would. */
    private void run(Intent intent) throws Exception {
        ClientApiService.doIntent(ctx, intent);
        deliver();
    }

    private void run(String action) throws Exception {
        run(ClientApiService.intentForAction(ctx, action));
    }

    private void deliver() throws Exception {
        // take() hands back the work queued for that service class. Each piece is handled on a
        // worker, in the order it was queued.
        for (Intent work : JobWork.take(ClientApiService.class)) {
            JobWork.onWorker(() -> {
                service.onHandleWork(work);
                return null;
            });
        }
    }

    /**
     * A null type or an interval of -1 leaves that extra off, so a test can send an intent that
     * lacks it.
     */
    private Intent delegated(String type, int interval) {
        Intent intent = ClientApiService.intentForAction(ctx, Actions.DELEGATED_REQUEST_INTENT);
        if (type != null) intent.putExtra(Actions.PARAM_REQUEST_TYPE, type);
        if (interval != -1) intent.putExtra(Actions.PARAM_REPEATING_INTERVAL, interval);
        return intent;
    }

    private ScanningPause pause(long id) throws Exception {
        return JobWork.onWorker(() -> service.scanningPauseDao.get(id));
    }

    /**
     * Each alarm is listed by its request-type extra when it has one and by its intent action
     * otherwise, so delegated requests show up by type.
     */
    private List<String> alarmActions() {
        List<String> actions = new ArrayList<>();
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            String type = i.getStringExtra(Actions.PARAM_REQUEST_TYPE);
            actions.add(type != null ? type : i.getAction());
        }
        return actions;
    }

    /**
     * Returns null when no alarm carries that type, which lets the caller assert that the alarm is
     * gone.
     */
    private ScheduledAlarm alarmFor(RequestType type) {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (type.name().equals(shadowOf(a.operation).getSavedIntent().getStringExtra(Actions.PARAM_REQUEST_TYPE))) {
                return a;
            }
        }
        return null;
    }

    /**
     * Fires the alarm: its broadcast goes to ClientApiReceiver, which queues the work. Robolectric
     * delivers no broadcast to a receiver declared without an intent filter, so it is handed over here.
     */
    private void fire(ScheduledAlarm alarm) throws Exception {
        // The saved intent is read before the alarm fires, while the alarm object is still in
        // hand.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        alarms.fireAlarm(alarm);
        new ClientApiReceiver().onReceive(ctx, broadcast);
        deliver();
    }

    @Test
    public void pauseOpensOneScanningPauseAndUnpauseClosesIt() throws Exception {
        run(Actions.PAUSE_SCANNING_INTENT);
        // -100 is a fallback the service never stores, so a missing key shows up as -100 instead
        // of a real row id.
        long id = prefs.getLong("pref_pause_in_progress", -100L);
        run(Actions.PAUSE_SCANNING_INTENT); // a pause is already open: nothing new
        // The second pause left the row count at one and kept the same id in the preference.
        assertEquals(1, JobWork.onWorker(() -> service.scanningPauseDao.all()).size());
        assertEquals(id, prefs.getLong("pref_pause_in_progress", -100L));
        assertNotNull(pause(id).started);
        assertNull(pause(id).completed);

        run(Actions.UNPAUSE_SCANNING_INTENT);
        assertFalse(prefs.contains("pref_pause_in_progress"));
        // The completion time is kept, so the unpause below can be shown not to stamp the pause
        // again.
        long completed = pause(id).completed.getTimeInMillis();

        run(Actions.UNPAUSE_SCANNING_INTENT); // no open pause: the closed one stays as it was
        assertEquals(1, JobWork.onWorker(() -> service.scanningPauseDao.all()).size());
        assertEquals(completed, pause(id).completed.getTimeInMillis());
    }

    @Test
    public void startScanningClosesThePauseAndSchedulesTheNextScanWhichStopAndPauseCancel() throws Exception {
        run(Actions.PAUSE_SCANNING_INTENT);
        long id = prefs.getLong("pref_pause_in_progress", -100L);
        long before = System.currentTimeMillis();

        run(Actions.START_SCANNING_INTENT);
        assertNotNull(pause(id).completed);
        assertFalse(prefs.contains("pref_pause_in_progress"));
        ScheduledAlarm scan = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, scan.type);
        // getLogSendPeriod is multiplied by 1000, so it is in seconds and triggerAtTime is in
        // wall-clock milliseconds (type RTC).
        assertTrue(scan.triggerAtTime >= before + TimeLogManager.getLogSendPeriod() * 1000L);
        assertEquals(Actions.START_SCANNING_INTENT, shadowOf(scan.operation).getSavedIntent().getAction());
        // take() empties the queue, so exactly one scan was queued by this start.
        assertEquals(1, JobWork.take(TimeLogManager.class).size()); // a scan runs now
        JobScheduler jobs = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(1007)); // Cleanup

        run(Actions.STOP_SCANNING_INTENT);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Stopping opens a new pause and stores its id in the preference, and the next two starts
        // must leave that pause open.
        long stopPause = prefs.getLong("pref_pause_in_progress", -100L);
        assertNull(pause(stopPause).completed);

        // The pause setting keeps the scanners off and the stop's pause open.
        prefs.edit().putBoolean("pref_cbox_pause", true).commit();
        run(Actions.START_SCANNING_INTENT);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(pause(stopPause).completed);

        // Without an account key nothing is scheduled either.
        prefs.edit().remove("pref_cbox_pause").remove("pref_acct_key").commit();
        run(Actions.START_SCANNING_INTENT);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void scheduledStopPausesUntilTheScheduledStartResumesScanning() throws Exception {
        prefs.edit().putString("logging_schedule_enabled", "true").putString("logging_scheduled_start_hour", "09:00")
                .putString("logging_scheduled_stop_hour", "17:00").putString("logging_scheduled_days", "127").commit();
        // The stop time is a minute in the past, and the pause must start at that given time, not
        // at the time it was handled.
        long stopTime = System.currentTimeMillis() - 60_000L;
        run(ClientApiService.intentForAction(ctx, Actions.SCHEDULED_LOG_STOP_INTENT).putExtra(Actions.SCHEDULED_LOG_STOP_TIME, stopTime));
        assertTrue(prefs.getBoolean("pref_scheduled_log_off", false));
        long id = prefs.getLong("pref_pause_in_progress", -100L);
        assertEquals(stopTime, pause(id).started.getTimeInMillis());
        // While scheduled off, the only alarm armed is the one for the scheduled start.
        assertEquals(Collections.singletonList(Actions.SCHEDULED_LOG_START_INTENT), alarmActions());

        run(Actions.START_SCANNING_INTENT); // the schedule has logging off
        assertEquals(Collections.singletonList(Actions.SCHEDULED_LOG_START_INTENT), alarmActions());

        // The start time is 30 s after the stop, so the pause must close at stopTime + 30000
        // exactly. After that, both the next scan and the next scheduled stop are armed.
        run(ClientApiService.intentForAction(ctx, Actions.SCHEDULED_LOG_START_INTENT).putExtra(Actions.SCHEDULED_LOG_START_TIME, stopTime + 30_000L));
        assertFalse(prefs.getBoolean("pref_scheduled_log_off", true));
        assertEquals(stopTime + 30_000L, pause(id).completed.getTimeInMillis());
        assertTrue(alarmActions().contains(Actions.START_SCANNING_INTENT));
        assertTrue(alarmActions().contains(Actions.SCHEDULED_LOG_STOP_INTENT));
    }

    @Test
    public void configPullAndActivationCheckFollowTheAccountKey() throws Exception {
        // No account key, only an email, so the config update arms nothing.
        prefs.edit().remove("pref_acct_key").putString("pref_acct_email", "user@example.com").commit();
        run(UPDATE_CONFIG);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        run(Actions.ACTIVATION_CHECK_ONCE_INTENT); // signed up, not yet approved: one W6
        // The check writes the counter as 99, one below the test's fallback of 100, so exactly one
        // attempt was counted.
        assertEquals(99, prefs.getInt("pref_act_count", 100));

        prefs.edit().putString("pref_acct_key", "acct-12345").commit();
        run(Actions.ACTIVATION_CHECK_ONCE_INTENT); // already activated: no W6
        assertEquals(99, prefs.getInt("pref_act_count", 100));
        run(UPDATE_CONFIG); // W3 fails here; the config's side effects still arm the next scan
        assertEquals(Collections.singletonList(Actions.START_SCANNING_INTENT), alarmActions());
    }

    @Test
    public void activationLinkOpensInTheBrowser() throws Exception {
        prefs.edit().putString("pref_act_url", "https://www.worklog.example/activate/abc").commit();
        run("com.zaldevik.android.action.NOTIFY_ACTIVATION_BROWSER_INTENT");
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.worklog.example/activate/abc", browse.getDataString());
    }

    @Test
    public void eachRepeatingRequestTypeKeepsItsOwnAlarmAndIsSentOncePerRun() throws Exception {
        // Both types are scheduled at once, and each must keep its own alarm instead of replacing
        // the other.
        run(Actions.AUTO_ACTIVATE_INTENT); // W4 every 5 s
        run(delegated(RequestType.REQ_ACTIVATE_CHECK.name(), 5)); // W6 now, then every 5 s
        assertEquals(99, prefs.getInt("pref_act_count", 100)); // one W6 attempt
        assertNotNull(alarmFor(RequestType.REQ_ACTIVATE_AUTO));
        ScheduledAlarm check = alarmFor(RequestType.REQ_ACTIVATE_CHECK);
        // The check alarm runs on elapsed realtime, so it does not shift when the wall clock
        // changes.
        assertEquals(AlarmManager.ELAPSED_REALTIME, check.type);

        fire(check);
        // Firing the check sends one more attempt, 99 down to 98, and reschedules it. Both alarms
        // are still there afterward.
        assertEquals(98, prefs.getInt("pref_act_count", 100));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Cancelling by type removes only that type's alarm.
        ClientApiService.cancelRepeatingRequest(ctx, RequestType.REQ_ACTIVATE_CHECK);
        assertEquals(Collections.singletonList(RequestType.REQ_ACTIVATE_AUTO.name()), alarmActions());
    }

    @Test
    public void activationPollSlowsToFiveMinutesAfterTwentyTriesAndStopsWhenSpent() throws Exception {
        // From 81, this attempt leaves 80, which is twenty attempts below the starting count of
        // 100. So although the request asks for 5 s, the next check is set at least 300000 ms
        // (five minutes) ahead.
        prefs.edit().putInt("pref_act_count", 81).commit();
        run(delegated(RequestType.REQ_ACTIVATE_CHECK.name(), 5));
        ScheduledAlarm check = alarmFor(RequestType.REQ_ACTIVATE_CHECK);
        assertTrue(check.triggerAtTime >= SystemClock.elapsedRealtime() + 300_000L);

        prefs.edit().putInt("pref_act_count", 1).commit();
        // With one attempt left, firing uses it up: the counter reaches 0 and no alarm is
        // rescheduled.
        fire(check);
        assertEquals(0, prefs.getInt("pref_act_count", 100));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void everyDelegatedHelloReachesTheServer() throws Exception {
        StubServer server = new StubServer("{}");
        server.start();
        try {
            prefs.edit().putInt("pref_target_url_toggle", 3).commit();
            // The service is built again after the target toggle is written, because the one from
            // setUp was created before that preference existed.
            service = Robolectric.buildService(ClientApiService.class).create().get();
            // More hellos than the client keeps connections for: each one releases its own.
            for (int i = 0; i < 3; i++) run(delegated(RequestType.REQ_HELLO.name(), -1));
            // The server must record all three hellos; if a connection were held and not released,
            // a later hello would not arrive.
            assertEquals(3, server.received("/hello").size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void delegatedRequestWithUnknownOrMissingTypeDoesNotKillTheProcess() throws Exception {
        // The default handler is swapped for one that records exceptions, and the finally block
        // puts the previous one back so other tests are not affected.
        final List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            run(delegated("REQ_NO_SUCH_THING", -1));
            run(delegated(null, -1));
            run(Actions.PAUSE_SCANNING_INTENT); // the queue still works afterwards
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // An empty list means neither the unknown type nor the missing type let an exception
        // escape to the default handler.
        assertEquals(new ArrayList<Throwable>(), uncaught);
        // A pause handled after the two bad requests still took effect, so the queue kept working.
        assertTrue(prefs.contains("pref_pause_in_progress"));
    }
}
