/*
 * Lets tests run service work on a single call, the way the system would: run delivers a started
 * intent to a fresh ClientApiService and waits for its disk executor, and runQueuedLogWork hands
 * each intent queued for TimeLogManager to one service instance, each on its own worker thread.
 */
package com.zaldevik.android.jobservices;

import android.content.Intent;

import org.robolectric.Robolectric;

/** Runs an intent that a screen started with startService through ClientApiService, as the system would. */
public final class StartedService {
    private StartedService() {
    }

    /** Waits until the service's disk thread has run it. */
    public static void run(Intent intent) throws Exception {
        ClientApiService service = Robolectric.buildService(ClientApiService.class).create().get();
        // Passes flags 0 and start id 1, as for the first start of the service.
        service.onStartCommand(intent, 0, 1);
        // The command's disk work runs on this executor, so waiting on it ensures its effects are
        // visible once run returns.
        JobWork.drain(service.executor.diskIO());
    }

    /** Runs the log rotations and uploads queued for TimeLogManager, each on a worker thread. */
    public static void runQueuedLogWork() throws Exception {
        final TimeLogManager manager = Robolectric.buildService(TimeLogManager.class).create().get();
        for (final Intent work : JobWork.take(TimeLogManager.class)) {
            JobWork.onWorker(() -> {
                manager.onHandleWork(work);
                return null;
            });
        }
    }
}
