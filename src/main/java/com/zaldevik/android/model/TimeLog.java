/*
 * Records one time log: its id, its open, in-flight and shipped times, a digest and raw line and
 * gzip byte counts. A UUID string is derived from the id and opening time. The raw file is named
 * by the id, and the gzip copy adds ".gz"; both sit in the app's files directory.
 */
package com.zaldevik.android.model;

import android.content.Context;

import com.zaldevik.android.GlobalConstants;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

public class TimeLog {

    public Long id;
    public Calendar opened;
    public Calendar inFlight;
    public Calendar shipped;
    public String digest;
    public Long rawLines;
    public Long gzipBytes;

    /**
     * The id fills the high 64 bits and the opening time in milliseconds the low 64, so the same
     * pair always gives the same string. Both must be set.
     */
    public String uuid() {
        return new UUID(id, opened.getTimeInMillis()).toString();
    }

    /**
     * Example: id 42 gives the name "42".
     */
    public String getUncompressedFilename(Context context) {
        return id.toString();
    }

    /**
     * Joins the app's private files directory and the name with the platform separator, such as
     * files/42.
     */
    public String getUncompressedFullPath(Context context) {
        return context.getFilesDir() + File.separator + getUncompressedFilename(context);
    }

    /**
     * Example: id 42 gives "42.gz".
     */
    public String getGzipFilename(Context context) {
        return getUncompressedFilename(context) + ".gz";
    }

    public String getGzipFullPath(Context context) {
        return context.getFilesDir() + File.separator + getGzipFilename(context);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("TimeLog{id=" + id);

        if (opened != null) {
            sb.append(", opened=");
            sb.append(GlobalConstants.POSIX_DATE_FORMATTER.format(opened));
        }
        else {
            sb.append(", opened=null");
        }

        if (inFlight != null) {
            sb.append(", inFlight=");
            sb.append(GlobalConstants.POSIX_DATE_FORMATTER.format(inFlight));
        }
        else {
            sb.append(", inFlight=null");
        }

        if (shipped != null) {
            sb.append(", shipped=");
            sb.append(GlobalConstants.POSIX_DATE_FORMATTER.format(shipped));
        }
        else {
            sb.append(", shipped=null");
        }

        sb.append(", digest='");
        sb.append(digest);
        sb.append("'");

        sb.append(", rawLines=");
        sb.append(rawLines);

        sb.append(", gzipBytes=");
        sb.append(gzipBytes);

        sb.append(", uuid=");
        // The UUID is built only when both of its inputs are set; otherwise "null" is printed.
        sb.append(id != null && opened != null ? uuid() : null);

        return sb.toString();
    }
}
