/*
 * Robolectric tests of the Home screen against a StubServer loaded from a JSON fixture, whose
 * ${today} and ${yesterday} placeholders are replaced with the real dates. signedIn stores an
 * account in preferences, runs the queued UPDATE_CONFIG work, waits for the "ux" preference that
 * this pull writes, and then builds HomeActivity. The app's network and disk work runs on other
 * threads and posts back to the main looper. So checks go through waitFor, which idles the looper
 * until a condition holds or 20 seconds pass. intervalDays reads the server's request log, so a
 * test can tell which days were fetched and which came from the cache.
 */
package com.zaldevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.jobservices.JobWork;
import com.zaldevik.android.ui.DatePickerFragment;
import com.zaldevik.android.ui.MyMarkerView;
import com.zaldevik.android.util.UiUtils;
import com.zaldevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The home screen's tabs and day navigation, for a signed-in account with two days on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class HomeTabsTest {
    private static final String EMAIL = "ann@example.com";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    private StubServer server;
    /**
     * The default locale at construction, restored in tearDown because the day-navigation test
     * switches it.
     */
    private final Locale locale = Locale.getDefault();
    private String today, yesterday;
    /**
     * The controller of the Home currently built. It is kept so the next signedIn and tearDown can
     * take that Home through pause, stop and destroy.
     */
    private ActivityController<HomeActivity> shown;

    @Before
    public void setUp() throws Exception {
        Calendar day = UiUtils.midnightToday();
        // Both days are formatted with DATE_FORMAT_INTERNAL, so they compare directly with the
        // restrict_begin and restrict_end fields the app sends.
        today = DatePickerFragment.DATE_FORMAT_INTERNAL.format(day.getTime());
        day.add(Calendar.DATE, -1);
        yesterday = DatePickerFragment.DATE_FORMAT_INTERNAL.format(day.getTime());
        // The path is relative, so it resolves against the working directory the tests are run
        // from.
        String data = new String(Files.readAllBytes(Paths.get("src/test/resources/stubserver/two-days.json")), "UTF-8");
        // Each account key, data key, rtx and premium flag comes from this server instance, so
        // each test starts from the fixture's state.
        server = new StubServer(data.replace("${today}", today).replace("${yesterday}", yesterday));
        server.start();
    }

    @After
    public void tearDown() {
        // Late replies of this test's pulls then reach no screen of the next test.
        if (shown != null) shown.pause().stop().destroy();
        Locale.setDefault(locale);
        server.stop();
    }

    /**
     * A device activated for the account pulls its config (UPDATE_CONFIG) and opens Home; a Home
     * opened before is closed.
     */
    HomeActivity signedIn() throws Exception {
        // Closes any earlier Home, so a test that signs in twice (the premium case) has only one
        // live Home receiving results.
        if (shown != null) shown.pause().stop().destroy();
        // Removing "ux" makes the wait below hold only once this pull has written it again, rather
        // than passing at once on an earlier value. The account and data keys are the ones the
        // stub server issues for this email.
        prefs.edit().putInt("pref_target_url_toggle", 3).putString("pref_acct_email", EMAIL).remove("ux")
                .putString("pref_acct_key", server.accountKey(EMAIL)).putString("pref_data_key", server.dataKey(EMAIL)).commit();
        ClientApiService.doAction(ctx, "com.zaldevik.android.action.UPDATE_CONFIG_INTENT");
        // One service instance handles every queued intent, in queue order.
        ClientApiService service = Robolectric.buildService(ClientApiService.class).create().get();
        for (Intent work : JobWork.take(ClientApiService.class)) {
            JobWork.onWorker(() -> {
                service.onHandleWork(work);
                return null;
            });
        }
        waitFor(() -> prefs.contains("ux"));
        shown = Robolectric.buildActivity(HomeActivity.class).setup();
        return shown.get();
    }

    /** Runs the main looper until the condition holds (the app's network and disk threads post to it). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20000 ms from now. fail throws AssertionError, which is what ends the
        // loop on timeout.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before each check so results already posted are applied first.
            // The 10 ms sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shows(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree: false is returned without looking at
        // children, even if one of them shows the text. Matching requires exactly equal text.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The texts of the given view in each row of the container. */
    static List<String> column(ViewGroup rows, int id) {
        List<String> texts = new ArrayList<>();
        // Reads the view with that id in each direct child, in row order. A row without it makes
        // text() throw NullPointerException.
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(text(rows.getChildAt(i), id));
        return texts;
    }

    /** The day range of each E3 (activity intervals) request so far. */
    List<String> intervalDays() {
        List<String> days = new ArrayList<>();
        // Only requests whose "by" field is "interval" count. Each becomes "begin..end" in the
        // order the server received them; a pull of today alone gives today + ".." + today.
        for (StubServer.Received r : server.received("/api/v2/data")) {
            if ("interval".equals(r.fields.get("by"))) days.add(r.fields.get("restrict_begin") + ".." + r.fields.get("restrict_end"));
        }
        return days;
    }

    @Test
    public void homeShowsTheDayFromTheServerAndRefreshes() throws Exception {
        HomeActivity home = signedIn();
        View tab = home.findViewById(R.id.homeFragmentContainer);
        // These are waits rather than assertions because the day's figures arrive from the server
        // some time after setup.
        waitFor(() -> text(tab, R.id.totalTimeValue).equals("2h 5m"));
        waitFor(() -> text(tab, R.id.duration_DESKTOP).equals("1h 40m"));
        assertEquals("82", text(tab, R.id.productivityPulseValue));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.chartContent).getVisibility());
        assertEquals(Arrays.asList("Software Development", "Communication & Scheduling", "Reference & Learning"),
                column(tab.findViewById(R.id.topCategoriesContent), R.id.categoryName));
        assertEquals(Arrays.asList("1h 0m", "30m", "20m"), column(tab.findViewById(R.id.topCategoriesContent), R.id.categoryTimeSpent));
        assertEquals("25m", text(tab, R.id.duration_MOBILE));
        assertEquals(home.getString(R.string.time_none), text(tab, R.id.duration_OFFLINE));
        assertEquals(View.GONE, home.findViewById(R.id.actionFeed).getVisibility()); // not an rtx account
        // So far there is exactly one interval pull, and it covers today only.
        assertEquals(Collections.singletonList(today + ".." + today), intervalDays());

        // Each hour's bar is drawn in the colour of its productivity.
        BarChart chart = tab.findViewById(R.id.chartContent);
        final List<Integer> barColours = new ArrayList<>();
        // The Canvas subclass records the paint colour of every drawRect instead of drawing.
        // Twenty-four rects means one bar per hour, with index 9 the 9 o'clock bar.
        chart.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                barColours.add(paint.getColor());
            }
        });
        assertEquals(24, barColours.size());
        assertEquals(home.getColor(R.color.ng_color_productivity_productive), (int) barColours.get(9));
        assertEquals(home.getColor(R.color.ng_color_productivity_very_productive), (int) barColours.get(10));
        assertEquals(home.getColor(R.color.ng_color_productivity_very_distracted), (int) barColours.get(14));
        assertEquals(home.getColor(R.color.ng_color_productivity_neutral), (int) barColours.get(15));

        // A tap on the 9 o'clock bar shows its time in the chart's marker.
        MyMarkerView marker = new MyMarkerView(home, R.layout.timechart_marker);
        chart.setMarker(marker);
        // x is width × 9.2 / 24, just past the start of the tenth of 24 equal slots. For a width
        // of 240 that is 92, inside the 90–100 slot for hour 9.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, chart.getWidth() * 9.2f / 24, 1, 0));
        assertEquals("30m", text(marker, R.id.chartHighlightedValue));

        // Refresh menu, then the three-minute timer: each pulls the day again.
        shadowOf(home).clickMenuItem(R.id.menu_refresh);
        // The refresh menu item makes a second interval request.
        waitFor(() -> intervalDays().size() == 2);
        // The pull has finished once its data is saved and the pull-needed flags are cleared.
        waitFor(() -> !prefs.getBoolean("activitiesDataPullNeeded", true) && !prefs.getBoolean("deviceTypesDataPullNeeded", true)
                && !prefs.getBoolean("goalsDataPullNeeded", true) && !prefs.getBoolean("webNotificationsDataPullNeeded", true));
        // Leaving Home and coming back keeps the timer going.
        shown.pause().resume();
        // Advancing the main looper's clock by three minutes fires the refresh timer, which makes
        // the third request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        waitFor(() -> intervalDays().size() == 3);

        // Sign-out tells the app to exit: Home closes.
        home.sendBroadcast(new Intent("com.zaldevik.android.action.EXIT_APP"));
        // The EXIT_APP broadcast makes Home finish.
        waitFor(home::isFinishing);
    }

    @Test
    public void activitiesListsEveryCategoryOfTheDayFromTheCache() throws Exception {
        HomeActivity home = signedIn();
        waitFor(() -> text(home.findViewById(R.id.homeFragmentContainer), R.id.totalTimeValue).equals("2h 5m"));
        home.findViewById(R.id.actionActivities).performClick();
        ViewGroup rows = home.findViewById(R.id.categoriesContainer);
        // The Activities tab lists four categories, one more than the three shown in the home
        // tab's top list.
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals(Arrays.asList("Software Development", "Communication & Scheduling", "Reference & Learning", "Entertainment"),
                column(rows, R.id.categoryName));
        assertEquals(Arrays.asList("1h 0m", "30m", "20m", "15m"), column(rows, R.id.categoryTimeSpent));
        assertEquals(Arrays.asList("Android Studio", "Gmail", "Stack Overflow", "YouTube"), column(rows, R.id.activityName));
        assertEquals(1, intervalDays().size()); // the day cached in rails.db is not pulled again

        // With the server gone, a day not in the cache shows the error, not an endless spinner.
        server.stop();
        ((ViewGroup) home.findViewById(R.id.dateDisplayContainer)).getChildAt(0).performClick();
        waitFor(() -> text(home.findViewById(R.id.homeFragmentContainer), R.id.timeChartDebugText)
                .equals(home.getString(R.string.toast_error_loading_data)));
        // Once the error text shows, the progress bar is INVISIBLE again.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.loadingProgressBar).getVisibility());
    }

    @Test
    public void goalsShowEachGoalForTheDay() throws Exception {
        HomeActivity home = signedIn();
        home.findViewById(R.id.actionGoals).performClick();
        ViewGroup rows = home.findViewById(R.id.goalsContainer);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(Arrays.asList("Software Development", "YouTube"), column(rows, R.id.goalDescription));
        assertEquals(Arrays.asList("More than 2h per day", "Less than 30m per day"), column(rows, R.id.goalAmountDescription));
        assertEquals(Arrays.asList("All Day, Every Day", "during Work Hours"), column(rows, R.id.goalScheduleDescription));
        // Today's statuses combine a verdict with a time, e.g. "NOT YET: 1h 0m" for the goal of
        // more than two hours.
        assertEquals(Arrays.asList("NOT YET: 1h 0m", "ON TRACK: 15m"), column(rows, R.id.goalStatus));
        assertEquals(2, ((ViewGroup) rows.getChildAt(0).findViewById(R.id.goalCompletionRingContainer)).getChildCount()); // ring + icon

        // A past day shows whether each goal was met.
        ((ViewGroup) home.findViewById(R.id.dateDisplayContainer)).getChildAt(0).performClick();
        // For a past day, each verdict becomes MET or MISSED.
        waitFor(() -> column(rows, R.id.goalStatus).equals(Arrays.asList("MISSED: NONE", "MET: NONE")));
    }

    @Test
    public void feedForRtxListsNotificationsWithBadgeAndMarksShownOnesRead() throws Exception {
        // Set before signedIn, so the config pulled there marks the account rtx and the feed tab
        // is shown.
        server.setRtx(EMAIL, true);
        HomeActivity home = signedIn();
        BottomNavigationView nav = home.findViewById(R.id.bottomNavigation);
        assertEquals(View.VISIBLE, home.findViewById(R.id.actionFeed).getVisibility());
        // The badge shows the size of the list.
        waitFor(() -> nav.getBadge(R.id.actionFeed) != null && nav.getBadge(R.id.actionFeed).isVisible());
        assertEquals(3, nav.getBadge(R.id.actionFeed).getNumber());

        home.findViewById(R.id.actionFeed).performClick();
        ViewGroup rows = home.findViewById(R.id.feedContainer);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(Arrays.asList("Good start", "Weekly report"), column(rows, R.id.feedSubject));
        assertEquals(Arrays.asList("You logged 2h 5m so far today.", "Your weekly report is ready."), column(rows, R.id.feedBody));
        // The creation time is today at 08:30 with a -08:00 offset. The expected text uses the
        // same UiUtils formatter, so the test holds in any device time zone.
        long created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(today + "T08:30:00-08:00").getTime();
        assertEquals(UiUtils.formatAsLocalizedDateWithTime(home, created), text(rows.getChildAt(0), R.id.feedDateTime));

        // Waits for the read-marking request for notification 101. It is a PUT carrying the data
        // key as a bearer token, and its read_at starts with the first four characters of today's
        // internal date. Notifications 102 and 103 get no request.
        waitFor(() -> !server.received("/api/resource/web_notifications/101").isEmpty());
        StubServer.Received put = server.received("/api/resource/web_notifications/101").get(0);
        assertEquals("PUT", put.method);
        assertEquals("Bearer: " + server.dataKey(EMAIL), put.headers.get("authorization"));
        assertTrue(put.fields.get("read_at").startsWith(today.substring(0, 4)));
        assertTrue(server.received("/api/resource/web_notifications/102").isEmpty());
        assertTrue(server.received("/api/resource/web_notifications/103").isEmpty());
    }

    @Test
    public void dayNavigationStaysWithinTheAllowedDays() throws Exception {
        // Home applies the two-month limit as it resumes, also where Calendar.getInstance() is not
        // Gregorian (ja_JP_JP on the JVM).
        Locale.setDefault(new Locale("ja", "JP", "JP"));
        HomeActivity home = signedIn();
        Locale.setDefault(locale);
        View tab = home.findViewById(R.id.homeFragmentContainer);
        TextView date = home.findViewById(R.id.dateDisplay);
        ViewGroup bar = home.findViewById(R.id.dateDisplayContainer);
        waitFor(() -> text(tab, R.id.totalTimeValue).equals("2h 5m"));
        String todayShown = date.getText().toString();

        bar.getChildAt(0).performClick(); // back one day: the other day's figures
        // Yesterday's figures differ from today's (1h 0m against 2h 5m), so the wait shows the
        // other day was loaded.
        waitFor(() -> text(tab, R.id.totalTimeValue).equals("1h 0m"));
        assertEquals("33", text(tab, R.id.productivityPulseValue));
        assertEquals(Arrays.asList("Communication & Scheduling", "Social Networking"), column(tab.findViewById(R.id.topCategoriesContent), R.id.categoryName));
        bar.getChildAt(2).performClick(); // forward to today
        waitFor(() -> text(tab, R.id.totalTimeValue).equals("2h 5m"));
        assertEquals(todayShown, date.getText().toString());
        // Child 2 steps forward. On today it must not move, and waitFor(() -> true) idles the
        // looper once so any change it posted would show before the check.
        bar.getChildAt(2).performClick(); // no future days
        waitFor(() -> true);
        assertEquals(todayShown, date.getText().toString());
        // The stored picker date is still midnight today.
        assertEquals(UiUtils.midnightToday().getTimeInMillis(), prefs.getLong(HomeActivity.KEY_DATE_PICKER_DATE, 0));
        // Each day was pulled once, today then yesterday; returning to today made no new interval
        // request.
        assertEquals(Arrays.asList(today + ".." + today, yesterday + ".." + yesterday), intervalDays());

        // Not premium: a day three months back is refused with the app's message, two months back shown.
        Calendar limit = UiUtils.midnightToday();
        limit.add(Calendar.MONTH, -2);
        pickDayMonthsBack(home, 3);
        assertTrue(shows(home.getWindow().getDecorView(), home.getString(R.string.warning_date_outside_free_range)));
        // A pick three months back is clamped. The stored and shown date become the two-month
        // limit, and that day is then pulled.
        assertEquals(limit.getTimeInMillis(), prefs.getLong(HomeActivity.KEY_DATE_PICKER_DATE, 0));
        assertEquals(DatePickerFragment.DATE_FORMAT_USER_VISIBLE.format(limit), date.getText().toString());
        String limitDay = DatePickerFragment.DATE_FORMAT_INTERNAL.format(limit.getTime());
        waitFor(() -> intervalDays().contains(limitDay + ".." + limitDay));
        // Nothing is logged on that day, so the empty-day view is shown.
        waitFor(() -> tab.findViewById(R.id.shruggieTron).getVisibility() == View.VISIBLE); // nothing logged then

        // Premium: the same day is allowed.
        server.setPremium(EMAIL, true);
        HomeActivity premium = signedIn();
        Calendar back = pickDayMonthsBack(premium, 3);
        assertFalse(shows(premium.getWindow().getDecorView(), premium.getString(R.string.warning_date_outside_free_range)));
        assertEquals(back.getTimeInMillis(), prefs.getLong(HomeActivity.KEY_DATE_PICKER_DATE, 0));
        String backDay = DatePickerFragment.DATE_FORMAT_INTERNAL.format(back.getTime());
        waitFor(() -> intervalDays().contains(backDay + ".." + backDay));

        // Home recreated (e.g. on rotation) keeps the picked day.
        shown.recreate();
        assertEquals(DatePickerFragment.DATE_FORMAT_USER_VISIBLE.format(back), text(shown.get().getWindow().getDecorView(), R.id.dateDisplay));
    }

    /** Opens the date picker from the date bar and sets a day the given months back. */
    static Calendar pickDayMonthsBack(HomeActivity home, int months) throws Exception {
        // A click on the date bar opens the picker fragment tagged "datePicker". Idling the looper
        // once lets its dialog be created before it is read.
        home.findViewById(R.id.dateDisplayContainer).performClick();
        waitFor(() -> true);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        Calendar day = UiUtils.midnightToday();
        // Calendar.add keeps the day within the target month; for example, three months back from
        // 31 May gives 28 or 29 February. Calendar and DatePicker both count months from 0, so the
        // month is passed unchanged.
        day.add(Calendar.MONTH, -months);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // Returns the day that was requested, so callers can compare it with what Home stored and
        // shows.
        return day;
    }
}
