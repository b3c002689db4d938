/*
 * Receives Firebase Cloud Messaging pushes and manages the device token and the post_log topic
 * subscription. onMessageReceived checks the user's notification preference, takes the json_plan
 * data value and hands it to CloudNotification for processing. onNewToken stores the new token
 * and, when an account key is present, asks ClientApiService to send it to the server. Once
 * Firebase completes a topic request, the two static topic methods record the outcome in the
 * isSubscribedToFCMPostLog preference.
 */
package com.zaldevik.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.managers.WebApiHttpClient;

import java.util.Map;

public class CloudNotificationIntentService extends FirebaseMessagingService {

    /**
     * Data key whose value is the JSON plan string.
     */
    private static final String JSON_PLAN = "json_plan";

    public static final String TAG = "rt:CloudNotification";

    /**
     * Subscribe the client to the FCM post_log topic.
     *
     * @param context for any convenience calls we need
     */
    public static void subscribeToPostLogTopic(Context context) {
        // Asynchronous: this returns at once, and the listener records the result later.
        FirebaseMessaging.getInstance().subscribeToTopic("post_log")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        SharedPreferences sp =
                                PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = sp.edit();
                        // Stores false on failure too, so the flag reflects the result of the last
                        // subscribe attempt.
                        editor.putBoolean("isSubscribedToFCMPostLog", successful);
                        editor.apply();

                        SentryWrapper.logInfo(context, TAG,
                                "Subscribed client to FCM post_log topic: " + successful);
                    }
                });
    }


    /**
     * Unsubscribe the client from the FCM post_log topic.
     *
     * @param context for any convenience calls we need
     */
    public static void unsubscribeFromPostLogTopic(Context context) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("post_log")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The client stays marked as subscribed only if the unsubscribe
                        // request failed:
                        boolean stillSubscribed = !task.isSuccessful();
                        SharedPreferences sp =
                                PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("isSubscribedToFCMPostLog", stillSubscribed);
                        editor.apply();

                        // Logged whether or not the request succeeded.
                        SentryWrapper.logInfo(context, TAG,
                                "Unsubscribed client from FCM post_log topic");
                    }
                });
    }


    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to true, so messages are handled until the user turns the setting off. When it
        // is off, every message is dropped, including background and focus_time sections.
        boolean userWantsPushNotifications = sp.getBoolean("pref_cbox_notifications", true);

        // Don't present them if the user doesn't want push notifications:
        if (userWantsPushNotifications) {
            Map<String, String> data = remoteMessage.getData();
            if (data != null) {
                // A message that has data but no json_plan key is only logged.
                if (data.get(JSON_PLAN) != null) {
                    String fcmJsonPlan = remoteMessage.getData().get(JSON_PLAN);
                    CloudNotification cloudNotification = new CloudNotification(fcmJsonPlan);
                    // Processing runs synchronously inside this callback.
                    cloudNotification.notification.process(getApplicationContext());
                } else {
                    String warnMessage = "Got FCM with data but null json_plan";
                    SentryWrapper.logWarn(getApplicationContext(), TAG, warnMessage);
                }
            } else {
                String warnMessage = "Got FCM message with null data.";
                SentryWrapper.logWarn(getApplicationContext(), TAG, warnMessage);
            }
        } else {
            SentryWrapper.logInfo(getApplicationContext(), TAG,
                    "Got FCM message but user doesn't want push notifications; dropping.");
        }
    }


    @Override
    public void onNewToken(@NonNull String registrationId) {
        String info = "New FCM token retrieved = " + registrationId;
        SentryWrapper.logInfo(getApplicationContext(), TAG, info);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Store the registration ID locally so it can be synced with the server when an account is
        // present.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("pref_local_gcm_registration_id", registrationId);
        editor.apply(); // <-- apply() writes the preference update asynchronously, not blocking the caller

        // If we have an account set up now, update the server with our new registration:
        if (sp.getString("pref_data_key", null) != null) {
            // Delegates the server update to ClientApiService by passing the request type's name
            // as a string extra.
            Intent messageIntent = new Intent(getApplicationContext(), ClientApiService.class);
            messageIntent.setAction("com.zaldevik.android.action.DELEGATED_REQUEST_INTENT");
            messageIntent.putExtra("com.zaldevik.android.action.paramRequestType",
                    WebApiHttpClient.RequestType.REQ_UPDATE_GCM_REGISTRATION.toString());
            ClientApiService.doIntent(this.getApplicationContext(), messageIntent);
        }
    }
}
