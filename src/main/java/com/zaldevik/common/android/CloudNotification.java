package com.zaldevik.common.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zaldevik.android.R;
import com.zaldevik.android.jobservices.ClientApiService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one push message. Only the "json_plan" extra is read.
 */
public class CloudNotification {

    public static final String TAG = "rt:CloudNotification";

    public NotificationContainer notification = null;
    private static final int PUSH_COUNTER_START = 1000;

    private static final String JSON_PLAN = "json_plan";
    /**
     * Each LocalNotification takes the next id (1000, 1001, ...), so notify does not replace an
     * earlier notification. The counter restarts at 1000 when the process restarts.
     */
    static int notificationIdCounter = PUSH_COUNTER_START;


    /**
     * Throws when "json_plan" is missing. The plan is only parsed in process, so malformed JSON
     * surfaces there and not here.
     */
    CloudNotification(Bundle extras) throws CloudNotificationException {
        // Only JSON plan messages are accepted
        if (extras.containsKey(JSON_PLAN)) {
            notification = new NotificationFromJSON(extras.getString(JSON_PLAN));
        } else {
            Log.e(TAG,"Explode with error.");
            throw new CloudNotificationException("invalid message source");
        }
    }

    /**
     * The base process does nothing.
     */
    class NotificationContainer {

        // Process the incoming notification object
        public void process(Context context) {
            // Overridden by subclasses
        }

        class LocalNotification {

            NotificationCompat.Builder builder;
            JSONObject json = null;
            String title = "Pacer has results for you.";
            String text = "Tap to open";
            String sub_text = null;
            String ticker = null;
            String action = null;
            String action_title = "Go";
            int icon_r = R.drawable.ic_stat_notification_template;
            int action_icon_r = icon_r;
            Context context = null;
            /**
             * The id is fixed at construction, before doNotify runs.
             */
            int notification_id = CloudNotification.notificationIdCounter++;
            Boolean share = false;

            /**
             * Keys that are missing or JSON null keep the defaults above. "share" must be a
             * boolean or "true"/"false", or getBoolean throws.
             */
            public LocalNotification(Context _context, JSONObject _json_notif) throws JSONException {
                json = _json_notif;
                context = _context;


                // Take all the elements off the local notification JSON
                // Process most, but not all, elements / controls
                if (!json.isNull("text")) {
                    text = json.getString("text");
                }
                if (!json.isNull("title")) {
                    title = json.getString("title");
                }
                if (!json.isNull("ticker")) {
                    ticker = json.getString("ticker");
                }
                if (!json.isNull("sub_text")) {
                    sub_text = json.getString("sub_text");
                }
                if (!json.isNull("icon")) {
                    // TODO: add icon control
                }
                if (!json.isNull("share")) {
                    share = json.getBoolean("share");
                }

                // Action stuff. These are based on and test
                // valid supported action string codes.
                if (!json.isNull("action")) {
                    // "action_title" is only read when "action" is present.
                    action = json.getString("action");
                    // Use string supplied title
                    if (!json.isNull("action_title")) {
                        action_title = json.getString("action_title");
                    }
                }
            }

            /**
             * The builder must exist before the helpers below, because they add actions and the
             * content intent to it.
             */
            public void doNotify() throws JSONException {
                // Build it
                builder = new NotificationCompat.Builder(context)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setSmallIcon(icon_r)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

                // Always use ticker or text
                if (ticker != null) {
                    builder.setTicker(ticker);
                } else {
                    builder.setTicker(text);
                }

                // Sub text is optional
                if (sub_text != null) {
                    builder.setSubText(sub_text);
                }

                // ACTION
                if (action == null) {
                    // No action specified, so we fall back to our default action of bringing up the Home
                    defaultContentIntent();
                } else {
                    // "home" action is clicking the entire body with the notification and opening the Home
                    // "settings" opens the settings
                    // "browser" opens the web path given in "open_url"
                    if ("home".equals(action)) {
                        // A click of the entire body of the notification opens the main home view
                        defaultContentIntent();
                        // This sets the content intent again with a matching intent, so the body
                        // and the button resolve to the same PendingIntent.
                        withHomeAction();
                    } else if ("settings".equals(action)) {
                        // Same for this one - a click on the body or a click on the button will go to settings
                        withSettingsAction();
                    } else if ("browser".equals(action)) {
                        // Note: there is no default content intent, so this really is it!
                        withBrowserAction();
                    }
                }

                // The share button is added after any action button, so it appears after it.
                if (share) {
                    withShareAction();
                }

                // Send it off
                final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(notification_id, builder.build());
            }

