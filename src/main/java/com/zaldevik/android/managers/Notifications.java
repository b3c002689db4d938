/*
 * Wraps the NotificationManager so that callers post and cancel by CHANNEL. Each channel has a
 * fixed notification id, so a new notify on a channel replaces what that channel already shows.
 * Channels are registered on every construction on API 26 and newer; registering an existing
 * channel again adds no duplicate. If the NotificationManager is missing, every call does nothing.
 */
package com.zaldevik.android.managers;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.zaldevik.android.util.Versions;

/**
 * Posts the app's notifications. Each CHANNEL is a notification channel (API 26+), created in the
 * constructor so that a builder made with its id can be shown at once, even through
 * startForeground. notify and cancel use one fixed notification id per channel.
 */
public class Notifications {
    /**
     * Null when the system service is unavailable; every method checks it before use.
     */
    private NotificationManager notificationManager;

    public enum CHANNEL {
        PUSH("push", "Push notifications", NotificationManager.IMPORTANCE_HIGH, 1),
        FOCUSTIME("focustime", "FocusTime", NotificationManager.IMPORTANCE_DEFAULT, 0),
        // 88881 is StatusBarService's startForeground id.
        STATUS("status", "Status bar", NotificationManager.IMPORTANCE_LOW, 88881),
        // 100 is cancelled directly by ui/TrackFragment.
        OFFLINE("offline", "Offline tracking", NotificationManager.IMPORTANCE_DEFAULT, 100);

        private final String id;
        private final String title;
        private final int importance;
        private final int notificationId;

        CHANNEL(String id, String title, int importance, int notificationId) {
            this.id = id;
            this.title = title;
            this.importance = importance;
            this.notificationId = notificationId;
        }

        @Override
        public String toString() {
            // Returns the channel id string that is given to NotificationChannel, not the enum
            // constant's name.
            return id;
        }
    }

    public Notifications(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Versions.isAndroid26OrNewer()) {
            createChannels();
        }
    }

    @TargetApi(26)
    private void createChannels() {
        // Skipped when the system service is missing, so construction never fails because of it.
        if (notificationManager == null)
            return;
        for (CHANNEL channel : CHANNEL.values()) {
            notificationManager.createNotificationChannel(new NotificationChannel(channel.id, channel.title, channel.importance));
        }
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public void notify(CHANNEL channel, NotificationCompat.Builder builder) {
        // Because the id is fixed per channel, posting again on a channel replaces its current
        // notification.
        notifyWithUniqueID(channel.notificationId, builder);
    }

    public void cancel(CHANNEL channel) {
        if (notificationManager != null)
            notificationManager.cancel(channel.notificationId);
    }

    /**
     * Any id can be passed. An id equal to a channel's notificationId replaces that channel's
     * notification and is cleared by cancel on that channel.
     */
    public void notifyWithUniqueID(int id, NotificationCompat.Builder builder) {
        if (notificationManager != null)
            notificationManager.notify(id, builder.build());
    }
}
