/*
 * Drives TimeLogManager end to end against a StubServer loaded from a JSON fixture. Each test adds
 * usage events to the shadow UsageStatsManager and queues an action through
 * ClientApiService.doAction. run then carries the resulting work through ClientApiService, its
 * disk executor and TimeLogManager, with handling done on worker threads. Assertions read the
 * stored LoggedEvent and TimeLog rows, the uploads the server received at /collect, the counters
 * in default preferences and the alarms left scheduled. setUp leaves every test on an activated,
 * tracking device whose last scan is ten minutes old.
 */
package com.zaldevik.android.jobservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import com.zaldevik.android.Actions;
import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.model.LoggedEvent;
import com.zaldevik.android.model.TimeLog;
import com.zaldevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class TimeLogManagerTest {
    /**
     * Must match an account in the fixture, since the stored keys are looked up from the server by
     * this email.
     */
    private static final String EMAIL = "pat@example.com";
    private static final String APP = "com.example.notes";
    private static final String LOG_SENT = "com.zaldevik.android.action.NOTIFY_LOG_SENT_INTENT";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    private ShadowAlarmManager alarms;
    private ShadowUsageStatsManager usage;
    private StubServer server;
    /**
     * One instance per test, so run and the DAO helpers work on the same service and database.
     */
    private TimeLogManager manager;

    @Before
    public void setUp() throws Exception {
        // Empties the static intent queue before this test's work is taken from it.
        JobWork.reset();
        server = new StubServer(Paths.get("src/test/resources/stubserver/tracking.json"));
        server.start();
        // An activated device, pointed at the stand-in server, that last scanned ten minutes ago.
        prefs.edit().putInt("pref_target_url_toggle", 3)
                .putString("pref_acct_key", server.accountKey(EMAIL))
                .putString("pref_data_key", server.dataKey(EMAIL))
                .putBoolean("pref_cbox_track_apps", true).putInt("rtVersionNumber", 251)
                .putLong("usage_scanned", System.currentTimeMillis() - 600_000L).commit();
        // Usage access is granted; the device has been up an hour (events outlasting uptime are dropped).
        shadowOf((AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // An hour of uptime covers the events that tests place five minutes back.
        ShadowSystemClock.advanceBy(1, TimeUnit.HOURS);
        alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        usage = shadowOf((UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE));
        manager = Robolectric.buildService(TimeLogManager.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Queues the action as the program does and runs the work it leads to. */
    private void run(String action) throws Exception {
        // Queues the action exactly as production code does, so the intent's shape matches what
        // the service expects.
        ClientApiService.doAction(ctx, action);
        ClientApiService service = Robolectric.buildService(ClientApiService.class).create().get();
        for (Intent work : JobWork.take(ClientApiService.class)) {
            JobWork.onWorker(() -> {
                service.onHandleWork(work);
                return null;
            });
        }
        // Waits for the disk tasks the ClientApiService work started, so any TimeLogManager work
        // they queue is in the queue before it is taken below.
        JobWork.drain(service.executor.diskIO());
        for (Intent work : JobWork.take(TimeLogManager.class)) {
            JobWork.onWorker(() -> {
                manager.onHandleWork(work);
                return null;
            });
        }
    }

    private List<LoggedEvent> events() throws Exception {
        // DAO reads run on a worker thread for the same reason handling does.
        return JobWork.onWorker(() -> manager.eventDao.all());
    }

    private List<TimeLog> timeLogs() throws Exception {
        return JobWork.onWorker(() -> manager.timeLogDao.all());
    }

    private ScheduledAlarm alarmFor(String action) {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Matches on the action of the PendingIntent's saved intent and returns the first
            // match, or null when no alarm carries that action.
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    /** Returns once the clock has passed the given time, so events at that time fall in the next scan. */
    private static void waitPast(long time) {
        while (System.currentTimeMillis() <= time) Thread.yield();
    }

    public static String gunzip(byte[] bytes) throws Exception {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads 4 KB at a time until read returns -1 at the end of the stream, then decodes
            // the bytes as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    @Test
    public void appUsageIsScannedLoggedAndUploaded() throws Exception {
        long now = System.currentTimeMillis();
        // A five-minute-old foreground and a two-minute-old background form one finished session
        // of three minutes.
        long fg = now - 300_000L, bg = now - 120_000L;
        usage.addEvent(APP, fg, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent(APP, bg, UsageEvents.Event.MOVE_TO_BACKGROUND);
        prefs.edit().remove("rtVersionNumber").commit(); // a fresh install
        run(Actions.START_SCANNING_INTENT); // the first start after install only upgrades
        // The upgrade-only start writes the current version number back, which is why the next
        // start scans.
        assertEquals(251, prefs.getInt("rtVersionNumber", 0));
        assertTrue(events().isEmpty());

        // This start scans, logs the finished session, writes a log file and uploads it.
        run(Actions.START_SCANNING_INTENT);

        List<LoggedEvent> rows = events();
        assertEquals(1, rows.size());
        LoggedEvent row = rows.get(0);
        assertEquals(APP, row.appName);
        assertEquals(fg, row.started.getTimeInMillis());
        assertEquals(bg, row.completed.getTimeInMillis());
        assertTrue(row.shipped);

        List<TimeLog> logs = timeLogs();
        assertEquals(1, logs.size());
        TimeLog log = logs.get(0);
        assertNotNull(log.shipped);
        // After a successful upload the gzip file is deleted and only the row remains, marked as
        // shipped.
        assertFalse(new File(log.getGzipFullPath(ctx)).exists());

        List<StubServer.Received> posts = server.received("/collect");
        assertEquals(1, posts.size());
        StubServer.Received post = posts.get(0);
        // The upload carries the stored account key and gz=1, and identifies the file by the log's
        // uuid and by its id with a .gz suffix.
        assertEquals(server.accountKey(EMAIL), post.fields.get("k"));
        assertEquals("1", post.fields.get("gz"));
        assertEquals(log.uuid(), post.fields.get("file_uuid"));
        assertEquals(log.id + ".gz", post.fileName);
        assertTrue(post.fields.keySet().containsAll(Arrays.asList("os_id", "u", "m", "dv", "cv")));
        String csv = gunzip(post.file);
        // Each CSV row holds the app name, five empty fields, and then the start and end times
        // formatted with POSIX_DATE_FORMATTER.
        assertTrue(csv, csv.startsWith(APP + ",,,,,"
                + GlobalConstants.POSIX_DATE_FORMATTER.format(fg) + ","
                + GlobalConstants.POSIX_DATE_FORMATTER.format(bg) + ","));
        assertEquals(1, csv.split("\n").length);

        assertEquals(1, prefs.getInt("pref_log_entries_written_count", 0));
        // Each shipping and upload counter counts the single row and file once.
        assertEquals(1L, prefs.getLong("debug_log_lines_shipped", 0));
        assertEquals(1L, prefs.getLong("debug_log_files_uploaded", 0));
        assertEquals(1L, prefs.getLong("debug_log_lines_uploaded", 0));
        assertTrue(prefs.getLong("pref_log_sent_timestamp", -1) >= now);
        assertTrue(prefs.getBoolean("goalsDataPullNeeded", false));

        ScheduledAlarm sent = alarmFor(LOG_SENT);
        assertNotNull(sent);
        // Firing the alarm delivers its saved intent, so the last broadcast should carry the
        // log-sent action.
        alarms.fireAlarm(sent);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(LOG_SENT, broadcasts.get(broadcasts.size() - 1).getAction());
        ScheduledAlarm next = alarmFor(Actions.START_SCANNING_INTENT);
        assertEquals(AlarmManager.RTC, next.type);
        // The send period is in seconds, so multiplying by 1000 gives milliseconds; the next scan
        // is set no sooner than one period from the start of the test.
        assertTrue(next.triggerAtTime >= now + TimeLogManager.getLogSendPeriod() * 1000L);
    }

    @Test
    public void uploadWaitsHalfAPeriodAfterTheLastAttempt() throws Exception {
        long now = System.currentTimeMillis();
        usage.addEvent(APP, now - 300_000L, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent(APP, now - 240_000L, UsageEvents.Event.MOVE_TO_BACKGROUND);
        // This first upload sets the time of the last attempt that the next run is measured
        // against.
        run(Actions.START_SCANNING_INTENT);
        assertEquals(1, server.received("/collect").size());

        now = System.currentTimeMillis();
        usage.addEvent(APP, now, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent(APP, now + 1, UsageEvents.Event.MOVE_TO_BACKGROUND);
        // Waiting past now + 1 makes sure the scan's window ends after both new events.
        waitPast(now + 1);
        run(Actions.START_SCANNING_INTENT); // at once: the new log is written but not sent
        assertEquals(1, server.received("/collect").size());
        TimeLog second = timeLogs().get(0);
        assertNull(second.shipped);
        assertTrue(new File(second.getGzipFullPath(ctx)).exists());

        // Half a period (90 s) after the last attempt it goes out.
        prefs.edit().putLong("pref_log_send_attempt", now - TimeLogManager.getLogSendPeriod() * 500L - 1).commit();
        // Multiplying the period in seconds by 500 gives half a period in milliseconds; the extra
        // millisecond puts the last attempt just beyond that half period.
        run(Actions.START_SCANNING_INTENT);
        assertEquals(2, server.received("/collect").size());
        assertNotNull(timeLogs().get(0).shipped);
    }

    @Test
    public void rejectedUploadKeepsTheLogAndStartsAutoActivation() throws Exception {
        // An account key the fixture does not know, so the server rejects the upload.
        prefs.edit().putString("pref_acct_key", "acct-unknown").commit();
        long now = System.currentTimeMillis();
        usage.addEvent(APP, now - 300_000L, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent(APP, now - 240_000L, UsageEvents.Event.MOVE_TO_BACKGROUND);
        run(Actions.START_SCANNING_INTENT);

        // Exactly one upload attempt is made, and it is rejected.
        assertEquals(1, server.received("/collect").size());
        TimeLog log = timeLogs().get(0);
        assertNull(log.shipped);
        assertNull(log.inFlight); // tried again on the next run
        assertTrue(new File(log.getGzipFullPath(ctx)).exists());
        // The sent time stays unset, so the -1 default comes back.
        assertEquals(-1, prefs.getLong("pref_log_sent_timestamp", -1));
        // run already took the ClientApiService intents it queued, so anything here was queued
        // while TimeLogManager handled the rejection.
        List<Intent> queued = JobWork.take(ClientApiService.class);
        assertEquals(1, queued.size());
        assertEquals(Actions.AUTO_ACTIVATE_INTENT, queued.get(0).getAction());
    }

    @Test
    public void nothingIsLoggedWhileTrackingIsOffOrPaused() throws Exception {
        long now = System.currentTimeMillis();
        usage.addEvent(APP, now - 300_000L, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent(APP, now - 240_000L, UsageEvents.Event.MOVE_TO_BACKGROUND);
        // With tracking off the scan logs nothing and schedules no further scan.
        prefs.edit().putBoolean("pref_cbox_track_apps", false).commit();
        run(Actions.START_SCANNING_INTENT);
        assertTrue(events().isEmpty());
        assertNull(alarmFor(Actions.START_SCANNING_INTENT));

        // Paused as Settings does: the app used during the pause is not logged, not even later.
        prefs.edit().putBoolean("pref_cbox_track_apps", true).putBoolean("pref_cbox_pause", true).commit();
        run(Actions.PAUSE_SCANNING_INTENT);
        long paused = System.currentTimeMillis();
        // The game's session starts at the moment of the pause.
        usage.addEvent("com.example.game", paused, UsageEvents.Event.MOVE_TO_FOREGROUND);
        run(Actions.START_SCANNING_INTENT);
        assertTrue(events().isEmpty());
        assertNull(alarmFor(Actions.START_SCANNING_INTENT));

        // The unpause must come strictly after the pause time for the window check to tell them
        // apart.
        waitPast(paused);
        prefs.edit().putBoolean("pref_cbox_pause", false).commit();
        run(Actions.UNPAUSE_SCANNING_INTENT);
        now = System.currentTimeMillis();
        // The game is sent to the background only after the unpause, so its session straddles the
        // pause.
        usage.addEvent("com.example.game", now, UsageEvents.Event.MOVE_TO_BACKGROUND);
        waitPast(now);
        run(Actions.START_SCANNING_INTENT);
        // A single row, for the app used before the pause, shows that the game's session, which
        // began in the pause, is left out.
        List<LoggedEvent> rows = events();
        assertEquals(1, rows.size());
        assertEquals(APP, rows.get(0).appName); // used before the pause
    }

    @Test
    public void anEventOpenAcrossScansIsClosedOnce() throws Exception {
        // A foreground with no background leaves the session open.
        long fg = System.currentTimeMillis() - 300_000L;
        usage.addEvent(APP, fg, UsageEvents.Event.MOVE_TO_FOREGROUND);
        run(Actions.START_SCANNING_INTENT);
        assertEquals(1, events().size());
        assertNull(events().get(0).completed);
        assertTrue(timeLogs().isEmpty()); // an open event waits

        long now = System.currentTimeMillis();
        // A second foreground of the same app while its session is still open must not start
        // another row.
        usage.addEvent(APP, now, UsageEvents.Event.MOVE_TO_FOREGROUND); // another screen of the app
        usage.addEvent(APP, now + 1, UsageEvents.Event.MOVE_TO_BACKGROUND);
        waitPast(now + 1);
        run(Actions.START_SCANNING_INTENT);
        List<LoggedEvent> rows = events();
        assertEquals(1, rows.size());
        assertEquals(fg, rows.get(0).started.getTimeInMillis());
        // The background at now + 1 closes the original row, which keeps its first start time.
        assertEquals(now + 1, rows.get(0).completed.getTimeInMillis());
        // The uploaded CSV holds exactly that one closed session.
        assertEquals(1, gunzip(server.received("/collect").get(0).file).split("\n").length);
    }
}