            /**
             * All local notifications have an action to click and trigger (i.e on single tap)
             */
            private void defaultContentIntent() {
                final Intent content = new Intent(context, HomeActivity.class);
                // Set key parts and pass along the JSON anyway so the Home can process
                // out any actions or navigation.
                content.putExtra("notification_id", notification_id);
                content.putExtra("notification_json", json.toString());

                // The core action. Notifications go to the HomeActivity by default.
                content.setAction(Actions.NOTIFICATION_TO_HOME);

                // The notification id is the request code, so each notification keeps its own
                // PendingIntent with its own notification_id and JSON.
                PendingIntent piCon = PendingIntent.getActivity(context, notification_id, content, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(piCon);
            }

            /**
             * The shared text is the "title" on the first line, followed by "sub_text" and "text".
             * If "share_text_add" is available it is appended on a new line.
             */
            private void withShareAction() throws JSONException {
                String share_title = "Share";
                final Intent share = new Intent(Intent.ACTION_SEND);

                // Take in a json option title:
                if (!json.isNull("share_title")) {
                    share_title = json.getString("share_title");
                }

                // Build the text for the share
                StringBuffer share_text = new StringBuffer(144);
                // sub_text and text are joined with no separator. For example, title "A", sub_text
                // "B", text "C" and share_text_add "D" give "A\nBC\nD".
                share_text.append(title).append("\n");
                // Sub text appended inline
                if (sub_text != null) {
                    share_text.append(sub_text);
                }
                // Simple Text
                share_text.append(text);

                // Last link on new line:
                if (!json.isNull("share_text_add")) {
                    share_text.append("\n").append(json.getString("share_text_add"));
                }

                // Set the full text as message
                share.putExtra(Intent.EXTRA_TEXT, share_text.toString());
                share.setType("text/plain");

                // The notification id as request code keeps each notification's share text.
                PendingIntent shareIntent = PendingIntent.getActivity(context, notification_id, share, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_stat_notification_share, share_title, shareIntent);
            }

            private void withHomeAction() {
                final Intent home = new Intent(context, HomeActivity.class);
                home.setAction(Actions.NOTIFICATION_TO_HOME);
                home.putExtra("notification_id", notification_id);
                home.putExtra("notification_json", json.toString());

                // Make the action and the content go to the same place.
                PendingIntent openIntent = PendingIntent.getActivity(context, notification_id, home, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(icon_r, action_title, openIntent)
                        .setContentIntent(openIntent);
            }

            private void withSettingsAction() {
                final Intent settings = new Intent(context, PreferencesActivity.class);
                // Use common user setting indicator..
                settings.putExtra("from", "notify");
                settings.putExtra("notification_id", notification_id);
                settings.putExtra("notification_json", json.toString());
                // This identifies the type/purpose of run Activity
                settings.setAction(Actions.NOTIFICATION_TO_SETTINGS);

                // Make both taps of the notification go to the same place
                PendingIntent settingsIntent = PendingIntent.getActivity(context, notification_id, settings, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(icon_r, action_title, settingsIntent)
                        .setContentIntent(settingsIntent);
            }

            private void withBrowserAction() throws JSONException {
                // Used when "open_url" is missing or null.
                String url = "https://www.pacer.example"; // Default
                if (!json.isNull("open_url")) {
                    url = json.getString("open_url");
                }

                final Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Indicate that the request came from this app
                open.putExtra(android.provider.Browser.EXTRA_APPLICATION_ID, context.getPackageName());

                PendingIntent openIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_stat_notification_highlights, action_title, openIntent)
                        .setContentIntent(openIntent);
            }
        }

        class BackgroundNotification {
            JSONObject json = null;
            Context context;
            String action;

            public BackgroundNotification(Context _context, JSONObject _json) throws JSONException {
                json = _json;
                this.context = _context;

                // A missing "action" throws here. The exception ends process, so a "focus_time"
                // section in the same plan is skipped.
                action = json.getString("action");
            }

            public void doNotify() {
                // Different types of actions
                if ("send_config_as_debug".equals(action)) {
                    Bundle data = new Bundle();
                    // ClientApiService reads the request type from this extra key.
                    data.putInt("com.zaldevik.common.android.api_req_type", WebApiHttpClient.REQ_SEND_CONFIG_DEBUG);

                    // launch the service intent
                    context.startService(new Intent(context, ClientApiService.class).putExtras(data));
                }
            }
        }

        class FocusTimeNotification {
            JSONObject json = null;
            Context context;

            FocusTimeNotification(Context _context, JSONObject _json) {
                json = _json;
                this.context = _context;
            }

            void doNotify() throws JSONException {
                // "duration" is required, and a missing one throws. A value above zero starts a
                // session with that duration; zero or below disables it.
                final int duration = json.getInt("duration");

                final boolean shouldStartDndSession = duration > 0;
                if (shouldStartDndSession) {
                    final Bundle data = new Bundle();
                    data.putInt("duration", duration);
                    context.startService(new Intent(context, FocusTimeService.class)
                            .setAction("com.zaldevik.common.android.action.ENABLE_DND")
                            .putExtras(data));
                } else {
                    context.startService(new Intent(context, FocusTimeService.class)
                            .setAction("com.zaldevik.common.android.action.DISABLE_DND"));
                }
            }
        }
    }

    /**
     * Keeps the raw plan string, which is parsed only when process runs.
     */
    class NotificationFromJSON extends NotificationContainer {

        private String json_plan = null;
        private JSONObject json_root = null;

        public NotificationFromJSON(String json_plan) {
            this.json_plan = json_plan;
        }

        @Override
        public void process(Context context) {
            // Sections run in order: local, background, focus_time. A JSONException in one stops
            // the later ones and is logged below.
            try {
                json_root = new JSONObject(json_plan);
                LocalNotification local = null;
                if (!json_root.isNull("local")) {
                    JSONObject local_json = json_root.getJSONObject("local");
                    local = new LocalNotification(context, local_json);
                    local.doNotify();
                }

                if (!json_root.isNull("background")) {
                    JSONObject background_json = json_root.getJSONObject("background");
                    BackgroundNotification bgNotif = new BackgroundNotification(context, background_json);
                    bgNotif.doNotify();
                }

                if (!json_root.isNull("focus_time")) {
                    JSONObject focus_time_json = json_root.getJSONObject("focus_time");
                    FocusTimeNotification focusTimeNotif = new FocusTimeNotification(context, focus_time_json);
                    focusTimeNotif.doNotify();
                }
            } catch (JSONException e) {
                // problem with json
                Log.w(TAG, "Could not process the push plan", e);
            }
        }
    }
}
