/*
 * Forwards each received cloud message to CloudNotificationIntentService under a wake lock; the
 * service releases the lock in its finally block.
 */
package com.zaldevik.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * This {@code BroadcastReceiver} receives GCM notifications from the Google Cloud Server
 */
public class CloudNotificationReceiver extends WakefulBroadcastReceiver {
	public static final String TAG = "rt:CloudNotifcationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// setClass retargets the received intent itself, so its extras reach the service.
		startWakefulService(context, (intent.setClass(context, CloudNotificationIntentService.class)));
		setResultCode(Activity.RESULT_OK);
	}
}
