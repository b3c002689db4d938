/*
 * Checks the troubleshooting screen against a local StubServer that holds one account. The device
 * gets that account's keys, one usage event is stored, and TroubleActivity is opened. The
 * diagnostics text is built off the main thread and polled for. Tapping send queues one
 * ClientApiService request, which the test runs itself before reading what the server received on
 * its debug_log endpoint. A short press sends a short event summary and opens an email chooser; a
 * long press sends whole tables.
 */
package com.zaldevik.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.R;
import com.zaldevik.android.TroubleActivity;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.jobservices.JobWork;
import com.zaldevik.android.model.LoggedEvent;
import com.zaldevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * JobWork is installed as a shadow so that the jobs the app queues can be collected with
 * JobWork.take and run by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class TroubleFragmentTest {
    private static final String EMAIL = "ann@example.com";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;
    private TroubleActivity activity;
    private TroubleFragment fragment;

    @Before
    public void activatedDeviceOpensTroubleshooting() throws Exception {
        // The stub's only account; the preferences below read its keys back from the server, so
        // they match what the server accepts.
        server = new StubServer("{\"accounts\":[{\"email\":\"" + EMAIL + "\",\"password\":\"pw12\","
                + "\"account_key\":\"acct-key-123456\",\"data_key\":\"data-key-123456\"}]}");
        server.start();
        // Written with commit, so the activity built next already sees the email and keys.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("pref_target_url_toggle", 3)
                .putString("pref_acct_email", EMAIL)
                .putString("pref_acct_key", server.accountKey(EMAIL))
                .putString("pref_data_key", server.dataKey(EMAIL)).commit();
        activity = Robolectric.buildActivity(TroubleActivity.class).setup().get();
        fragment = (TroubleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.troubleContainer);
        final LoggedEvent event = new LoggedEvent();
        event.appName = "com.example.mail";
        event.source = GlobalConstants.SOURCE.USAGE_EVENT;
        // One stored usage event, so the report has at least one row to carry.
        event.start(1000L);
        // The insert goes through the fragment's own DAO, so the event lands in the same database
        // the report reads.
        JobWork.onWorker(() -> fragment.eventDao.insert(event));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The diagnostics are built on a background task; waits until the view shows them. */
    private String diagnostics() throws Exception {
        TextView info = activity.findViewById(R.id.trouble_info);
        String loading = activity.getString(R.string.trouble_info_loading);
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // the posted result can replace the loading text; on timeout the loading text comes back
        // and the contains checks fail while showing it.
        for (int i = 0; i < 500 && loading.contentEquals(info.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return info.getText().toString();
    }

    /** Runs the queued work as ClientApiService would and returns the debug_log the server received. */
    private String sent() throws Exception {
        // The first drain lets the send's disk work finish queueing its job before the job list is
        // taken.
        JobWork.drain(fragment.executor.diskIO());
        List<Intent> work = JobWork.take(ClientApiService.class);
        // Exactly one request per send; a missing or duplicated job fails here.
        assertEquals(1, work.size());
        // The service is built and driven by hand so that onHandleWork runs inside the test.
        ClientApiService service = Robolectric.buildService(ClientApiService.class).create().get();
        JobWork.onWorker(() -> {
            service.onHandleWork(work.get(0));
            return null;
        });
        // Drained again so disk work queued while the request was handled has finished before the
        // server's log is read.
        JobWork.drain(fragment.executor.diskIO());
        List<StubServer.Received> posts = server.received("/debug_log");
        assertEquals(1, posts.size());
        // Both send paths use the same log type; only the debug_log body differs.
        assertEquals("android:app_usage", posts.get(0).fields.get("debug_log_type"));
        return posts.get(0).fields.get("debug_log");
    }

    @Test
    public void sendPostsTheReportAndOpensAnEmailToSupport() throws Exception {
        String shown = diagnostics();
        assertTrue(shown, shown.contains("User email:        " + EMAIL + "\n"));
        assertTrue(shown, shown.contains("Account code:      123456\n"));
        // A new user's settings as the app applies them (nothing stored yet).
        assertTrue(shown, shown.contains("Sync offline list: true\n"));
        assertTrue(shown, shown.contains("Track apps:        true\nTrack calls:       true\n"));

        activity.findViewById(R.id.button_send_trouble).performClick();
        String report = sent();
        // The report body carries the diagnostics lines as quoted JSON strings.
        assertTrue(report, report.contains("\"User email:        " + EMAIL + "\""));
        assertTrue(report, report.contains("\"logged_event_last_10\""));
        assertFalse(report, report.contains("\"loggedEvents\""));

        // The chooser wraps the email in EXTRA_INTENT, and the email body begins with the
        // diagnostics text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@helpdesk.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Android Troubleshooting Request - " + EMAIL, email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("App version:"));
    }

    @Test
    public void longPressSendsTheFullTables() throws Exception {
        diagnostics();
        // A long press on the same button switches the report to full tables instead of the last
        // ten events.
        activity.findViewById(R.id.button_send_trouble).performLongClick();
        String report = sent();
        assertTrue(report, report.contains("\"diagnostics\""));
        assertTrue(report, report.contains("\"loggedEvents\""));
        assertFalse(report, report.contains("\"logged_event_last_10\""));
    }
}
