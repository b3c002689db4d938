package com.zaldevik.android.jobservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.zaldevik.android.CloudNotificationIntentService;
import com.zaldevik.android.db.AppDb;
import com.zaldevik.android.db.RailsDb;
import com.zaldevik.android.managers.Config;
import com.zaldevik.android.managers.WebApiHttpClient;

import javax.inject.Inject;

/**
 * Deregisters the device. It cancels activation alarms, stops scanning and the logging schedule,
 * wipes preferences and both databases, and tells the app to exit.
 */
public class Deactivation extends JobIntentServiceBase {

    private static final String TAG = "rt:Deactivation";

    public static void doAction(Context context) {
        JobIntentService.enqueueWork(
                context,
                Deactivation.class,
                1006,
                new Intent(context,Deactivation.class));
    }

    @Inject
    AppDb appDb;
    @Inject
    RailsDb railsDb;

    @SuppressLint("ApplySharedPref")
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.w(TAG,"onHandleWork() called. Deregistering device");

        Config config = new Config(context);
        //First, stop all requests and cancel scheduled requests, etc.
        ClientApiService.cancelRepeatingRequest(context, WebApiHttpClient.RequestType.REQ_ACTIVATE_CHECK);
        ClientApiService.cancelRepeatingRequest(context, WebApiHttpClient.RequestType.REQ_ACTIVATE_AUTO);
        ClientApiService.doAction(context, "com.zaldevik.android.action.STOP");
        config.cancelLoggingSchedule();

        // Built before the wipe, so the deregistration below still carries the account's key and
        // goes to the target that was in use.
        WebApiHttpClient client = new WebApiHttpClient(context, null, null);

        // set up a case where we would reactivate the user
        edit.putBoolean("pref_reactivate", true);
        // commit is synchronous, so pref_reactivate is on disk before the wipe below.
        edit.commit();

        // Removals go through the editor, so the map being iterated is not changed.
        // pref_reactivate is removed too, and it is put back below in the same edit.
        for(String key : prefs.getAll().keySet()) {
            edit.remove(key);
        }
        // Prepare for reactivate
        edit.putBoolean("pref_reactivate", true);
        // The registration id is left as an empty string rather than removed.
        edit.putString("pref_local_gcm_registration_id", "");
        edit.commit();

        CloudNotificationIntentService.unsubscribeFromPostLogTopic(context);

        client.doRequest(WebApiHttpClient.RequestType.REQ_UPDATE_GCM_REGISTRATION);

        context.sendBroadcast(new Intent("com.zaldevik.android.action.EXIT_APP"));
        // Tables are cleared on the disk IO thread, and the service stops only after both are
        // empty.
        executor.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "Clearing all Rails and AppDB data.");
                railsDb.clearAllTables();
                appDb.clearAllTables();
                stopSelf();
            }
        });
    }
}
