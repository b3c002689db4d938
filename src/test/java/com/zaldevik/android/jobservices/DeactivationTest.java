/*
 * Signs a device out through Deactivation and checks everything it undoes. The test sets up an
 * activated account against a local StubServer, with two repeating activation requests and a
 * scheduled logging start armed as alarms. It queues the sign-out and puts rows into both
 * databases, then handles the queued work on a worker and drains the disk executor and main
 * looper. It then expects no alarms, cleared account preferences, empty tables, an exit broadcast,
 * a stop request queued for ClientApiService and an empty push token reported to the server.
 */
package com.zaldevik.android.jobservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zaldevik.android.Actions;
import com.zaldevik.android.managers.Config;
import com.zaldevik.android.managers.WebApiHttpClient.RequestType;
import com.zaldevik.android.model.ScanningPause;
import com.zaldevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = JobWork.class)
public class DeactivationTest {
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Counts rows with a raw query, so the check does not depend on any DAO. The cursor is closed
     * by try-with-resources.
     */
    private static long count(androidx.room.RoomDatabase db, String table) {
        try (Cursor c = db.query("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void signOutCancelsAlarmsWipesPrefsAndDatabasesAndClosesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobWork.reset();
        // The server knows the account whose keys are stored below, so the requests made during
        // sign-out can be matched to it.
        server = new StubServer("{\"accounts\":[{\"email\":\"user@example.com\",\"password\":\"pw12\","
                + "\"account_key\":\"acct-12345\",\"data_key\":\"data-12345\"}]}");
        server.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt("pref_target_url_toggle", 3).putString("pref_local_gcm_registration_id", "token-1")
                .putString("pref_acct_key", "acct-12345").putString("pref_data_key", "data-12345")
                .putString("pref_acct_email", "user@example.com").putInt("pref_act_count", 40)
                .putString("logging_schedule_enabled", "true").putString("logging_scheduled_start_hour", "09:00").commit();
        ClientApiService.scheduleRepeatingRequest(app, RequestType.REQ_ACTIVATE_CHECK, 5);
        ClientApiService.scheduleRepeatingRequest(app, RequestType.REQ_ACTIVATE_AUTO, 5);
        new Config(app).initiateLoggingScheduleStart();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Two repeating requests plus the logging-schedule start make the three alarms that
        // sign-out must cancel.
        assertEquals(3, shadowOf(alarmManager).getScheduledAlarms().size());

        // doAction only queues the work. The service built next is the one that handles it.
        Deactivation.doAction(app);
        Deactivation service = Robolectric.buildService(Deactivation.class).create().get();
        JobWork.onWorker(() -> {
            // A row goes into each database before the work is handled, so an empty table
            // afterward proves the wipe ran.
            service.appDb.thisScanningPauseDao().insert(new ScanningPause());
            service.railsDb.getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT INTO GoalsForDay (updatedAt, day, dataKey, rows) VALUES (1, '2024-01-01', 'data-12345', '[]')");
            for (Intent work : JobWork.take(Deactivation.class)) {
                service.onHandleWork(work);
            }
            return null;
        });
        // Waits for the disk tasks started during handling, then runs what they posted to the main
        // looper, before any checks.
        JobWork.drain(service.executor.diskIO());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertFalse(prefs.contains("pref_acct_key"));
        assertFalse(prefs.contains("pref_data_key"));
        assertFalse(prefs.contains("pref_act_count"));
        assertTrue(prefs.getBoolean("pref_reactivate", false));
        // The token is set to an empty string, not removed.
        assertEquals("", prefs.getString("pref_local_gcm_registration_id", null));
        assertEquals(0L, (long) JobWork.onWorker(() -> count(service.appDb, "ScanningPause")));
        assertEquals(0L, (long) JobWork.onWorker(() -> count(service.railsDb, "GoalsForDay")));

        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) sent.add(i.getAction());
        assertTrue(sent.contains(Actions.NOTIFY_EXIT_APP));
        // The first work queued for ClientApiService is the stop request.
        assertEquals(Actions.STOP_INTENT, JobWork.take(ClientApiService.class).get(0).getAction());
        // The server is told, with the signed-out account's key, that the device has no token.
        StubServer.Received gcm = server.received("/register_gcm").get(0);
        // The account key sent is the one stored before the wipe, so the request was made before
        // the preferences were cleared.
        assertEquals("acct-12345", gcm.fields.get("account_key"));
        assertEquals("", gcm.fields.get("gcm_registration_id"));
    }
}
