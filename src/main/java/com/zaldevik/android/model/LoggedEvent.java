package com.zaldevik.android.model;

import android.os.SystemClock;

import com.zaldevik.android.GlobalConstants;

import java.util.Calendar;

import org.apache.commons.lang.time.FastDateFormat;

public class LoggedEvent extends Timespan {
    // Internal database ID
    public Long id;

    // Generic information

    public String appName;

    // Categorization information

    /**
     * Long integer identifying what type of task or entity this event was (file, website,
     * on-screen time, etc.).
     */
    public Long entityType;

    /**
     * A source indicating where the event originated from. Either a remote connected pulse or a
     * local event created from this device.
     */
    public GlobalConstants.SOURCE source;

    /**
     * The task, title or category within the app that was being used
     */
    public String appTask;

    /**
     * Additional information about this logged event.
     */
    public String extendedInfo;

    /**
     * Productivity score for this log event
     */
    public Long productivity;

    // Status flags

    /**
     * The event has been blacked out by the user and should only be aggregated into total tracked
     * time, but should not show up in any log display areas or be shipped externally.
     */
    public boolean blackedOut;

    /**
     * The event has already been shipped out to ZaldeVik.
     */
    public boolean shipped;

    /**
     * Zero when either end is missing.
     */
    private long getDurationMillis() {
        Calendar completed = this.completed;
        if (completed != null && started != null) {
            return completed.getTimeInMillis() - started.getTimeInMillis();
        }
        return 0;
    }

  /**
   * Replaces nulls with empty strings in place and returns the same array.
   */
  private String[] toStringArrayNoNulls(String[] array) {
    int count = array.length;
    for (int i = 0; i < count; ++i) {
      if (array[i] == null) {
        array[i] = "";
      }
    }
    return array;
  }

  /**
   * Twelve columns in a fixed order, so reordering changes the CSV layout. Window title, platform
   * and the last three columns are always empty.
   */
  public String[] arrayForCSV_v2() {
    String productivityString = productivity != null ? productivity.toString() : null;
    String entityTypeString = entityType != null ? entityType.toString() : null;
    String windowTitle = null;
    String platform = null;
    FastDateFormat format = GlobalConstants.POSIX_DATE_FORMATTER;

    String[] array = {
        appName,
        windowTitle,
        platform,
        appTask,
        extendedInfo,
        started != null ? format.format(started) : null,
        completed != null ? format.format(completed) : null,
        entityTypeString,
        productivityString,
        null,
        null,
        null
    };
    return toStringArrayNoNulls(array);
  }

  /**
   * Rejects durations at or above device uptime, over 4 hours (14,400,000 ms), or not positive.
   */
  public boolean isIrrationalTime() {
    // if the event was tracked for more time than has elapsed since boot, it's wrong, discard
    if (getDurationMillis() >= SystemClock.elapsedRealtime()) {
      return true;
    }
    // if the event was tracked for more than 4 hours this is almost certainly wrong, discard
    if (getDurationMillis() > GlobalConstants.ENT_DURATION_MAX) {
      return true;
    }
    // Covers missing timestamps, which give 0, and a completion time before the start.
    if (getDurationMillis() <= 0) {
      return true;
    }
    return false;
  }

    /**
     * Null timestamps print as "null" rather than being passed to the formatter.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("LoggedEvent{" +
            "id=" + id +
            ", appName='" + appName + "'");

        builder.append(", started=");

        if (started != null) {
          builder.append(GlobalConstants.POSIX_DATE_FORMATTER.format(started));
        } else {
          builder.append("null");
        }

        builder.append(", completed=");

        if (completed != null) {
          builder.append(GlobalConstants.POSIX_DATE_FORMATTER.format(completed));
        } else {
          builder.append("null");
        }

        return builder.append(", entityType=" + entityType +
                ", source=" + source +
                ", appTask='" + appTask + '\'' +
                ", extendedInfo='" + extendedInfo + '\'' +
                ", productivity=" + productivity +
                ", blackedOut=" + blackedOut +
                ", shipped=" + shipped).toString();
    }
}
