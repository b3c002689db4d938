package com.zaldevik.common.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * The report data that the older client fetches, kept per perspective and time frame in one JSON
 * file each under the app's files.
 */
public class ReportSummaries {
    private static final String TAG = "rt:ReportSummaries";
    private static final String DIR = "report_summaries";

    static File file(Context context, String perspective, String timeFrame) {
        return new File(new File(context.getFilesDir(), DIR), perspective + "_" + timeFrame + ".json");
    }

    /**
     * @return whether the report was written
     */
    public static boolean persist(String perspective, String timeFrame, JSONObject report, Context context) {
        File file = file(context, perspective, timeFrame);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(report.toString().getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Log.w(TAG, "could not write " + file, e);
            return false;
        }
    }

    public static void eraseAllPersisted(Context context) {
        File[] files = new File(context.getFilesDir(), DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
