/*
 * Exercises TrackActivity end to end. A test types an activity name, starts tracking and moves the
 * stored start time back, then stops and picks details. Saving returns to HomeActivity. Queued log
 * work is then run by hand until the StubServer has received a /collect upload, and the gunzipped
 * log lines are matched.
 */
package com.zaldevik.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevik.android.R;
import com.zaldevik.android.jobservices.JobWork;
import com.zaldevik.android.jobservices.StartedService;
import com.zaldevik.android.jobservices.TimeLogManagerTest;
import com.zaldevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class TrackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        JobWork.reset();
        server = new StubServer("{\"accounts\": [{\"email\": \"sam@example.com\", \"password\": \"pw\","
                + " \"account_key\": \"acct-track-1\", \"data_key\": \"data-track-1\"}]}");
        server.start();
        // The device has been up a day: no span outlasts its uptime.
        ShadowSystemClock.advanceBy(1, TimeUnit.DAYS);
        prefs.edit().putInt("pref_target_url_toggle", 3).putString("pref_acct_key", "acct-track-1")
                .putString("pref_data_key", "data-track-1").putInt("rtVersionNumber", 251).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts tracking the typed activity and moves its start back by the given minutes. */
    private TrackActivity startTracking(String activity, long minutes) {
        // Built without an intent. The review click is expected to switch to the stop view that
        // names the typed activity.
        TrackActivity track = Robolectric.buildActivity(TrackActivity.class).setup().get();
        ((EditText) track.findViewById(R.id.track_choose_activity_new)).setText(activity);
        track.findViewById(R.id.track_chosen_activity_review).performClick();
        assertEquals(activity, ((TextView) track.findViewById(R.id.track_stop_activity_name)).getText().toString());
        // The start is moved back by minutes × 60 000 ms, so 40 minutes is 2 400 000 ms. A missing
        // key reads as 0.
        prefs.edit().putLong("track_start", prefs.getLong("track_start", 0) - minutes * 60_000L).commit();
        return track;
    }

    /** Saves the span, then runs the storing thread's queued rotation and upload; the uploaded log. */
    private String save(TrackActivity track) throws Exception {
        OlderScreens.click(track, R.string.track_save);
        assertEquals(HomeActivity.class.getName(), shadowOf(track).getNextStartedActivity().getComponent().getClassName());
        // Polls up to 100 times at 100 ms, about 10 s, running the queued log work on each pass.
        // If nothing arrives, get(0) below throws IndexOutOfBoundsException.
        for (int i = 0; i < 100 && server.received("/collect").isEmpty(); i++) {
            Thread.sleep(100);
            StartedService.runQueuedLogWork();
        }
        return TimeLogManagerTest.gunzip(server.received("/collect").get(0).file);
    }

    @Test
    public void aTrackedSpanIsWrittenAndUploaded() throws Exception {
        TrackActivity track = startTracking("Gardening", 40);
        OlderScreens.click(track, R.string.track_stop);
        // The 40 minutes moved back in startTracking show up here.
        assertEquals("for 40 minutes", ((TextView) track.findViewById(R.id.track_submit_activity_details)).getText().toString());
        track.findViewById(R.id.track_choose_productivity_list).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // very productive
        ((EditText) track.findViewById(R.id.track_choose_detail)).setText("roses");
        String log = save(track);
        // name, details, start, stop, offline entity (5), productivity 2
        assertTrue(log, log.matches("Gardening,,,roses,,[-0-9 :]+,[-0-9 :]+,5,2,,,\n"));
    }

    @Test
    public void aSpanOverFourHoursGoesUpInFourHourPieces() throws Exception {
        // 5 × 60 = 300 minutes. In four-hour pieces that is 240 + 60, so two log lines are
        // expected.
        TrackActivity track = startTracking("Hike", 5 * 60);
        OlderScreens.click(track, R.string.track_stop);
        String[] lines = save(track).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].startsWith("Hike,") && lines[1].startsWith("Hike,"));
    }
}
