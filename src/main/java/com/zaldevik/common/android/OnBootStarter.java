/*
 * On any broadcast it receives, starts ClientApiService through an explicit intent whose action is
 * ON_BOOT; the received intent itself is not read.
 */
package com.zaldevik.common.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldevik.android.jobservices.ClientApiService;

/**
 * Starts ClientApiService with the ON_BOOT action
 */
public class OnBootStarter extends BroadcastReceiver {
	public static final String TAG = "rt:/OnBootStarter";

	public OnBootStarter() { }

	@Override
	public void onReceive(Context context, Intent intent) {

        Intent i = new Intent("com.zaldevik.common.android.action.ON_BOOT",null, context,
				ClientApiService.class);

        context.startService(i);
	}
}
