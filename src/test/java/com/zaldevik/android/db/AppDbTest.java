package com.zaldevik.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.model.LoggedEvent;
import com.zaldevik.android.model.ScanningPause;
import com.zaldevik.android.model.SentryLogEntry;
import com.zaldevik.android.model.TimeLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AppDbTest {
    private final ExecutorService disk = Executors.newSingleThreadExecutor();
    private AppDb db;

    @Before
    public void open() {
        db = AppDb.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
        disk.shutdownNow();
    }

    /** Room refuses the main thread, so DAO calls run on a disk thread as the app's do. */
    private <T> T onDisk(Callable<T> work) throws Exception {
        return disk.submit(work).get();
    }

    private static Calendar at(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    private static LoggedEvent usage(long started, Long completed) {
        LoggedEvent e = new LoggedEvent();
        e.appName = "com.example.mail";
        e.source = GlobalConstants.SOURCE.USAGE_EVENT;
        e.start(started);
        if (completed != null) {
            e.complete(completed);
        }
        return e;
    }

    @Test
    public void eachDaoKeepsARow() throws Exception {
        final TimeLog log = new TimeLog();
        log.opened = at(2000L);
        log.digest = "d1";
        final SentryLogEntry entry = new SentryLogEntry();
        entry.eventTime = at(3000L);
        entry.message = "hello";
        final ScanningPause pause = new ScanningPause();
        pause.start(4000L);

        final long logId = onDisk(() -> db.thisTimeLogDao().insert(log));
        final long pauseId = onDisk(() -> {
            db.thisLoggedEventDao().insert(usage(1000L, 5000L));
            db.thisSentryLogEntryDao().insert(entry);
            return db.thisScanningPauseDao().insert(pause);
        });

        LoggedEvent event = onDisk(() -> db.thisLoggedEventDao().all()).get(0);
        assertEquals("com.example.mail", event.appName);
        assertEquals(GlobalConstants.SOURCE.USAGE_EVENT, event.source);
        assertEquals(1000L, event.started.getTimeInMillis());
        assertEquals(5000L, event.completed.getTimeInMillis());
        TimeLog readLog = onDisk(() -> db.thisTimeLogDao().get(logId));
        assertEquals("d1", readLog.digest);
        assertEquals(2000L, readLog.opened.getTimeInMillis());
        SentryLogEntry readEntry = onDisk(() -> db.thisSentryLogEntryDao().all()).get(0);
        assertEquals("hello", readEntry.message);
        assertEquals(3000L, readEntry.eventTime.getTimeInMillis());
        ScanningPause readPause = onDisk(() -> db.thisScanningPauseDao().get(pauseId));
        assertEquals(4000L, readPause.started.getTimeInMillis());
        assertNull(readPause.completed);
    }

    /** SentryService and Cleanup keep the newest hundred entries through these two calls. */
    @Test
    public void sentryLogKeepsNewestHundred() throws Exception {
        final SentryLogEntryDao dao = db.thisSentryLogEntryDao();
        final List<Long> ids = new ArrayList<>();
        onDisk(() -> {
            for (int i = 0; i < 105; i++) {
                SentryLogEntry e = new SentryLogEntry();
                e.eventTime = at(i * 1000L);
                e.message = "m" + i;
                ids.add(dao.insert(e));
                if (i == 98) {
                    assertNull(dao.hundredthOldest());
                }
            }
            return null;
        });

        SentryLogEntry hundredth = onDisk(() -> dao.hundredthOldest());
        assertEquals(ids.get(5), hundredth.id);
        onDisk(() -> { dao.cleanup(hundredth.id); return null; });
        List<SentryLogEntry> left = onDisk(() -> dao.all());
        assertEquals(100, left.size());
        assertEquals("m5", left.get(0).message);
    }

    /** Cleanup drops pauses that ended before the cutoff; a pause still open must survive. */
    @Test
    public void scanningPauseCleanupKeepsOpenAndRecentPauses() throws Exception {
        final ScanningPauseDao dao = db.thisScanningPauseDao();
        final long cutoff = 10_000L;
        List<ScanningPause> left = onDisk(() -> {
            for (long[] span : new long[][]{{1000L, 2000L}, {1000L, 12_000L}, {3000L, -1L}}) {
                ScanningPause p = new ScanningPause();
                p.start(span[0]);
                if (span[1] >= 0) {
                    p.complete(span[1]);
                }
                dao.insert(p);
            }
            dao.cleanup(cutoff);
            return dao.all();
        });

        assertEquals(2, left.size());
        assertEquals(12_000L, left.get(0).completed.getTimeInMillis());
        assertNull(left.get(1).completed);
    }

    /** TimeLogManager blacks out a closing usage event when this finds an overlapping one. */
    @Test
    public void overlappingUsageEventFindsOnlyOverlaps() throws Exception {
        final LoggedEventDao dao = db.thisLoggedEventDao();
        final long done = onDisk(() -> {
            dao.insert(usage(500L, null)); // still open: never counts
            return dao.insert(usage(1000L, 5000L));
        });
        final long other = done + 1;

        assertNotNull(onDisk(() -> dao.overlappingUsageEvent(other, 4000L, 8000L)));
        assertNotNull(onDisk(() -> dao.overlappingUsageEvent(other, 0L, 9000L)));
        assertNull(onDisk(() -> dao.overlappingUsageEvent(other, 5000L, 9000L)));
        assertNull(onDisk(() -> dao.overlappingUsageEvent(other, 6000L, 9000L)));
        assertNull(onDisk(() -> dao.overlappingUsageEvent(done, 1000L, 5000L)));
    }

    /** The upload takes unprocessed logs; in-flight ones wait for their reply, shipped ones are done. */
    @Test
    public void timeLogsSplitIntoUnprocessedAndPending() throws Exception {
        final TimeLogDao dao = db.thisTimeLogDao();
        final long fresh = onDisk(() -> {
            TimeLog shipped = new TimeLog();
            shipped.opened = at(1000L);
            shipped.inFlight = at(2000L);
            shipped.shipped = at(3000L);
            dao.insert(shipped);
            TimeLog inFlight = new TimeLog();
            inFlight.opened = at(1000L);
            inFlight.inFlight = at(2000L);
            dao.insert(inFlight);
            TimeLog opened = new TimeLog();
            opened.opened = at(1000L);
            return dao.insert(opened);
        });

        List<TimeLog> unprocessed = onDisk(() -> dao.unprocessed());
        assertEquals(1, unprocessed.size());
        assertEquals(fresh, (long) unprocessed.get(0).id);
        assertEquals(Long.valueOf(1), onDisk(() -> dao.unprocessedCount()));
        List<TimeLog> pending = onDisk(() -> dao.pending());
        assertEquals(1, pending.size());
        assertEquals(fresh - 1, (long) pending.get(0).id);
        assertEquals(Long.valueOf(1), onDisk(() -> dao.pendingCount()));
    }
}
