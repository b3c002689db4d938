package com.zaldevik.common.android;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM cloud messages.
 */
public class CloudNotificationIntentService extends IntentService {
    public static final String TAG = "rt:CloudNotificationIntentService";

	public CloudNotificationIntentService() {
		super("CloudNotificationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	    // Work runs here, off the receiver, while the wake lock taken by CloudNotificationReceiver
	    // is held. Empty extras and message types other than the three below are ignored.
	    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        Bundle extras = intent.getExtras();
        try {
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    Log.v(TAG, "Received: " + extras.toString());
                    new CloudNotification(extras).notification.process(this);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    Log.v(TAG, "Deleted messages on server");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    Log.w(TAG, "Send error: " + extras.toString());
                }
            }
        } catch (CloudNotificationException e) {
            // The message is dropped. The finally block below still releases the wake lock on this
            // path and on any unchecked exception.
            Log.e(TAG, "fatal error parsing cloud message");
        } finally {
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            CloudNotificationReceiver.completeWakefulIntent(intent);
        }
    }
}
