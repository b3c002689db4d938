/*
 * Runs a self-repeating cleanup job through JobScheduler under job id 1007, which both schedule()
 * and reschedule() rely on. schedule() queues a job only when none with that id is pending. Each
 * run prunes tables on the disk IO executor and then calls reschedule(), so a single chain keeps
 * going, with runs no sooner than twelve hours apart. The four injected DAOs must be set before
 * onStartJob runs.
 */
package com.zaldevik.android.jobservices;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.db.LoggedEventDao;
import com.zaldevik.android.db.ScanningPauseDao;
import com.zaldevik.android.db.SentryLogEntryDao;
import com.zaldevik.android.db.TimeLogDao;
import com.zaldevik.android.model.SentryLogEntry;
import com.zaldevik.android.util.Versions;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class Cleanup extends JobServiceBase {

    @Inject
    LoggedEventDao eventDao;

    @Inject
    ScanningPauseDao scanningPauseDao;

    @Inject
    SentryLogEntryDao sentryLogEntryDao;

    @Inject
    TimeLogDao timeLogDao;

    /**
     * The earliest start is 12 hours out. On Android 23 or older a deadline is also set, and on 26
     * or newer the job waits until the battery is not low.
     */
    private static void reschedule(Context context) {
        JobInfo.Builder ji = new JobInfo.Builder(1007,
                new ComponentName(context, Cleanup.class))
                .setMinimumLatency(TimeUnit.HOURS.toMillis(12));
        if (Versions.isAndroid23OrOlder()) {
            // 12 h is 43,200,000 ms, so the deadline lands at 43,200,001 ms, 1 ms after the
            // earliest start.
            ji.setOverrideDeadline(TimeUnit.HOURS.toMillis(12) + 1);
        }
        if (Versions.isAndroid26OrNewer()) {
            ji.setRequiresBatteryNotLow(true);
        }
        JobInfo jobInfo = ji.build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.schedule(jobInfo);
        } else {
            SentryWrapper.logWarn(context, "rt:Cleanup","Null JobScheduler");
        }
    }

    /**
     * Repeated calls do not stack jobs, because reschedule() is reached only when the scan finds
     * no pending job with id 1007.
     */
    public static void schedule(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // only schedule if no cleanup job is pending yet
            boolean scheduled = false;
            for (JobInfo job : jobScheduler.getAllPendingJobs()) {
                if (job.getId() == 1007) {
                    scheduled = true;
                    break;
                }
            }
            if (!scheduled) {
                SentryWrapper.logInfo(context, "rt:Cleanup","Scheduling cleanup");
                reschedule(context);
            }
        } else {
            SentryWrapper.logWarn(context, "rt:Cleanup","Null JobScheduler");
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        executor.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // A null result skips only the SentryLogEntry trim; the date-based steps below
                // still run.
                SentryLogEntry hundredthOldest = sentryLogEntryDao.hundredthOldest();
                if (hundredthOldest != null) {
                    SentryWrapper.logInfo(context, "rt:Cleanup",
                            "Dropping SentryLogEntry with ids lower than " + hundredthOldest.id);
                    sentryLogEntryDao.cleanup(hundredthOldest.id);
                }

                // Calendar.add rolls across months: a run on 1 March of a non-leap year drops
                // LoggedEvent rows from before 27 February, at the same time of day.
                Calendar twoDaysAgo = Calendar.getInstance();
                twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);

                SentryWrapper.logInfo(context, "rt:Cleanup", "Dropping LoggedEvent rows older than "
                        + GlobalConstants.POSIX_DATE_FORMATTER.format(twoDaysAgo));
                eventDao.cleanup(twoDaysAgo.getTimeInMillis());

                Calendar fourteenDaysAgo = Calendar.getInstance();
                fourteenDaysAgo.add(Calendar.DAY_OF_MONTH, -14);

                SentryWrapper.logInfo(context, "rt:Cleanup", "Dropping TimeLog rows older than "
                        + GlobalConstants.POSIX_DATE_FORMATTER.format(fourteenDaysAgo));
                timeLogDao.cleanup(fourteenDaysAgo.getTimeInMillis());

                SentryWrapper.logInfo(context, "rt:Cleanup", "Dropping ScanningPause rows older than "
                        + GlobalConstants.POSIX_DATE_FORMATTER.format(fourteenDaysAgo));
                scanningPauseDao.cleanup(fourteenDaysAgo.getTimeInMillis());

                // Reached only after every prune step returns; if one of them throws, no next run
                // is queued.
                reschedule(context);
            }
        });

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks JobScheduler not to retry a run that was stopped midway.
        return false;
    }
}
