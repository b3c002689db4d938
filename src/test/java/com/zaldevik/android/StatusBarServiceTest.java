/*
 * Drives the persistent status notification end to end. The first test points the app at a local
 * StubServer that serves today's rows, starts StatusBarService and polls the NotificationManager
 * shadow until the title, summary and sync text show the expected values. It then changes
 * preferences and sends the log-sent broadcast, which makes the service refresh the notification.
 * The second test leaves the setting off and expects the service to post nothing and stop itself.
 */
package com.zaldevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaldevik.android.ui.DatePickerFragment;
import com.zaldevik.android.util.UiUtils;
import com.zaldevik.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StatusBarServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /** The status notification once its {@code extra} reads {@code expected}, waiting for the database thread. */
    private Notification awaitStatus(String extra, String expected) throws InterruptedException {
        Notification n = null;
        for (int i = 0; i < 500; i++) {
            // Updates worked out on a background thread reach the NotificationManager through the
            // main looper, so each try runs that looper's pending work before it reads the
            // notification.
            ShadowLooper.idleMainLooper();
            n = shadowOf(nm).getNotification(88881);
            if (n != null && expected.equals(n.extras.getString(extra))) {
                break;
            }
            Thread.sleep(10);
        }
        return n;
    }

    @Test
    public void statusNotificationShowsTodayAndIsRefreshedWhenALogIsSent() throws Exception {
        // Today's rows on the stand-in server, for a signed-in device.
        String today = DatePickerFragment.DATE_FORMAT_INTERNAL.format(new Date());
        // The path is relative to the module directory, where the test runs. The fixture's
        // ${today} and ${yesterday} placeholders are swapped for real dates, so only the rows for
        // the current day count toward today's total.
        String data = new String(Files.readAllBytes(Paths.get("src/test/resources/stubserver/two-days.json")), "UTF-8");
        StubServer server = new StubServer(data.replace("${today}", today).replace("${yesterday}", "2000-01-01"));
        server.start();
        try {
            // The data key comes from the server's dataKey helper, so the server can match the
            // requests it receives to its fixture rows.
            prefs.edit().putBoolean("pref_cbox_persistent_notification", true).putInt("pref_target_url_toggle", 3)
                    .putString("pref_data_key", server.dataKey("ann@example.com")).commit();
            // create() followed by startCommand(0, 1) is the order the system uses. The service
            // has to call startForeground while it handles the command, which the next line
            // checks.
            StatusBarService service = Robolectric.buildService(StatusBarService.class).create().startCommand(0, 1).get();
            assertEquals(88881, shadowOf(service).getLastForegroundNotificationId());
            Notification n = awaitStatus(Notification.EXTRA_TITLE, "2h 5m total time today");
            assertEquals("status", n.getChannelId());
            assertEquals("2h 5m total time today", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Productivity Pulse: 82", n.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
            // No log-sent timestamp is stored yet, so the sync line falls back to "n/a".
            assertEquals("Last sync: n/a", n.extras.getString(Notification.EXTRA_BIG_TEXT));

            long sent = System.currentTimeMillis();
            prefs.edit().putLong("pref_log_sent_timestamp", sent).commit();
            app.sendBroadcast(new Intent("com.zaldevik.android.action.NOTIFY_LOG_SENT_INTENT"));
            // The expected text uses the same UiUtils formatter on the same millisecond value, so
            // the test does not depend on locale or time zone.
            String expected = "Last sync: " + UiUtils.formatAsLocalizedDateWithTime(app, sent);
            assertEquals(expected, awaitStatus(Notification.EXTRA_BIG_TEXT, expected).extras.getString(Notification.EXTRA_BIG_TEXT));

            // A new data key is used from the next refresh on: that key has no time today.
            prefs.edit().putString("pref_data_key", "data-nobody-0002").commit();
            app.sendBroadcast(new Intent("com.zaldevik.android.action.NOTIFY_LOG_SENT_INTENT"));
            // The zero-time text comes from the app's resources, so the expected title holds in
            // any locale.
            String none = app.getString(R.string.zero_time) + " total time today";
            assertEquals(none, awaitStatus(Notification.EXTRA_TITLE, none).extras.getString(Notification.EXTRA_TITLE));
        } finally {
            server.stop();
        }
    }

    @Test
    public void serviceStopsWithoutNotificationWhenTheSettingIsOff() {
        // Preferences start empty in this test, so the persistent-notification checkbox reads as
        // off.
        StatusBarService service = Robolectric.buildService(StatusBarService.class).create().startCommand(0, 1).get();

        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
