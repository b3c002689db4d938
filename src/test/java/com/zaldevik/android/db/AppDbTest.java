/*
 * Runs LoggedEventDao.overlappingUsageEvent against the app's Room database under Robolectric.
 * Every DAO call goes through a single-thread executor and blocks for the result. The test stores
 * one open usage event and one completed one, then asks about several time ranges to pin down
 * which ranges count as overlapping.
 */
package com.zaldevik.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.model.LoggedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AppDbTest {
    /**
     * A single thread keeps all DAO calls in order, and shutdownNow in close() ends it after each
     * test.
     */
    private final ExecutorService disk = Executors.newSingleThreadExecutor();
    private AppDb db;

    @Before
    public void open() {
        db = AppDb.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        // The database is closed after each test so the next test opens it again through
        // getInstance.
        db.close();
        disk.shutdownNow();
    }

    /** Room refuses the main thread, so DAO calls run on a disk thread as the app's do. */
    private <T> T onDisk(Callable<T> work) throws Exception {
        // get() blocks until the work finishes. An exception thrown inside it comes back wrapped
        // in an ExecutionException and fails the test.
        return disk.submit(work).get();
    }

    /**
     * Passing null for completed leaves the event open, with only its start set.
     */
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

    /** TimeLogManager blacks out a closing usage event when this finds an overlapping one. */
    @Test
    public void overlappingUsageEventFindsOnlyOverlaps() throws Exception {
        final LoggedEventDao dao = db.thisLoggedEventDao();
        final long done = onDisk(() -> {
            dao.insert(usage(500L, null)); // still open: never counts
            return dao.insert(usage(1000L, 5000L));
        });
        // done + 1 is an id other than the completed row's, so that row is not excluded as the
        // event being checked.
        final long other = done + 1;

        // The completed row covers 1000 to 5000. The range 4000 to 8000 shares 4000 to 5000 with
        // it, so a match is found.
        assertNotNull(onDisk(() -> dao.overlappingUsageEvent(other, 4000L, 8000L)));
        assertNotNull(onDisk(() -> dao.overlappingUsageEvent(other, 0L, 9000L)));
        // This range begins exactly at the row's end, 5000, and touching at one end does not count
        // as an overlap.
        assertNull(onDisk(() -> dao.overlappingUsageEvent(other, 5000L, 9000L)));
        assertNull(onDisk(() -> dao.overlappingUsageEvent(other, 6000L, 9000L)));
        // With the row's own id passed, the row does not match itself even over its exact range.
        assertNull(onDisk(() -> dao.overlappingUsageEvent(done, 1000L, 5000L)));
    }
}
