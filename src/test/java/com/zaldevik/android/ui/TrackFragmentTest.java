/*
 * Drives the manual tracker under Robolectric the way a user would. HomeActivity's track button
 * shows TrackFragment, an activity is typed or picked and started, the main looper's clock is
 * moved on with idleFor, and the session is stopped and then submitted or cancelled. Every UI step
 * is a click followed by idling the main looper, so posted work has run before anything is
 * asserted. Stored rows are read back through the fragment's own eventDao on its disk executor.
 * The ongoing notification and the track_start and track_state preferences are checked as a
 * session begins and ends.
 */
package com.zaldevik.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.HomeActivity;
import com.zaldevik.android.R;
import com.zaldevik.android.model.LoggedEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

// TrackFragment reads System.currentTimeMillis; instrumenting its package makes that Robolectric's
// SystemClock.uptimeMillis, which idleFor advances.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zaldevik.android.ui")
public class TrackFragmentTest {
    /**
     * One hour in milliseconds, the unit that both the clock advances and the expected row spans
     * are built from.
     */
    private static final long HOUR = 3600000L;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Written with commit, so the account key is on disk before any activity below is built; the
     * key's value is never checked.
     */
    @Before
    public void activatedUser() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_acct_key", "test-account-key").commit();
    }

    /** Opens HomeActivity, taps the track FAB and returns the TrackFragment shown. */
    private TrackFragment openFromFab(HomeActivity home) {
        home.findViewById(R.id.fabTrackActivity).performClick();
        // Runs the fragment transaction the click queued; without it findFragmentById would not
        // yet return the TrackFragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (TrackFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.homeFragmentContainer);
    }

    /** Returns the start time, on the clock the fragment reads. */
    private static long typeAndStart(HomeActivity home, String activity) {
        ((EditText) home.findViewById(R.id.track_activity_description)).setText(activity);
        // Read before the click because idle() runs queued work without moving the clock, so this
        // equals the instant the fragment records as the start.
        long start = SystemClock.uptimeMillis();
        home.findViewById(R.id.track_chosen_activity_review).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    private static void advance(long millis) {
        // Moves the instrumented clock forward and runs whatever falls due in that span, so the
        // fragment sees the time as really elapsed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs on the fragment's disk thread, after anything already queued there (e.g. a submit). */
    private static <T> T onDisk(TrackFragment f, Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        f.executor.diskIO().execute(task);
        // Blocks for at most ten seconds; a stuck executor fails the test with a TimeoutException,
        // and an exception thrown by work comes back wrapped in an ExecutionException.
        return task.get(10, TimeUnit.SECONDS);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void startStopSubmitWritesEventsInFourHourSpans() throws Exception {
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        openFromFab(first.get());
        long start = typeAndStart(first.get(), "Reading");

        // Leaving the app while the clock runs leaves the OFFLINE notification.
        first.pause().stop();
        // Looks the notification up under the id the fragment posts it with; null here would mean
        // that leaving the app posted nothing.
        Notification n = shadowOf(notificationManager()).getNotification(100);
        assertNotNull(n);
        assertEquals("Tracking: Reading", shadowOf(n).getContentTitle().toString());

        // Nine hours and five minutes later the notification brings the stop pane back.
        advance(9 * HOUR + 5 * 60000L);
        // getSavedIntent returns the Intent wrapped in the notification's PendingIntent, so the
        // new HomeActivity gets exactly what a tap would send.
        Intent fromNotification = shadowOf(n.contentIntent).getSavedIntent();
        // A second activity instance, so the stop pane and the name checked next must come from
        // state the first instance kept rather than from its views.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, fromNotification).setup().get();
        TrackFragment f = (TrackFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.homeFragmentContainer);
        assertEquals("Reading", ((TextView) home.findViewById(R.id.track_stop_activity_name)).getText().toString());

        // Read before tapping stop, for the same reason as the start time; the span checks below
        // rely on it matching the fragment's stop time.
        long stop = SystemClock.uptimeMillis();
        home.findViewById(R.id.track_stop_activity_action).performClick();
        // Start and stop are 9 h 5 min apart on the instrumented clock, shown as hours, minutes
        // and seconds.
        assertEquals("09:05:00", ((TextView) home.findViewById(R.id.track_stop_elapsed)).getText().toString());
        // Chooses productive, which the stored rows carry as productivity 1.
        home.findViewById(R.id.buttonP).performClick();
        ((EditText) home.findViewById(R.id.track_activity_description)).setText("a novel");
        home.findViewById(R.id.track_submit_activity_action).performClick();

        // The read is queued behind the submit's insert on the disk executor, so it sees every row
        // the submit wrote.
        List<LoggedEvent> rows = onDisk(f, () -> f.eventDao.unshipped());
        assertEquals(3, rows.size());
        long expectedStart = start;
        // Worked case: 9 h 5 min is 32,700,000 ms, stored as two full rows of 14,400,000 ms and a
        // last row of 3,900,000 ms, so the spans always add up to stop minus start.
        long[] spans = {4 * HOUR, 4 * HOUR, stop - start - 8 * HOUR};
        for (int i = 0; i < 3; i++) {
            LoggedEvent e = rows.get(i);
            assertEquals("Reading", e.appName);
            assertEquals("a novel", e.appTask);
            assertEquals(GlobalConstants.SOURCE.MANUAL_TRACKER, e.source);
            assertEquals(Long.valueOf(5), e.entityType);
            assertEquals(Long.valueOf(1), e.productivity);
            // Each row must start where the previous one ended, so the rows tile the session with
            // no gap or overlap.
            assertEquals(expectedStart, e.started.getTimeInMillis());
            assertEquals(spans[i], e.completed.getTimeInMillis() - expectedStart);
            expectedStart += spans[i];
        }
        // After submit, the notification is gone and the start time is no longer stored.
        assertNull(shadowOf(notificationManager()).getNotification(100));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("track_start"));
    }

    @Test
    public void productivityButtonsToggleAndDefaultToNeutral() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TrackFragment f = openFromFab(home);
        TableLayout choices = home.findViewById(R.id.trackChoicesTable);
        // The first cell of the first choices row; tapping it fills in the activity without any
        // typing.
        TextView meeting = ((TableRow) choices.getChildAt(0)).findViewById(R.id.firstColumn);
        assertEquals("Meeting", meeting.getText().toString());
        meeting.performClick();
        home.findViewById(R.id.track_chosen_activity_review).performClick();
        // Half an hour on the clock, so the session yields a single row.
        advance(30 * 60000L);
        home.findViewById(R.id.track_stop_activity_action).performClick();

        TextView choice = home.findViewById(R.id.productivityChoiceText);
        View p = home.findViewById(R.id.buttonP);
        View vd = home.findViewById(R.id.buttonVD);
        p.performClick();
        assertEquals("productive", choice.getText().toString());
        // Choosing a second button moves the selection instead of adding to it.
        vd.performClick();
        assertFalse(p.isSelected());
        assertTrue(vd.isSelected());
        assertEquals("very distracting", choice.getText().toString());
        // Tapping the chosen button again clears the choice.
        vd.performClick();
        assertFalse(vd.isSelected());
        assertEquals(context.getString(R.string.track_leave_unselected_for_default), choice.getText().toString());

        // With no button selected, the row is stored with productivity 0, not the 1 that buttonP
        // gives.
        home.findViewById(R.id.track_submit_activity_action).performClick();
        List<LoggedEvent> rows = onDisk(f, () -> f.eventDao.unshipped());
        assertEquals(1, rows.size());
        assertEquals("Meeting", rows.get(0).appName);
        assertEquals(Long.valueOf(0), rows.get(0).productivity);
    }

    @Test
    public void cancelDropsTheSessionAndWritesNothing() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TrackFragment f = openFromFab(home);
        typeAndStart(home, "Reading");
        controller.pause().resume(); // leaves the OFFLINE notification
        advance(HOUR);
        home.findViewById(R.id.track_stop_activity_action).performClick();
        // Cancel is tapped from the stop pane after an hour has run.
        home.findViewById(R.id.track_cancel_button).performClick();

        // allCount counts every stored row, so zero means cancel wrote nothing at all, not merely
        // nothing unshipped.
        assertEquals(Long.valueOf(0), onDisk(f, () -> f.eventDao.allCount()));
        assertNull(shadowOf(notificationManager()).getNotification(100));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("track_start"));
        // Cancel starts HomeActivity again instead of only swapping the fragment.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Pausing after a cancel stores track_state 0; the default of -1 would show that the key
        // was never written.
        controller.pause();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt("track_state", -1));
    }
}
