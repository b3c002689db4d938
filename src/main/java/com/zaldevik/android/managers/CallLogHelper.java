/*
 * Manager that holds a fixed list of call-log field names and an event DAO on top of the shared
 * preferences base; maybeLogCalls reads the call-tracking checkbox and writes an informational log
 * saying call tracking is disabled.
 */
package com.zaldevik.android.managers;

import android.content.Context;
import android.util.Log;

import com.zaldevik.android.db.LoggedEventDao;

public class CallLogHelper extends ManagerBase {
    private static final String[] FIELDS = new String[]{"number", "name", "numbertype", "date", "duration", "type"};
    private static final String TAG = "rt:CallLogHelper";
    private final LoggedEventDao eventDao;

    public CallLogHelper(Context context, LoggedEventDao eventDao) {
        super(context);
        this.eventDao = eventDao;
    }

    public void maybeLogCalls() {
        prefs.getBoolean("pref_cbox_track_calls", true);
        Log.i(TAG, "Call tracking is disabled");
    }
}
