package com.zaldevik.android.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zaldevik.android.model.BucketedActivitiesForDay;
import com.zaldevik.android.model.GoalsForDay;
import com.zaldevik.android.model.RankedDeviceTypesForDay;
import com.zaldevik.android.model.WebNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RailsDbTest {

    /** Observes as the screens do and runs the main looper until Room posts a value. */
    private static <T> T observe(LiveData<T> data) throws InterruptedException {
        final AtomicReference<T> seen = new AtomicReference<>();
        data.observeForever(seen::set);
        long end = System.currentTimeMillis() + 5000;
        while (seen.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return seen.get();
    }

    @Test
    public void eachDaoKeepsARow() throws Exception {
        final RailsDb db = RailsDb.getInstance(RuntimeEnvironment.getApplication());
        final JsonArray rows = JsonParser.parseString("[{\"sum_durations\":60}]").getAsJsonArray();
        final WebNotification note = new WebNotification();
        note.id = 7L;
        note.dataKey = "dk";
        note.subject = "Hi";
        note.createdAt = 1000L;
        ExecutorService disk = Executors.newSingleThreadExecutor();
        disk.submit(() -> {
            BucketedActivitiesForDay activities = new BucketedActivitiesForDay("dk", "2024-03-05", rows);
            activities.updatedAt = 42L;
            db.thisBucketedActivitiesForDayDao().insert(activities);
            db.thisGoalsForDayDao().insert(new GoalsForDay("dk", "2024-03-05", rows));
            db.thisRankedDeviceTypesForDayDao().insert(new RankedDeviceTypesForDay("dk", "2024-03-05", rows));
            db.webNotificationDao().insert(note);
            return null;
        }).get();
        disk.shutdown();

        BucketedActivitiesForDay activities = observe(db.thisBucketedActivitiesForDayDao().findByKey("dk", "2024-03-05"));
        assertEquals(rows, activities.rows);
        assertEquals(42L, activities.updatedAt);
        assertEquals(rows, observe(db.thisGoalsForDayDao().findByKey("dk", "2024-03-05")).rows);
        assertEquals(rows, observe(db.thisRankedDeviceTypesForDayDao().findByKey("dk", "2024-03-05")).rows);
        List<WebNotification> notes = observe(db.webNotificationDao().findByKey("dk"));
        assertEquals(1, notes.size());
        assertEquals("Hi", notes.get(0).subject);
        db.close();
    }
}
