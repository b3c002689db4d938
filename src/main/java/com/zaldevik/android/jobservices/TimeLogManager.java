/*
 * Runs queued job work in three steps, in this order: read app usage since the last scan into
 * LoggedEvent rows, write the closed rows that are not yet shipped into a gzipped CSV file tied to
 * a new TimeLog row, and ask WebApiHttpClient to upload. Scanning must come first so that events
 * it closes go into the same file. The end of each scanned window is stored in the default
 * SharedPreferences under usage_scanned, so one run's window starts where the previous one ended.
 * Static helpers let callers outside the service queue a run, drop a pending one, or store manual
 * events before queueing.
 */
package com.zaldevik.android.jobservices;

import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.db.AppDb;
import com.zaldevik.android.db.LoggedEventDao;
import com.zaldevik.android.db.ScanningPauseDao;
import com.zaldevik.android.db.TimeLogDao;
import com.zaldevik.android.managers.Permissions;
import com.zaldevik.android.managers.WebApiHttpClient;
import com.zaldevik.android.model.LoggedEvent;
import com.zaldevik.android.model.ScanningPause;
import com.zaldevik.android.model.TimeLog;

import dagger.android.AndroidInjection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.inject.Inject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Each queued run scans app usage since the last scan into LoggedEvent rows, rotates the closed,
 * unshipped rows into a gzipped CSV file for a new TimeLog, and then uploads the unprocessed
 * TimeLogs through WebApiHttpClient. Work is queued under job id 1002.
 */
public class TimeLogManager extends JobIntentService {

    private static final String TAG = "rt:TimeLogManager";

    /**
     * enqueueWork and cancel must both use this id, because cancel finds the queued job by it.
     */
    private static final int JOB_ID = 1002;

    /**
     * These fields are set by AndroidInjection in onCreate and stay null on an instance that never
     * went through onCreate.
     */
    @Inject
    LoggedEventDao eventDao;
    @Inject
    TimeLogDao timeLogDao;
    @Inject
    ScanningPauseDao scanningPauseDao;

    /**
     * Holds the usage_scanned mark and the running counters that rotate adds to.
     */
    private SharedPreferences prefs;

    /**
     * Seconds between scheduled scans; an upload waits half of it after the last attempt.
     */
    public static int getLogSendPeriod() {
        return 180;
    }

    public static void rotateRightNow(Context context) {
        // Each call queues one more item, and onHandleWork runs the full scan, rotate and upload
        // once for each item.
        JobIntentService.enqueueWork(context, TimeLogManager.class, JOB_ID, new Intent(context, TimeLogManager.class));
    }

