package com.zaldevik.android;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow: Robolectric's JobScheduler drops the work a JobIntentService enqueues; this one
 * keeps the intents, each addressed to the job's service, so a test can see what was queued and
 * hand it to the service. The list is static because JobIntentService keeps its JobScheduler
 * across tests.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowWorkJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Intent> work = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(new Intent(item.getIntent()).setComponent(job.getService()));
        return super.enqueue(job, item);
    }

    @Resetter
    public static void reset() {
        work.clear();
    }

    /** Takes the intents queued so far. */
    static List<Intent> takeWork() {
        List<Intent> taken = new ArrayList<>(work);
        work.clear();
        return taken;
    }
}
