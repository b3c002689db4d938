/*
 * Seeds the Cleanup job service's tables with rows of different ages, runs the job once and checks
 * what survives. It adds 105 log entries, events, time logs and pauses aged by daysAgo, plus one
 * open pause. It starts the job, waits for its disk executor to drain, then reads the tables back.
 * It also checks that the next run is queued with the JobScheduler.
 */
package com.zaldevik.android.jobservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;

import com.zaldevik.android.model.LoggedEvent;
import com.zaldevik.android.model.ScanningPause;
import com.zaldevik.android.model.SentryLogEntry;
import com.zaldevik.android.model.TimeLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CleanupTest {

    /**
     * Returns a Calendar set the given number of whole days before now, measured in milliseconds,
     * so DST and calendar days play no part.
     */
    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
        return c;
    }

    @Test
    public void dropsOldRowsKeepsNewOnesThenQueuesTheNextRun() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Cleanup cleanup = Robolectric.buildService(Cleanup.class).create().get();
        JobWork.onWorker(() -> {
            for (int i = 0; i < 105; i++) {
                SentryLogEntry e = new SentryLogEntry();
                e.eventTime = Calendar.getInstance();
                e.message = "line " + i;
                cleanup.sentryLogEntryDao.insert(e);
            }
            // For 3 and 1 this stores events 3 and 1 days old, time logs opened 15 and 5 days ago,
            // and pauses that ended 15 and 5 days ago, each having started a day before it ended.
            for (int days : new int[]{3, 1}) {
                LoggedEvent event = new LoggedEvent();
                event.started = daysAgo(days);
                cleanup.eventDao.insert(event);
                TimeLog log = new TimeLog();
                log.opened = daysAgo(days * 5); // 15 and 5 days
                cleanup.timeLogDao.insert(log);
                ScanningPause pause = new ScanningPause();
                pause.start(daysAgo(days * 5 + 1));
                pause.complete(daysAgo(days * 5));
                cleanup.scanningPauseDao.insert(pause);
            }
            // This pause has a start but no end. It stays even though it began 20 days ago, so
            // only completed pauses are aged out.
            ScanningPause open = new ScanningPause();
            open.start(daysAgo(20));
            cleanup.scanningPauseDao.insert(open);
            return null;
        });

        // Under the JobService contract, true means the job carries on in the background. The job
        // parameters are not used here, so null is passed.
        assertTrue(cleanup.onStartJob(null));
        // Blocks until the tasks the job queued on its disk executor have run, so the checks below
        // see the finished cleanup.
        JobWork.drain(cleanup.executor.diskIO());

        JobWork.onWorker(() -> {
            assertEquals(100, cleanup.sentryLogEntryDao.all().size());
            assertEquals("line 5", cleanup.sentryLogEntryDao.all().get(0).message);
            assertEquals(1, cleanup.eventDao.all().size());
            assertEquals(1, cleanup.timeLogDao.all().size());
            // toDays truncates, so a log opened five days ago, plus the few milliseconds the test
            // takes, reads as 5.
            assertEquals(5, TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()
                    - cleanup.timeLogDao.all().get(0).opened.getTimeInMillis()));
            assertEquals(2, cleanup.scanningPauseDao.all().size()); // the 5-day-old one and the open one
            return null;
        });
        JobScheduler jobs = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A pending job with id 1007 shows the run queued the next one.
        assertNotNull(jobs.getPendingJob(1007));
    }
}
