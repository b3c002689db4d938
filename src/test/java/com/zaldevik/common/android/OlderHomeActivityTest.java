/*
 * Drives HomeActivity under Robolectric against a StubServer that is loaded from a JSON template
 * with its day placeholders filled in. Each test seeds the default SharedPreferences with the
 * account and data keys and builds the screen through an explicit intent. It then hands the report
 * services that the screen queued to StartedService and polls the main looper until the views show
 * the outcome. The only state shared between helpers is the server and the activity controller,
 * and tearDown clears both after every test. Menu items, the pie and the all-devices selector are
 * checked by what they start or show next.
 */
package com.zaldevik.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevik.android.ActivationActivity;
import com.zaldevik.android.R;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.jobservices.JobWork;
import com.zaldevik.android.jobservices.StartedService;
import com.zaldevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The older home screen, opened by an explicit intent, with its report data from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class OlderHomeActivityTest {
    private static final String EMAIL = "ann@example.com";
    /**
     * Robolectric gives each test a fresh application, so the preferences below start empty in
     * every test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    private StubServer server;
    /**
     * Kept so tearDown can take the screen through pause, stop and destroy. It is null when a test
     * builds no HomeActivity.
     */
    private ActivityController<HomeActivity> shown;

    @After
    public void tearDown() {
        // Both are null-checked because withoutAnAccountKeyOpensActivation never starts a server,
        // and a test that fails early may leave either unset.
        if (shown != null) shown.pause().stop().destroy();
        if (server != null) server.stop();
    }

    /** Starts the server with two-days.json, its "today" on the given day, and signs the device in. */
    private void serverWithToday(LocalDate today, String dataKey) throws Exception {
        // The path is relative, so the tests must run with the module root as working directory.
        // Both placeholders are replaced, so the template's second day always falls one day before
        // the given one.
        String data = new String(Files.readAllBytes(Paths.get("src/test/resources/stubserver/two-days.json")), "UTF-8");
        server = new StubServer(data.replace("${today}", today.toString()).replace("${yesterday}", today.minusDays(1).toString()));
        server.start();
        // The account key is taken from the server for this email, so it matches what the server
        // checks. commit() writes synchronously, so the screen opened afterwards already sees
        // these values.
        prefs.edit().putInt("pref_target_url_toggle", 3).putString("pref_acct_email", EMAIL)
                .putString("pref_acct_key", server.accountKey(EMAIL)).putString("pref_data_key", dataKey).commit();
    }

    private HomeActivity open() {
        // setup() runs create, start, resume and makes the window visible, so the views are laid
        // out before the test reads them.
        shown = Robolectric.buildActivity(HomeActivity.class, new Intent(ctx, HomeActivity.class)).setup();
        return shown.get();
    }

    /** Gives the report requests that the screen started to ClientApiService, as the system would. */
    private void runReportRequests() throws Exception {
        Intent started;
        // The queue is read until it is empty. Started services with any other action are consumed
        // and dropped without running.
        while ((started = shadowOf((Application) ctx).getNextStartedService()) != null) {
            if ("com.zaldevik.common.android.action.UPDATE_REPORT_DATA_INTENT".equals(started.getAction())) {
                StartedService.run(started);
            }
        }
    }

    /**
     * Polls every 10 ms for up to 20 s. Each pass idles the main looper, so results that worker
     * threads post back to the UI get delivered. The condition is checked once before the first
     * idle.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * absent under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> rows(HomeActivity home) {
        ViewGroup list = home.findViewById(R.id.report_item_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row without a display_name view, such as the waiting row, becomes "?". Otherwise a
            // row reading Gmail with 30m becomes "Gmail 30m".
            texts.add(row.findViewById(R.id.display_name) == null ? "?" : text(row, R.id.display_name) + " " + text(row, R.id.duration));
        }
        return texts;
    }

    private String nextStartedScreen(HomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        // Explicit intents yield the target class name, and implicit ones such as the browser link
        // yield their data URI. Each call pops one intent from the queue.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void showsTodaysPulseAndFiguresFromTheServerAndOpensTheOlderScreens() throws Exception {
        serverWithToday(LocalDate.now(), "data-ann-0001");
        HomeActivity home = open();
        runReportRequests();
        // The four rows add up to 60 + 30 + 20 + 15 = 125 minutes, which is 7500 s and shows as
        // "2h 5m".
        waitFor(() -> text(home.getWindow().getDecorView(), R.id.home_report_data_text).equals("2h 5m"));
        StubServer.Received asked = server.received("/api/data/android_this_device_summary").get(0);
        assertEquals("day", asked.fields.get("time_frame"));
        View pie = home.findViewById(R.id.pulseDialChart);
        assertEquals(View.VISIBLE, pie.getVisibility());
        assertEquals(Arrays.asList("Android Studio 60m", "Gmail 30m", "Stack Overflow 20m", "YouTube 15m"), rows(home));

        // The very productive slice starts at the top: 4800 s of 7500 s.
        pie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                pie.getWidth() / 2f + pie.getHeight() * 0.3f, pie.getHeight() * 0.2f, 0));
        // The tap lies 0.3h right of and 0.3h above the centre, 45 degrees clockwise from the top.
        // That is inside a slice spanning 0.64 × 360 ≈ 230 degrees. 4800 / 7500 = 0.64 shows as
        // 64.
        assertEquals("64" + home.getString(R.string.report_percent_of_total), text(home.getWindow().getDecorView(), R.id.home_report_data_text));

        // All devices: time per overview.
        home.findViewById(R.id.all_devices_selector).performClick();
        // The selector queues a new report request, so it has to be run again before the rows can
        // change. The same 125 minutes are regrouped by overview.
        runReportRequests();
        waitFor(() -> rows(home).get(0).equals("Software Development 60m"));
        assertEquals(Arrays.asList("Software Development 60m", "Communication & Scheduling 30m", "Reference & Learning 20m", "Entertainment 15m"),
                rows(home));

        // Each menu click queues one started activity, and nextStartedScreen pops them in the
        // order clicked.
        shadowOf(home).clickMenuItem(R.id.action_bar_settings);
        assertEquals(PreferencesActivity.class.getName(), nextStartedScreen(home));
        shadowOf(home).clickMenuItem(R.id.action_bar_offline);
        assertEquals(TrackActivity.class.getName(), nextStartedScreen(home));
        shadowOf(home).clickMenuItem(R.id.action_bar_help);
        assertEquals(HelpActivity.class.getName(), nextStartedScreen(home));
        shadowOf(home).clickMenuItem(R.id.action_bar_browser);
        assertEquals("https://localhost:8443/dashboard", nextStartedScreen(home));
    }

    @Test
    public void aDayWithoutTimeHidesThePie() throws Exception {
        // With "today" five days back, both days in the template lie in the past, so the current
        // day's report has no entries.
        serverWithToday(LocalDate.now().minusDays(5), "data-ann-0001");
        HomeActivity home = open();
        runReportRequests();
        waitFor(() -> text(home.getWindow().getDecorView(), R.id.home_report_data_text).startsWith("waiting for new data\nfrom your "));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.pulseDialChart).getVisibility());
        assertTrue(rows(home).isEmpty());
    }

    @Test
    public void aReportThatDoesNotComeShowsTheSlowNoticeAfterTenSeconds() throws Exception {
        serverWithToday(LocalDate.now(), "data-ann-0001");
        HomeActivity home = open();
        // No report request has run yet, so the list holds only the row without a display_name.
        assertEquals(Arrays.asList("?"), rows(home)); // the waiting row
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Fires the scheduled alarm's PendingIntent directly rather than waiting for its time. The
        // idle that follows delivers it on the main thread.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = home.findViewById(R.id.report_item_list);
        assertEquals(home.getString(R.string.report_slow), ((TextView) list.getChildAt(0)).getText().toString());
        assertNull(list.findViewById(R.id.progress_row));
    }

    @Test
    public void aKeyTheServerDoesNotKnowSignsTheDeviceOutAndClosesHome() throws Exception {
        // The server does not know this data key. The test expects the screen to drop
        // pref_acct_key and finish.
        serverWithToday(LocalDate.now(), "data-unknown");
        HomeActivity home = open();
        runReportRequests();
        waitFor(home::isFinishing);
        assertFalse(prefs.contains("pref_acct_key"));
    }

    @Test
    public void theResearchScreenShowsAMembershipFromTheServer() throws Exception {
        serverWithToday(LocalDate.now(), "data-ann-0001");
        // The memberships request runs synchronously before the research screen is built, so its
        // data is in place at onCreate. Id 7 is in the template, and id 99 is not.
        StartedService.run(new Intent(ctx, ClientApiService.class)
                .putExtra(WebApiHttpClient.BUNDLE_REQ_TYPE, WebApiHttpClient.REQ_RESEARCH_MEMBERSHIPS));
        ResearchDetailActivity research = Robolectric.buildActivity(ResearchDetailActivity.class,
                new Intent(ctx, ResearchDetailActivity.class).putExtra("id", 7)).setup().get();
        assertEquals("Sleep and screens", text(research.getWindow().getDecorView(), R.id.research_name));
        assertEquals(research.getString(R.string.research_opted_out), text(research.getWindow().getDecorView(), R.id.research_status));
        // A project the account is not in: nothing to show.
        assertTrue(Robolectric.buildActivity(ResearchDetailActivity.class,
                new Intent(ctx, ResearchDetailActivity.class).putExtra("id", 99)).setup().get().isFinishing());
    }

    @Test
    public void aScheduleWithoutHoursLogsAllDay() throws Exception {
        serverWithToday(LocalDate.now(), "data-ann-0001");
        // Only these flags are set and no hours are given. Opening home is then expected to queue
        // the scheduled-log start among its started services.
        prefs.edit().putString("logging_schedule_enabled", "true").putBoolean("pref_cbox_sync_schedule", true).commit();
        open();
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf((Application) ctx).getNextStartedService()) != null; ) started.add(i.getAction());
        assertTrue(started.contains("com.zaldevik.common.android.action.SCHEDULED_LOG_START_INTENT"));
    }

    @Test
    public void withoutAnAccountKeyOpensActivation() {
        // No server is started and the fresh preferences hold no account key, so home passes
        // straight to activation and the pie view is absent.
        HomeActivity home = open();
        assertEquals(ActivationActivity.class.getName(), nextStartedScreen(home));
        assertNull(home.findViewById(R.id.pulseDialChart));
    }
}
