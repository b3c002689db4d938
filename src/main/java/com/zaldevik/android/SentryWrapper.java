/*
 * Static logging helpers pair Android Log output with timestamped breadcrumbs written through
 * SentryService. Errors are also pushed as events through SentryService.push. In each method that
 * pushes, the breadcrumb is written before the push.
 */
package com.zaldevik.android;

import android.content.Context;
import android.util.Log;

import com.zaldevik.android.inject.Injectable;
import com.zaldevik.android.jobservices.SentryService;

import io.sentry.Sentry;

public class SentryWrapper implements Injectable {

    /** Starts Sentry. An empty DSN leaves the SDK disabled, so nothing is sent. */
    public static void init(Context context) {
        Sentry.init(options -> options.setDsn(""));
    }

    public static void breadcrumb(Context context, String message) {
        breadcrumb(context, message, false);
    }

    /**
     * Public entry that appends extra detail after a separator; it never adds a stack trace.
     */
    public static void breadcrumb(Context context, String message, String additionalDetail) {
        message += "\n\r Additional Data: " + additionalDetail;
        SentryService.write(context, System.currentTimeMillis(), message);
    }

    /**
     * With printStackTrace set, this appends one class.method:line entry per frame of the current
     * thread's stack.
     */
    private static void breadcrumb(Context context, String message, boolean printStackTrace) {

        StringBuilder sb = new StringBuilder(message);

        if (printStackTrace) {
            sb.append("Stack: \n\r");
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            // skip first 2, get caller
            for (int i=2; i<stackTraceElements.length; i++) {
                StackTraceElement ste = stackTraceElements[i];
                sb.append(ste.getClassName()).append(".");
                sb.append(ste.getMethodName()).append(":");
                sb.append(ste.getLineNumber());
                sb.append("\n");
            }
        }
        SentryService.write(context, System.currentTimeMillis(), sb.toString());
    }

    /**
     * Pushes a message-only event with a null throwable, after recording the message as a
     * breadcrumb.
     */
    public static void capture(Context context, String message, boolean printStackTrace) {
        breadcrumb(context, message, printStackTrace);
        SentryService.push(context, null, message);
    }

    public static void capture(Context context, String message) {
        capture(context, message, false);
    }

    /**
     * The breadcrumb uses e.toString(), which includes the class name; the push carries the
     * throwable and no message.
     */
    public static void capture(Context context, Throwable e) {
        breadcrumb(context, e.toString(), false);
        SentryService.push(context, e, null);
    }

    public static void logError(Context context, String tag, String error) {
        Log.e(tag, error);
        capture(context, tag + ":" + error, false);
    }

    /**
     * The throwable's message goes into the breadcrumb text, while the pushed event carries the
     * throwable itself.
     */
    public static void logError(Context context, String tag, String defaultExceptionMsg, Throwable e) {
        Log.e(tag, defaultExceptionMsg, e);
        breadcrumb(context, tag + ":" + defaultExceptionMsg + " - " + e.getMessage(), false);
        SentryService.push(context, e, null);
    }

    public static void logInfo(Context context, String tag, String info) {
        Log.i(tag, info);
        breadcrumb(context, tag + ":" + info, false);
    }

    public static void logWarn(Context context, String tag, String info) {
        Log.w(tag, info);
        breadcrumb(context, tag + ":" + info, false);
    }

    /**
     * Logs and records a breadcrumb only, so unlike logError nothing is pushed. The throwable is
     * reduced to its message.
     */
    public static void logWarn(Context context, String tag, String info, Throwable e) {
        Log.w(tag, tag + ":" + info + " - " + e.getMessage());
        breadcrumb(context, tag + ":" + info + " - " + e.getMessage(), false);
    }
}