    /**
     * Drops a queued run that has not started yet.
     */
    public static void cancel(Context context) {
        // The system service can be missing, in which case nothing is cancelled.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancel(JOB_ID);
        }
    }

    /**
     * The older client's handle on the log: its rotateLog queues this service's rotation and
     * upload of the logged events.
     */
    public static TimeLogManager get(Context context) {
        // This instance never goes through onCreate, so its injected daos and prefs stay null;
        // rotateLog needs only the base context attached here.
        TimeLogManager manager = new TimeLogManager();
        manager.attachBaseContext(context);
        return manager;
    }

    /**
     * @return the name of a log file left for the caller to send; none, as the rotated events go
     * up with this service's own upload
     */
    public String rotateLog() {
        // Queues the work through the context given to get.
        rotateRightNow(getBaseContext());
        return null;
    }

    /**
     * Stores an event from the older track screen off the main thread, in spans no longer than
     * the upload takes, then rotates and uploads it.
     */
    public static void write(final Context context, final LoggedEvent event) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The span is cut into pieces no longer than ENT_DURATION_MAX. A span 2.5 times
                // that long gives three rows: two full pieces and a half piece ending at end. A
                // span whose start is not before end gives no rows.
                long end = event.completed.getTimeInMillis();
                for (long start = event.started.getTimeInMillis(); start < end; start += GlobalConstants.ENT_DURATION_MAX) {
                    // The same object is changed and inserted for every piece, so its id is
                    // cleared before each insert.
                    event.id = null;
                    event.start(start);
                    event.complete(Math.min(end, start + GlobalConstants.ENT_DURATION_MAX));
                    // AppDb is reached directly because this static helper has no injected daos.
                    AppDb.getInstance(context).thisLoggedEventDao().insert(event);
                }
                // Queued only after the last insert, so the run it starts finds every piece.
                rotateRightNow(context);
            }
        }).start();
    }

    @Override
    public void onCreate() {
        // Fills the @Inject fields before any work reaches onHandleWork, which needs the daos.
        AndroidInjection.inject(this);
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Scanning is on by default if the preference was never set, but it also needs usage
        // access. Rotate and upload still run without it, so manual events are still shipped.
        if (prefs.getBoolean("pref_cbox_track_apps", true) && new Permissions(this).canTrackApps()) {
            scanUsage();
        }
        rotate();
        // postCollectLog waits out isTooSoonToPushLog, marks shipped logs and broadcasts
        // NOTIFY_LOG_SENT_INTENT.
        new WebApiHttpClient(this, timeLogDao, scanningPauseDao).doRequest(WebApiHttpClient.RequestType.REQ_COLLECT);
    }

    /**
     * True when the time falls inside a recorded pause; an open pause runs until now.
     */
    private static boolean isPaused(List<ScanningPause> pauses, long time) {
        // A pause from 10:00 with no end covers any time from 10:00 on. A pause from 10:00 to
        // 10:30 covers 10:00 but not 10:30, because the end is exclusive. A pause with no start is
        // skipped.
        for (ScanningPause p : pauses) {
            if (p.started != null && p.started.getTimeInMillis() <= time
                    && (p.completed == null || time < p.completed.getTimeInMillis())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A foreground move opens an event for the app unless one is open or the time is paused; a
     * background move closes the open one. A closed event overlapping another is blacked out.
     */
    private void scanUsage() {
        long now = System.currentTimeMillis();
        // On the first run, since equals now, so the query window is empty and only the mark is
        // stored; usage before the first scan is never read.
        long since = prefs.getLong("usage_scanned", now);
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            SentryWrapper.logWarn(this, TAG, "Null UsageStatsManager");
            return;
        }
        // Events left open longer than the longest allowed duration are never shipped.
        eventDao.clearUnclosedDetailsBefore(now - GlobalConstants.ENT_DURATION_MAX,
                new GlobalConstants.SOURCE[]{GlobalConstants.SOURCE.USAGE_EVENT});
        // Pauses are loaded once per scan, so a pause recorded while the loop runs is not seen
        // until the next run.
        List<ScanningPause> pauses = scanningPauseDao.all();
        UsageEvents events = usm.queryEvents(since, now);
        // getNextEvent refills this one object for each entry, so only values copied out of it
        // survive past an iteration.
        UsageEvents.Event e = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(e);
            int type = e.getEventType();
            if (type != UsageEvents.Event.MOVE_TO_FOREGROUND && type != UsageEvents.Event.MOVE_TO_BACKGROUND) {
                continue;
            }
            long time = e.getTimeStamp();
            // The lookup is per package, so a second foreground move while an event is open adds
            // nothing.
            LoggedEvent open = eventDao.lastOpenEvent(e.getPackageName());
            if (type == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // A foreground move inside a pause is dropped. A background move still closes an
                // event that was opened before the pause began.
                if (open == null && !isPaused(pauses, time)) {
                    LoggedEvent evt = new LoggedEvent();
                    evt.appName = e.getPackageName();
                    evt.source = GlobalConstants.SOURCE.USAGE_EVENT;
                    evt.entityType = GlobalConstants.ENTITY_TYPE.MOBILE_APP.id;
                    evt.start(time);
                    eventDao.insert(evt);
                }
            } else if (open != null) {
                open.complete(time);
                // The overlap query leaves out this event's own id. An overlap marks the row
                // blacked out but keeps it.
                open.blackedOut = eventDao.overlappingUsageEvent(open.id, open.started.getTimeInMillis(), time) != null;
                eventDao.update(open);
            }
        }
        // The mark is set to now, the upper end of this window, so the next scan starts exactly
        // where this one stopped.
        prefs.edit().putLong("usage_scanned", now).apply();
    }

    /**
     * Open events wait until they are closed; events with an irrational time are blacked out
     * instead of shipped. No TimeLog is made when nothing is left to write.
     */
    private void rotate() {
        // Open rows are skipped and stay unshipped until a later scan closes them.
        List<LoggedEvent> lines = new ArrayList<>();
        for (LoggedEvent evt : eventDao.unshipped()) {
            if (evt.completed == null) {
                continue;
            }
            if (evt.isIrrationalTime()) {
                evt.blackedOut = true;
                eventDao.update(evt);
            } else {
                lines.add(evt);
            }
        }
        if (lines.isEmpty()) {
            return;
        }

        // The row is inserted before the file is written, so it remains even if the write below
        // fails.
        TimeLog tl = new TimeLog();
        tl.opened = Calendar.getInstance();
        tl.id = timeLogDao.insert(tl);
        // Closing the writer at the end of the try block finishes the gzip trailer, so the file is
        // complete only after the block ends.
        try (Writer out = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(tl.getGzipFullPath(this))), "UTF-8")) {
            for (LoggedEvent evt : lines) {
                String[] fields = evt.arrayForCSV_v2();
                for (int i = 0; i < fields.length; i++) {
                    // escapeCsv wraps a field holding a comma, quote or line break in quotes and
                    // doubles any inner quotes, so a,b becomes "a,b" and each event stays one
                    // line.
                    fields[i] = StringEscapeUtils.escapeCsv(fields[i]);
                }
                out.write(StringUtils.join(fields, ',') + "\n");
            }
        } catch (IOException ioe) {
            SentryWrapper.logWarn(this, TAG, "Could not write " + tl, ioe);
            // Without its file the upload gives this TimeLog up; the events wait for the next run.
            new File(tl.getGzipFullPath(this)).delete();
            return;
        }
        // rawLines is set only after a full write, so a TimeLog that has rawLines also has its
        // file.
        tl.rawLines = (long) lines.size();
        timeLogDao.update(tl);

        // Events are marked shipped only at this point, so a failure earlier leaves them unshipped
        // for the next run.
        for (LoggedEvent evt : lines) {
            evt.shipped = true;
            eventDao.update(evt);
            String key = "pref_logs_entries_by_source_" + evt.source;
            // apply updates the in-memory prefs at once, so the next read sees this count.
            prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
        }
        // These totals count events and files written here, not confirmed uploads; the upload
        // happens afterwards in onHandleWork.
        prefs.edit()
                .putInt("pref_log_entries_written_count", prefs.getInt("pref_log_entries_written_count", 0) + lines.size())
                .putLong("debug_log_lines_shipped", prefs.getLong("debug_log_lines_shipped", 0) + lines.size())
                .putLong("debug_log_files_shipped", prefs.getLong("debug_log_files_shipped", 0) + 1)
                .apply();
        SentryWrapper.logInfo(this, TAG, "Rotated " + lines.size() + " events into " + tl);
    }
}
