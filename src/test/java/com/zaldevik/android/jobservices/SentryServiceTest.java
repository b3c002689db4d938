/*
 * Checks that lines logged through SentryWrapper become stored rows in SentryService and then the
 * breadcrumbs of each event the SDK captures. The test stores an account email, starts the SDK
 * with a beforeSend hook that keeps each event in a list and drops it, then logs 105 info lines,
 * one captured message and one error. Handling the queued intents on a worker thread with a real
 * SentryService produces the stored rows, and the events collected by the hook are inspected
 * afterwards.
 */
package com.zaldevik.android.jobservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.model.SentryLogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryEvent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class SentryServiceTest {

    @Test
    public void loggedLinesBecomeTheBreadcrumbsOfEachCapturedEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent queue is static, so it is emptied before logging starts.
        JobWork.reset();
        // The email stored here is expected later as the user on the error event.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_acct_email", "user@example.com").commit();
        // A DSN so the SDK is on; every event is kept here and dropped before sending.
        final List<SentryEvent> events = new ArrayList<>();
        Sentry.init(options -> {
            options.setDsn("https://key@sentry.invalid/1");
            options.setBeforeSend((event, hint) -> {
                events.add(event);
                // Returning null from beforeSend makes the SDK discard the event, so nothing
                // leaves the process.
                return null;
            });
        });
        try {
            SentryService.init(app);
            // 105 info lines, then "boom", then the error, give 107 entries, so the 100-row cap
            // must trim some.
            for (int i = 0; i < 105; i++) {
                SentryWrapper.logInfo(app, "rt:Test", "line " + i);
            }
            SentryWrapper.capture(app, "boom", false);
            SentryWrapper.logError(app, "rt:Test", "failed", new IOException("disk"));

            SentryService service = Robolectric.buildService(SentryService.class).create().get();
            // Every queued intent is handled in enqueue order before the rows are read back on the
            // same worker thread.
            List<SentryLogEntry> rows = JobWork.onWorker(() -> {
                for (Intent work : JobWork.take(SentryService.class)) {
                    service.onHandleWork(work);
                }
                return service.dao.all();
            });

            // Each push first keeps the newest hundred rows, which become its breadcrumbs.
            assertEquals(100, rows.size());
            assertEquals("rt:Test:line 7", rows.get(0).message);
            assertEquals("rt:Test:failed - disk", rows.get(99).message);

            // One event comes from capture and one from logError, in that order.
            assertEquals(2, events.size());
            assertEquals("boom", events.get(0).getMessage().getFormatted());
            assertNull(events.get(0).getThrowable());
            assertEquals(100, events.get(0).getBreadcrumbs().size());
            assertEquals("rt:Test:line 6", events.get(0).getBreadcrumbs().get(0).getMessage());
            assertEquals("boom", events.get(0).getBreadcrumbs().get(99).getMessage());
            assertTrue(events.get(1).getThrowable() instanceof IOException);
            assertEquals("user@example.com", events.get(1).getUser().getEmail());
            List<Breadcrumb> crumbs = events.get(1).getBreadcrumbs();
            assertEquals(100, crumbs.size());
            assertEquals("rt:Test:line 7", crumbs.get(0).getMessage());
            assertEquals("rt:Test:failed - disk", crumbs.get(99).getMessage());
        } finally {
            // Runs even when an assertion fails, so the SDK and its hook do not stay active in
            // later tests.
            Sentry.close();
        }
    }
}
