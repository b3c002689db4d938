/*
 * Records every intent that JobIntentService hands to the job scheduler, together with the class
 * name of the service it targets, and then passes the call on to Robolectric's own shadow. The two
 * static lists are parallel: every add and every remove touches both at the same index, so the
 * entry at index i in services always names the target of the entry at index i in queued. Tests
 * pull one service's intents out with take, hand them to that service on a thread from onWorker,
 * and use drain to wait on its executor.
 */
package com.zaldevik.android.jobservices;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Test shadow of the JobScheduler: Robolectric's own drops the intents JobIntentService.enqueueWork
 * hands it; this one keeps them, so a test can give each to the real service as the system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * Holds target class names, index-aligned with queued; reset must clear both lists together.
     */
    private static final List<String> services = new ArrayList<>();
    private static final List<Intent> queued = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        services.add(job.getService().getClassName());
        queued.add(work.getIntent());
        return super.enqueue(job, work);
    }

    /** The queue is static: Robolectric clears it after each test. */
    @Resetter
    public static void reset() {
        services.clear();
        queued.clear();
    }

    /** Removes and returns the queued intents for the given service, oldest first. */
    public static List<Intent> take(Class<?> service) {
        List<Intent> taken = new ArrayList<>();
        // Walks backwards so removing entry i never shifts an index still to be visited; add(0, …)
        // restores enqueue order, e.g. [A→x, B→y, C→x] taken for x gives C, then A in front, so
        // [A, C].
        for (int i = queued.size() - 1; i >= 0; i--) {
            if (service.getName().equals(services.get(i))) {
                services.remove(i);
                taken.add(0, queued.remove(i));
            }
        }
        return taken;
    }

    /** Runs the call on a worker thread, as the system runs onHandleWork (Room refuses the main thread). */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Throws TimeoutException after 60 seconds, and ExecutionException if the call throws, so
        // a hung or failing handler fails the test rather than stalling it.
        return task.get(60, TimeUnit.SECONDS);
    }

    /** Waits until the executor has run what was handed to it before. */
    public static void drain(Executor executor) throws Exception {
        // The marker completes only after everything queued before it, provided the executor runs
        // its tasks one at a time and in order.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        executor.execute(marker);
        marker.get(60, TimeUnit.SECONDS);
    }
}
