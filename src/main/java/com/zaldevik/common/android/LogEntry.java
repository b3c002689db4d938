/*
 * Builds a manual-tracker LoggedEvent for an offline span from the track screen's values and turns
 * the productivity label into a number from -2 to 2. It also holds shared date and time
 * formatters.
 */
package com.zaldevik.common.android;

import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.model.LoggedEvent;

import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * A span of offline time as the older track screen records it: a logged event of the manual
 * tracker, which TimeLogManager.write stores for the upload.
 */
public class LogEntry extends LoggedEvent {

    /**
     * FastDateFormat instances are thread-safe, so one static instance can be shared.
     */
    public static final FastDateFormat dateFormatter = GlobalConstants.POSIX_DATE_FORMATTER;
    public static final FastDateFormat timeFormatter = FastDateFormat.getInstance("HH:mm", Locale.US);

    /** The track screen's productivity labels, from -2 to 2. */
    private static final String[] PRODUCTIVITY_LABELS = {
            "very unproductive", "unproductive", "neutral", "productive", "very productive" };

    /**
     * @param productivity one of the track screen's labels, or null to let the server decide
     */
    public static LogEntry fromTracker(long start, long stop, String name, String details, String productivity) {
        LogEntry entry = new LogEntry();
        entry.appName = name;
        entry.appTask = details;
        entry.source = GlobalConstants.SOURCE.MANUAL_TRACKER;
        entry.entityType = GlobalConstants.ENTITY_TYPE.OFFLINE_ENTITY.id;
        entry.start(start);
        entry.complete(stop);
        // The label's index minus 2 is the level: "productive" is at index 3 and is stored as 1,
        // and "very unproductive" is stored as -2. An unknown label or null gives index -1 and
        // leaves productivity unset.
        int level = Arrays.asList(PRODUCTIVITY_LABELS).indexOf(productivity);
        if (level >= 0) {
            entry.productivity = (long) (level - 2);
        }
        return entry;
    }
}
