/*
 * Records log messages and sends error reports to Sentry as background work queued through
 * JobIntentService. The static write, push and init helpers each build an Intent whose action is a
 * TASK name and enqueue it under job id 1005. onHandleWork turns that action back into a TASK and
 * dispatches it. WRITE stores a timestamped message through the injected dao. PUSH trims the
 * stored entries, loads them as the Sentry scope's breadcrumbs, then sends the attached throwable
 * and/or message. CLEANUP only trims.
 */
package com.zaldevik.android.jobservices;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.zaldevik.android.DeviceIdentifiers;
import com.zaldevik.android.db.SentryLogEntryDao;
import com.zaldevik.android.model.SentryLogEntry;

import io.sentry.Breadcrumb;
import io.sentry.Scope;
import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.util.GregorianCalendar;
import java.util.List;

import javax.inject.Inject;

public class SentryService extends JobIntentServiceBase {
    public enum TASK {
        WRITE, PUSH, CLEANUP
    }

    @Inject
    SentryLogEntryDao dao;

    /**
     * Asks the dao for an entry and, if one comes back, passes its id to dao.cleanup; when the dao
     * returns null nothing is removed.
     */
    private void cleanup() {
        final SentryLogEntry hundredthOldest = dao.hundredthOldest();
        if (hundredthOldest != null) {
            dao.cleanup(hundredthOldest.id);
        }
    }

    private void doCleanup() {
        cleanup();
    }

    private void doPush(Intent intent) {
        // Trimming first means the breadcrumbs loaded below come from the already reduced set of
        // entries.
        cleanup();
        // Replace the scope's breadcrumbs with the stored log entries.
        Sentry.configureScope(scope -> {
            scope.clearBreadcrumbs();
            final List<SentryLogEntry> all = dao.all();
            for (SentryLogEntry e : all) {
                Breadcrumb b = new Breadcrumb(e.eventTime.getTime());
                b.setMessage(e.message);
                scope.addBreadcrumb(b);
            }
        });

        // If both extras are present, the exception and the message are captured as two separate
        // events.
        if (intent.getExtras() != null) {
            if (intent.getExtras().getSerializable("throwable") != null) {
                Throwable throwable = (Throwable) intent.getExtras().getSerializable("throwable");
                if (throwable != null) {
                    Sentry.captureException(throwable);
                }
            }
            if (intent.getExtras().getString("message") != null) {
                Sentry.captureMessage(intent.getExtras().getString("message"));
            }
        }
    }

    private void doWrite(Intent intent) {
        BaseBundle bundle = intent.getExtras();
        if (bundle == null) {
            Log.e("rt:SentryService", "No extras passed to doWrite()");
            return;
        }
        SentryLogEntry breadcrumb = new SentryLogEntry();
        breadcrumb.eventTime = new GregorianCalendar();
        // BaseBundle.getLong returns 0 when "time" is absent, so such an entry is dated at the
        // epoch.
        breadcrumb.eventTime.setTimeInMillis(bundle.getLong("time"));
        breadcrumb.message = bundle.getString("message");
        dao.insert(breadcrumb);
    }

    public static void init(Context context) {
        DeviceIdentifiers deviceIdentifiers = DeviceIdentifiers.forContext(context);
        // The scope user is set here so later events carry the device's client email.
        Sentry.configureScope(scope -> {
            User user = new User();
            user.setEmail(deviceIdentifiers.client_email);
            scope.setUser(user);
        });
        Intent intent = new Intent(TASK.CLEANUP.toString(), null, context, SentryService.class);
        JobIntentService.enqueueWork(context, SentryService.class, 1005, intent);
    }

    public static void push(final Context context, final Throwable t, final String message) {
        // Any RuntimeException while building or enqueueing the work is discarded, so a failed
        // report is not raised to the caller.
        try {
            Intent intent = new Intent(SentryService.TASK.PUSH.toString(), null, context, SentryService.class);
            intent.putExtra("throwable", t);
            intent.putExtra("message", message);
            JobIntentService.enqueueWork(context, SentryService.class, 1005, intent);
        } catch (RuntimeException ignored) { }
    }

    public static void write(final Context context, long time, final String message) {
        Intent intent = new Intent(TASK.WRITE.toString(), null, context, SentryService.class);
        intent.putExtra("time", time);
        intent.putExtra("message", message);
        JobIntentService.enqueueWork(context, SentryService.class, 1005, intent);
    }

    @Override
    public void onHandleWork(Intent intent) {
        // valueOf throws for an action that is not exactly a TASK name, and for a null action.
        TASK task = TASK.valueOf(intent.getAction());
        if (TASK.WRITE.equals(task)) {
            doWrite(intent);
        } else if (TASK.PUSH.equals(task)) {
            doPush(intent);
        } else if (TASK.CLEANUP.equals(task)) {
            doCleanup();
        }
    }

}
