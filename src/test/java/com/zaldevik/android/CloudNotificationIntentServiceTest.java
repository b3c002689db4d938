/*
 * Robolectric tests that hand push data messages to CloudNotificationIntentService and check what
 * follows: posted notifications and their tap intents, broadcasts, preference flags and the
 * commands queued for ClientApiService. JobWork is installed as a shadow, so enqueued work is
 * captured and not run; clientApiActions drains that queue as readable strings. Local
 * notifications are looked up by recomputing their id as the absolute hash of title plus text.
 * Every push builds a new service instance, so any state carried from one push to the next, such
 * as the once-per-minute config pull, is kept outside the instance.
 */
package com.zaldevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.jobservices.JobWork;
import com.zaldevik.android.managers.WebApiHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class CloudNotificationIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Hands a data message to the service as the push service would. */
    static void push(String jsonPlan) {
        // Package-private and static so FocusTimeServiceTest can push plans the same way. The
        // whole plan travels as one JSON string in the json_plan data entry.
        Robolectric.buildService(CloudNotificationIntentService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").addData("json_plan", jsonPlan).build());
    }

    /** The ClientApiService commands queued since the last call. */
    private List<String> clientApiActions() {
        List<String> actions = new ArrayList<>();
        for (Intent work : JobWork.take(ClientApiService.class)) {
            String type = work.getStringExtra("com.zaldevik.android.action.paramRequestType");
            // Each entry is the action, followed by a space and the paramRequestType extra when
            // one is set. The tests compare the list's toString, e.g. "[ACTION TYPE, ACTION]",
            // with entries joined by ", ".
            actions.add(work.getAction() + (type == null ? "" : " " + type));
        }
        return actions;
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void localPushShowsNotificationThatOpensTheBrowser() {
        push("{\"local\":{\"title\":\"Weekly report\",\"text\":\"You did well\",\"action\":\"browser\","
                + "\"action_title\":\"Read\",\"open_url\":\"https://www.example.com/r\"}}");

        // The id is Math.abs of ("Weekly report" + "You did well").hashCode(), which matches how
        // the notification was posted for this title and text.
        Notification n = notification(Math.abs(("Weekly report" + "You did well").hashCode()));
        assertEquals("Weekly report", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You did well", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Read", n.actions[0].title);
        // getSavedIntent reads the Intent wrapped inside the notification's PendingIntent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.example.com/r", open.getDataString());
        // The web notifications are pulled again when next viewed.
        assertTrue(prefs.getBoolean("webNotificationsDataPullNeeded", false));
        assertEquals("com.zaldevik.android.action.NOTIFY_NEW_WEB_NOTIFICATIONS",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void localActionsOpenHomeSettingsAndTheWebReport() {
        // Two home pushes share a title but differ in text ("Ahome" against "Ahome again"). They
        // therefore get different ids, and the later one cannot replace the first.
        push("{\"local\":{\"title\":\"A\",\"text\":\"home\",\"action\":\"home\"}}");
        push("{\"local\":{\"title\":\"A\",\"text\":\"home again\",\"action\":\"home\"}}");
        push("{\"local\":{\"title\":\"A\",\"text\":\"settings\",\"action\":\"settings\"}}");
        push("{\"web_notification\":{\"title\":\"A\",\"text\":\"web\",\"action\":\"in_app_browser\","
                + "\"open_url\":\"/report\",\"web_report_title\":\"Report\"}}");

        Intent home = shadowOf(notification(Math.abs("Ahome".hashCode())).contentIntent).getSavedIntent();
        assertEquals("com.zaldevik.android.action.NOTIFICATION_TO_HOME", home.getAction());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The first notification still opens with its own id, not the later one's.
        assertEquals(Math.abs("Ahome".hashCode()), home.getIntExtra("notification_id", 0));
        Intent settings = shadowOf(notification(Math.abs("Asettings".hashCode())).contentIntent).getSavedIntent();
        assertEquals("com.zaldevik.android.action.NOTIFICATION_TO_SETTINGS", settings.getAction());
        assertEquals("notify", settings.getStringExtra("from"));
        // The web_notification is found under a fixed id rather than the title-and-text hash used
        // for local ones.
        Intent web = shadowOf(notification(13794).contentIntent).getSavedIntent();
        assertEquals("com.zaldevik.android.action.NOTIFICATION_TO_WEB", web.getAction());
        // The relative open_url "/report" is expected to be prefixed with the current client web
        // UI base URL.
        assertEquals(WebApiHttpClient.getUrlClientWebUI(app) + "/report", web.getStringExtra("open_url"));
        assertEquals("Report", web.getStringExtra("web_report_title"));
    }

    @Test
    public void updateConfigPushPullsTheConfigAtMostOncePerMinute() {
        push("{\"background\":{\"action\":\"update_config\"}}");
        // Exactly one UPDATE_CONFIG_INTENT is queued. Because clientApiActions empties the queue,
        // the next check sees only work from the second push.
        assertEquals("[com.zaldevik.android.action.UPDATE_CONFIG_INTENT]", clientApiActions().toString());

        // A second update_config within the same minute queues nothing.
        push("{\"background\":{\"action\":\"update_config\"}}");
        assertTrue(clientApiActions().isEmpty());
    }

    @Test
    public void otherBackgroundPushesStartTheirCommands() {
        push("{\"background\":{\"action\":\"send_config_as_debug\"}}");
        push("{\"background\":{\"action\":\"post_log\"}}");
        // send_config_as_debug becomes a delegated request of type REQ_SEND_CONFIG_DEBUG, and
        // post_log starts scanning. The expected order is the order of the pushes.
        assertEquals("[com.zaldevik.android.action.DELEGATED_REQUEST_INTENT "
                        + WebApiHttpClient.RequestType.REQ_SEND_CONFIG_DEBUG
                        + ", com.zaldevik.android.action.START_SCANNING_INTENT]",
                clientApiActions().toString());
    }

    @Test
    public void nothingIsDoneWhenPushNotificationsAreOff() {
        // With the notifications box off, a plan carrying both a local and a background part
        // produces neither a notification nor a command.
        prefs.edit().putBoolean("pref_cbox_notifications", false).commit();
        push("{\"local\":{\"title\":\"A\",\"text\":\"B\"},\"background\":{\"action\":\"post_log\"}}");

        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertTrue(clientApiActions().isEmpty());
    }

    @Test
    public void newTokenIsStoredAndRegisteredOnceThereIsAnAccount() {
        CloudNotificationIntentService service =
                Robolectric.buildService(CloudNotificationIntentService.class).create().get();
        // With no pref_data_key set, the token is stored but not registered. Once a data key
        // exists, the next token is stored and also queued as a REQ_UPDATE_GCM_REGISTRATION
        // request.
        service.onNewToken("token-1");
        assertEquals("token-1", prefs.getString("pref_local_gcm_registration_id", null));
        assertTrue(clientApiActions().isEmpty());

        prefs.edit().putString("pref_data_key", "key").commit();
        service.onNewToken("token-2");
        assertEquals("token-2", prefs.getString("pref_local_gcm_registration_id", null));
        assertEquals("[com.zaldevik.android.action.DELEGATED_REQUEST_INTENT "
                        + WebApiHttpClient.RequestType.REQ_UPDATE_GCM_REGISTRATION + "]",
                clientApiActions().toString());
    }
}
