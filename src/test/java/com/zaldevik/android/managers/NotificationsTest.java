package com.zaldevik.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;

import androidx.core.app.NotificationCompat;
import org.robolectric.RuntimeEnvironment;

import com.zaldevik.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Test
    public void eachChannelPostsInItsChannelWithItsFixedIdAndCancelRemovesIt() {
        Application app = RuntimeEnvironment.getApplication();
        Notifications notifications = new Notifications(app);
        ShadowNotificationManager manager = shadowOf(notifications.getNotificationManager());
        Notifications.CHANNEL[] channels = {Notifications.CHANNEL.PUSH, Notifications.CHANNEL.FOCUSTIME,
                Notifications.CHANNEL.STATUS, Notifications.CHANNEL.OFFLINE};
        int[] ids = {1, 0, 88881, 100};
        for (Notifications.CHANNEL channel : channels) {
            notifications.notify(channel, new NotificationCompat.Builder(app, channel.toString())
                    .setSmallIcon(R.drawable.ic_stat_notification_template)
                    .setContentTitle(channel.name()));
        }
        for (int i = 0; i < channels.length; i++) {
            Notification posted = manager.getNotification(ids[i]);
            assertEquals(channels[i].name(), posted.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(channels[i].toString(), posted.getChannelId());
            assertEquals(channels[i].toString(), notifications.getNotificationManager().getNotificationChannel(channels[i].toString()).getId());
        }
        notifications.cancel(Notifications.CHANNEL.OFFLINE);
        assertNull(manager.getNotification(100));
        assertEquals(3, manager.size());
    }
}
