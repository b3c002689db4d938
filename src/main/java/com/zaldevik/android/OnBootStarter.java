/*
 * Handles the boot-completed broadcast by asking ClientApiService to run the config update action;
 * any other intent that reaches this receiver is only logged.
 */
package com.zaldevik.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldevik.android.jobservices.ClientApiService;

/**
 * BroadcastReceiver which gets triggered on boot and requests a config update.
 */
public class OnBootStarter extends BroadcastReceiver {
	
	public static final String TAG = "rt:OnBootStarter";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			SentryWrapper.logInfo(context, TAG, "Got an ACTION_BOOT_COMPLETED");
            // The work goes to ClientApiService by action name instead of running inside
            // onReceive.
            ClientApiService.doAction(context, "com.zaldevik.android.action.UPDATE_CONFIG_INTENT");
        }
		else {
			SentryWrapper.logInfo(context, TAG, "Unrecognized intent: " + intent);
		}
	}

}
