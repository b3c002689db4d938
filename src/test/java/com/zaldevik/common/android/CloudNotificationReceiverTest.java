/*
 * Follows a push broadcast from CloudNotificationReceiver to CloudNotificationIntentService and on
 * to the notification it posts. Each message goes through one helper. The helper sends the
 * broadcast, checks the service start it asks for, runs that service by hand and then checks that
 * the wake lock was let go. The single test feeds four messages in a row, so each step's checks
 * also see what the earlier messages posted.
 */
package com.zaldevik.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/** The older version's GCM push path: receiver, then service, then common/CloudNotification. */
@RunWith(RobolectricTestRunner.class)
public class CloudNotificationReceiverTest {
    /**
     * The broadcast action the receiver is registered for; broadcasts with any other action never
     * reach it.
     */
    private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void registerReceiver() {
        // Registered at runtime so that sendOrderedBroadcast delivers to it within the test.
        app.registerReceiver(new CloudNotificationReceiver(), new IntentFilter(GCM_RECEIVE));
    }

    /** Hands a GCM broadcast to the receiver and runs the service start that it asks for. */
    private void receive(Intent gcm) {
        // Sent as an ordered broadcast; idling then runs the delivery on the main looper.
        app.sendOrderedBroadcast(gcm, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CloudNotificationIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called on the test thread, so any notification is posted before
        // receive returns.
        Robolectric.buildService(CloudNotificationIntentService.class, started).create().get().onHandleIntent(started);
        // The latest wake lock must be released whether or not a notification was shown.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void gcmMessageShowsItsNotificationAndReleasesTheWakeLock() {
        receive(new Intent(GCM_RECEIVE).putExtra("json_plan",
                "{\"local\":{\"title\":\"Weekly report\",\"text\":\"You did well\"}}"));
        // Title and text come from the plan's local object.
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Weekly report", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You did well", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // The settings action's tap opens the older settings screen.
        receive(new Intent(GCM_RECEIVE).putExtra("json_plan",
                "{\"local\":{\"title\":\"Check settings\",\"text\":\"x\",\"action\":\"settings\"}}"));
        shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(shown.get(1).contentIntent).getSavedIntent().getComponent().getClassName());

        // Each notification's tap keeps its own message.
        receive(new Intent(GCM_RECEIVE).putExtra("json_plan", "{\"local\":{\"title\":\"Daily tip\",\"text\":\"y\"}}"));
        shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        for (Notification n : shown) {
            // Each tap carries its own plan under notification_json, so no notification's tap
            // holds another message's text.
            assertTrue(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("notification_json")
                    .contains(n.extras.getString(Notification.EXTRA_TITLE)));
        }

        // A message without a plan is dropped, and the wake lock is still released.
        receive(new Intent(GCM_RECEIVE).putExtra("collapse_key", "x"));
        // Still three notifications: the message without a plan posts nothing.
        assertEquals(3, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }
}
