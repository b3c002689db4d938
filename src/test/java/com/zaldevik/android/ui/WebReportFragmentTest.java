/*
 * Checks that a push whose plan asks for the in-app browser loads the report in HomeActivity's
 * WebView. The message goes straight to the messaging service. The tap intent of the notification
 * it posts is then replayed into a new HomeActivity. The test checks the loaded address, the
 * WebView settings, the toolbar title and that the notification is gone.
 */
package com.zaldevik.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.zaldevik.android.CloudNotificationIntentService;
import com.zaldevik.android.HomeActivity;
import com.zaldevik.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebReportFragmentTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void inAppBrowserPushOpensTheReportInTheWebView() {
        // The keys only need to be present; the target toggle decides the host that the relative
        // open_url is joined to.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("pref_target_url_toggle", 3)
                .putString("pref_acct_key", "acct-key-123456").putString("pref_data_key", "data-key-123456").commit();
        Robolectric.buildService(CloudNotificationIntentService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("x").addData("json_plan", "{\"local\":{\"title\":\"Your week\","
                        + "\"text\":\"Ready\",\"action\":\"in_app_browser\",\"open_url\":\"/reports/week\","
                        + "\"web_report_title\":\"Week report\"}}").build());
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // The activity is opened with the exact Intent held inside the notification's
        // PendingIntent.
        Intent tapped = shadowOf(shadowOf(nm).getNotification(13794).contentIntent).getSavedIntent();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tapped).setup().get();
        WebView web = home.findViewById(R.id.webview);
        // The relative open_url is appended to the target's base address.
        assertEquals("https://localhost:8443/reports/week", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getWebViewClient());
        // The toolbar shows web_report_title, not the notification's title.
        assertEquals("Week report", home.getSupportActionBar().getTitle());
        // Opening the report removes its notification.
        assertNull(shadowOf(nm).getNotification(13794));
    }
}
