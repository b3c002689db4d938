/*
 * Holds three executors that last as long as the singleton: one disk thread, a network pool of
 * three threads, and the main thread reached by posting to the main Looper's queue.
 */
package com.zaldevik.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Executors shared by the app: one disk thread, a small network pool, and the main thread.
 */
@Singleton
public class AppExecutors {
    /**
     * A single thread means disk tasks never overlap and run in the order they were submitted.
     */
    private final Executor diskIO = Executors.newSingleThreadExecutor();
    private final Executor networkIO = Executors.newFixedThreadPool(3);
    /**
     * Posting never runs the command right away, even when called on the main thread; it runs on a
     * later pass of the loop.
     */
    private final Executor mainThread = new Executor() {
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }
    };

    @Inject
    public AppExecutors() {
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
