/*
 * Saves a fetched report's JSON to a file named from its perspective and time frame, and loads it
 * back into an object whose fields are read once in the constructor. A failed read or parse
 * returns null instead of raising an error. eraseAllPersisted removes every saved report at once.
 */
package com.zaldevik.common.android;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report data that the older client fetches, kept per perspective and time frame in one JSON
 * file each under the app's files. The fields are read from the report: total_duration (seconds,
 * null when absent), timeframe_days, pulse (0..100); json is the whole report.
 */
public class ReportSummaries {
    private static final String TAG = "rt:ReportSummaries";
    private static final String DIR = "report_summaries";

    final String perspective;
    final JSONObject json;
    final Integer totalDuration;
    final Integer timeframeDays;
    final int pulse;

    private ReportSummaries(String perspective, JSONObject json) {
        this.perspective = perspective;
        this.json = json;
        // has decides whether the key is present, so a report with total_duration 0 keeps 0 and
        // one without it keeps null. optInt gives 0 for a value it cannot read as a number.
        this.totalDuration = json.has("total_duration") ? json.optInt("total_duration") : null;
        // A missing timeframe_days counts as one day.
        this.timeframeDays = json.optInt("timeframe_days", 1);
        this.pulse = json.optInt("pulse");
    }

    /** True for the report of this device alone, false for all the account's devices. */
    boolean isThisDevice() {
        return "android_this_device_summary".equals(perspective);
    }

    /** The persisted report, or null if there is none or it can't be read. */
    static ReportSummaries load(String perspective, String timeFrame, Context context) {
        File file = file(context, perspective, timeFrame);
        // The buffer is sized from the file's length. A missing file has length 0, and opening it
        // then throws FileNotFoundException, an IOException, so load returns null.
        byte[] stored = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(stored);
            // The bytes are decoded as UTF-8, the same encoding persist writes.
            return new ReportSummaries(perspective, new JSONObject(new String(stored, "UTF-8")));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    static File file(Context context, String perspective, String timeFrame) {
        // Perspective p and time frame t map to report_summaries/p_t.json under getFilesDir(), so
        // two pairs share a file only if joining them with an underscore gives the same name.
        return new File(new File(context.getFilesDir(), DIR), perspective + "_" + timeFrame + ".json");
    }

    /**
     * @return whether the report was written
     */
    public static boolean persist(String perspective, String timeFrame, JSONObject report, Context context) {
        File file = file(context, perspective, timeFrame);
        // mkdirs creates the folder on first use. Its result is not checked, so a failure shows up
        // as an IOException when the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Opening the stream replaces any earlier report for the same pair.
            out.write(report.toString().getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Log.w(TAG, "could not write " + file, e);
            return false;
        }
    }

    public static void eraseAllPersisted(Context context) {
        // listFiles returns null while the folder does not exist, which means nothing was saved
        // yet.
        File[] files = new File(context.getFilesDir(), DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
