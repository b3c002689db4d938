/*
 * Turns one push-message JSON plan into actions on the device. CloudNotification wraps the plan
 * string in a NotificationFromJSON, whose process parses it and handles up to four optional
 * sections in a fixed order. The local and web_notification sections become visible notifications
 * through LocalNotification, background starts client API work through BackgroundNotification, and
 * focus_time starts or stops a focus session through FocusTimeNotification. The handler classes
 * are non-static inner classes, so each needs an enclosing NotificationContainer, which in turn
 * needs a CloudNotification; process supplies that chain implicitly. A LocalNotification's helper
 * methods rely on the builder that its doNotify creates first.
 */
package com.zaldevik.android;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.managers.Notifications;
import com.zaldevik.android.managers.WebApiHttpClient;
import com.zaldevik.android.util.Versions;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudNotification {
    /**
     * Starting value of the shared counter that LocalNotification's id field initializer reads.
     */
    private static final int PUSH_COUNTER_START = 1000;
    public static final String TAG = "rt:CloudNotification";

    /**
     * Static, so it is shared by every CloudNotification in the process and never reset; each
     * LocalNotification construction advances it by one.
     */
    private static int notificationIdCounter = PUSH_COUNTER_START;

    /**
     * Base type for plan handlers; its process does nothing, and NotificationFromJSON overrides
     * it. As an inner class, each instance needs an enclosing CloudNotification.
     */
    public class NotificationContainer {
        public void process(Context context) {
            // nothing to do in the base class
            return;
        }

        /**
         * Starts or stops a focus session from the focus_time section; only the duration key is
         * read, and it is read in doNotify, not in the constructor.
         */
        public class FocusTimeNotification {
            JSONObject json;
            Context context;


            public FocusTimeNotification(Context context, JSONObject json) throws JSONException {
                this.json = json;
                this.context = context;
            }


            public void doNotify() throws JSONException {
                // getInt throws JSONException when duration is missing or not numeric; process
                // catches it and skips any later sections.
                int duration = this.json.getInt("duration");
                // Any positive duration starts a session, and zero or a negative value stops one.
                // For example, duration 25 sends ENABLE_DND with a duration extra of 25, while
                // duration 0 sends DISABLE_DND with no extra.
                boolean start_dnd = (duration > 0);
                if (start_dnd) {
                    RTLogger.i(TAG, "Starting FocusTime session with duration " + duration + "m");
                    Intent serviceIntent = new Intent("com.zaldevik.android.action.ENABLE_DND", null, this.context, FocusTimeService.class);
                    serviceIntent.putExtra("duration", duration);
                    FocusTimeService.doAction(this.context, serviceIntent);
                } else {
                    Intent serviceIntent = new Intent("com.zaldevik.android.action.DISABLE_DND", null, this.context, FocusTimeService.class);
                    FocusTimeService.doAction(this.context, serviceIntent);
                }
            }

        }

        /**
         * Runs a named background task from the background section. The action key is read
         * eagerly, so a section without it throws from the constructor and nothing runs.
         */
        public class BackgroundNotification {
            JSONObject json;
            Context context;
            String action;


            public BackgroundNotification(Context context, JSONObject json) throws JSONException {
                this.json = json;
                this.context = context;
                this.action = json.getString("action");
            }


            @SuppressLint("ApplySharedPref")
            public void doNotify() {
                // Actions other than the three matched here are ignored without any log.
                if ("send_config_as_debug".equals(this.action)) {
                    // Delegates a config-debug upload to ClientApiService by passing the request
                    // type's name as a string extra.
                    Intent debugIntent = new Intent(this.context, ClientApiService.class);
                    debugIntent.setAction("com.zaldevik.android.action.DELEGATED_REQUEST_INTENT");
                    debugIntent.putExtra("com.zaldevik.android.action.paramRequestType", WebApiHttpClient.RequestType.REQ_SEND_CONFIG_DEBUG.toString());
                    ClientApiService.doIntent(this.context, debugIntent);
                } else if ("update_config".equals(this.action)) {
                    // Enforce a minimum wait of 60 seconds between config updates.
                    SharedPreferences prefs =
                            PreferenceManager.getDefaultSharedPreferences(this.context);
                    // Defaults to 0 when never set, so the first update always passes the check.
                    long lastUpdateTime = prefs.getLong("lastConfigUpdateTimestamp", 0);
                    // Example: a last update at time T and a push at T+45000 ms give 45000 <
                    // 60000, so the method returns. At T+60000 the difference equals 60000 and the
                    // update runs.
                    if ((System.currentTimeMillis() - lastUpdateTime) < 60000) {
                        // If we're within 60 seconds of our last run, don't update config
                        return;
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        // The timestamp is written before the update starts, and commit writes
                        // synchronously, so a second push arriving right after already sees the
                        // new time.
                        editor.putLong("lastConfigUpdateTimestamp", System.currentTimeMillis());
                        editor.commit();
                        ClientApiService.doAction(this.context, "com.zaldevik.android.action.UPDATE_CONFIG_INTENT");
                    }
                } else if ("post_log".equals(this.action)) {
                    // The post_log action is handled by starting ClientApiService's scanning
                    // action.
                    ClientApiService.doAction(this.context, "com.zaldevik.android.action.START_SCANNING_INTENT");
                }
            }
        }


        /**
         * Builds and posts one visible notification from a JSON section. The constructor reads the
         * display fields over their defaults; doNotify then creates the builder and attaches the
         * click and button intents chosen by action.
         */
        public class LocalNotification {
            JSONObject json = null;
            Notifications notifications;
            Context context;
            /**
             * Null until doNotify runs. defaultContentIntent and every with... method dereference
             * it, so they only work when called from inside doNotify.
             */
            NotificationCompat.Builder builder;

            String title = "ZaldeVik has results for you.";
            String text = "Tap to open";
            String sub_text = null;
            String ticker = null;
            String action = null;
            String action_title = "Go";
            /**
             * Used as the small icon and as the button icon for the home and settings actions.
             */
            int icon_r = R.drawable.ic_stat_notification_template;
            /**
             * The initializer advances the shared static counter, but the constructor always
             * replaces this value with a hash, and withInAppBrowserAction may replace it again.
             */
            int notification_id = notificationIdCounter++;
            /**
             * Boxed Boolean; it stays false unless the JSON has a non-null share key.
             */
            Boolean share = false;


            public LocalNotification(Context context, JSONObject json) throws JSONException {
                this.json = json;
                this.context = context;
                this.notifications = new Notifications(context);
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case keeps the default.
                if (!json.isNull("text")) this.text = json.getString("text");
                if (!json.isNull("title")) this.title = json.getString("title");
                if (!json.isNull("ticker")) this.ticker = json.getString("ticker");
                if (!json.isNull("sub_text")) this.sub_text = json.getString("sub_text");
                if (!json.isNull("icon")) ; // icon is not applied
                if (!json.isNull("share")) {
                    this.share = json.getBoolean("share");
                    RTLogger.i(TAG, ">>>>> bool: " + this.share);
                }
                // action_title is read only together with action, because without an action no
                // button is added.
                if (!json.isNull("action")) {
                    this.action = json.getString("action");
                    // if action isn't null we can now try and find an action_title, otherwise
                    // it stays the generic "Go"
                    if (!json.isNull("action_title")) {
                        this.action_title = json.getString("action_title");
                    }
                }
                // The id depends only on title and text, so pushes with the same title and text
                // share one id and one PendingIntent request code. Example: title "A" and text "B"
                // give "AB".hashCode() = 65 * 31 + 66 = 2081.
                this.notification_id = Math.abs((this.title + this.text).hashCode());
            }

            /**
             * PendingIntent identity ignores extras, so the notification id is the request code:
             * each notification keeps its own PendingIntent and extras.
             */
            @SuppressLint("UnspecifiedImmutableFlag")
            private void defaultContentIntent() {
                // Opens HomeActivity with the id and the whole section JSON, so the activity
                // receives both which notification was tapped and its payload.
                Intent intent = new Intent(this.context, HomeActivity.class);
                intent.putExtra("notification_id", this.notification_id);
                intent.putExtra("notification_json", this.json.toString());
                intent.setAction("com.zaldevik.android.action.NOTIFICATION_TO_HOME");

                // Android 12 and newer require an explicit mutability flag
                PendingIntent contentIntent;
                if (Versions.isAndroid31OrNewer()) {
                    contentIntent = PendingIntent.getActivity(this.context, this.notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                } else {
                    contentIntent = PendingIntent.getActivity(this.context, this.notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                this.builder.setContentIntent(contentIntent);
            }

            /**
             * Plain concatenation: open_url is appended to the client web UI base exactly as
             * given, with no slash inserted or removed.
             */
            private String fixUrl(String url) {
                String base_url = WebApiHttpClient.getUrlClientWebUI(this.context);
                return base_url + url;
            }

            @SuppressLint("UnspecifiedImmutableFlag")
            private void withBrowserAction() throws JSONException {
                String uri;
                // Without open_url, a tap falls back to the fixed site address.
                if (this.json.isNull("open_url")) {
                    uri = "https://www.zaldevik.com";
                } else {
                    uri = this.json.getString("open_url");
                }
                // Android 12 and newer require an explicit mutability flag
                PendingIntent contentIntent;

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                // Passing the package name as the browser application id lets a browser reuse one
                // window for links that come from this app.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, this.context.getPackageName());

                // FLAG_IMMUTABLE exists from API 23, so it is set from there on; older versions
                // get only FLAG_UPDATE_CURRENT.
                if (Versions.isAndroid23OrNewer()) {
                    contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                } else {
                    contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                }
                // The same PendingIntent serves both the button and a tap on the notification
                // body.
                this.builder.addAction(R.drawable.ic_stat_notification_highlights, this.action_title, contentIntent).setContentIntent(contentIntent);
            }

            @SuppressLint("UnspecifiedImmutableFlag")
            private void withHomeAction() {
                Intent intent = new Intent(this.context, HomeActivity.class);
                intent.setAction("com.zaldevik.android.action.NOTIFICATION_TO_HOME");

                intent.putExtra("notification_id", this.notification_id);
                intent.putExtra("notification_json", this.json.toString());
                PendingIntent contentIntent;

                if (Versions.isAndroid31OrNewer()) {
                    contentIntent = PendingIntent.getActivity(this.context, this.notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                } else {
                    contentIntent = PendingIntent.getActivity(this.context, this.notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                }
                // Same request code, component and action as in defaultContentIntent, so in the
                // home case both calls resolve to one PendingIntent. This call sets the content
                // intent again and adds a button.
                this.builder.addAction(this.icon_r, this.action_title, contentIntent).setContentIntent(contentIntent);
            }

            @SuppressLint("UnspecifiedImmutableFlag")
            private void withInAppBrowserAction() throws JSONException {
                // Reassigning the field also changes the id that doNotify posts under, so every
                // in-app browser notification is posted with this same id.
                notification_id = 13794; // fixed ID for in-app browser notifications
                // getString throws JSONException if open_url is absent, and likewise for
                // web_report_title below. process catches it, so the notification is not posted.
                final String url = this.fixUrl(this.json.getString("open_url"));

                String info = "Drawing notification for in-app browser to URL: " + url + "; title: " + this.title;

                SentryWrapper.logInfo(this.context, TAG, info);

                Intent intent = new Intent(this.context, HomeActivity.class);
                intent.setAction("com.zaldevik.android.action.NOTIFICATION_TO_WEB");

                intent.putExtra("open_url", url);
                intent.putExtra("web_report_title", this.json.getString("web_report_title"));

                PendingIntent contentIntent;

                if (Versions.isAndroid31OrNewer()) {
                    // Request code 0 with the same component and action means all in-app browser
                    // notifications share one PendingIntent. FLAG_UPDATE_CURRENT replaces its
                    // extras with the newest URL and title.
                    contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                } else {
                    contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                builder.addAction(R.drawable.ic_stat_notification_highlights, this.action_title, contentIntent)
                        .setContentIntent(contentIntent);
            }

            @SuppressLint("UnspecifiedImmutableFlag")
            private void withSettingsAction() {
                Intent intent = new Intent(this.context, HomeActivity.class);
                intent.putExtra("from", "notify");
                intent.putExtra("notification_id", this.notification_id);
                intent.putExtra("notification_json", this.json.toString());
                // Unlike the home case, doNotify sets no default content intent before this
                // method, so this method sets the content intent itself.
                intent.setAction("com.zaldevik.android.action.NOTIFICATION_TO_SETTINGS");
                PendingIntent contentIntent;

                if (Versions.isAndroid31OrNewer()) {
                    contentIntent = PendingIntent.getActivity(this.context, this.notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                } else {
                    contentIntent = PendingIntent.getActivity(this.context, this.notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                this.builder.addAction(this.icon_r, this.action_title, contentIntent).setContentIntent(contentIntent);
            }


            @SuppressLint("UnspecifiedImmutableFlag")
            private void withShareAction() throws JSONException {
                // Android 12 and newer require an explicit mutability flag
                PendingIntent pIntent;

                // The shared text is the title, a newline, then sub_text and text joined with no
                // separator, then an optional newline and share_text_add. For example, title "T",
                // sub_text "S" and text "X" give "T", a newline, and "SX".
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                // 144 is only the initial capacity; the buffer grows for longer text.
                StringBuffer s = new StringBuffer(144);
                String share_title = "Share";
                if (!json.isNull("share_title")) share_title = this.json.getString("share_title");
                s.append(this.title).append("\n");
                if (sub_text != null) s.append(this.sub_text);
                s.append(this.text);
                if (!json.isNull("share_text_add")) {
                    s.append("\n");
                    s.append(json.getString("share_text_add"));
                }
                share.putExtra(android.content.Intent.EXTRA_TEXT, s.toString());
                share.setType("text/plain");

                if (Versions.isAndroid23OrNewer()) {
                    // Uses the notification id as the request code. The ACTION_SEND intent differs
                    // from the HomeActivity intents, so it does not overwrite their
                    // PendingIntents.
                    pIntent = PendingIntent.getActivity(this.context, this.notification_id, share, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pIntent = PendingIntent.getActivity(this.context, this.notification_id, share, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Adds only a button; the content intent set by the action branch is left
                // unchanged.
                this.builder.addAction(R.drawable.ic_stat_notification_share, share_title, pIntent);
            }


            public void doNotify() throws JSONException {
                // A fresh builder is created on each call, and every helper called below works on
                // this instance.
                this.builder = new NotificationCompat.Builder(this.context, Notifications.CHANNEL.PUSH.toString())
                        .setGroup(Notifications.CHANNEL.PUSH.toString())
                        .setContentTitle(this.title)
                        .setContentText(this.text)
                        .setSmallIcon(this.icon_r)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

                // Without a ticker, the notification text is used.
                this.builder.setTicker(this.ticker == null ? this.text : this.ticker);

                if (this.sub_text != null)
                    this.builder.setSubText(this.sub_text);

                // An action value other than the four matched here leaves the notification with no
                // content intent.
                if (this.action == null) {
                    defaultContentIntent(); // still point to the app if there isn't an action
                } else if ("home".equals(this.action)) {
                    defaultContentIntent();
                    withHomeAction();
                } else if ("settings".equals(this.action)) {
                    withSettingsAction();
                } else if ("browser".equals(this.action)) {
                    withBrowserAction();
                } else if ("in_app_browser".equals(this.action)) {
                    withInAppBrowserAction();
                }

                // Share is independent of action, so it can be combined with any branch.
                if (this.share) {
                    withShareAction();
                }

                // Posted last, after all intents and buttons are attached to the builder.
                this.notifications.notifyWithUniqueID(this.notification_id, this.builder);
            }
        }
    }


    /**
     * Handler for a raw plan string. Parsing is deferred to process, so construction never fails
     * on bad JSON.
     */
    public class NotificationFromJSON extends NotificationContainer {
        private String json_plan;
        /**
         * Set by process; null until then.
         */
        private JSONObject json_root = null;

        public NotificationFromJSON(String json_plan) {
            this.json_plan = json_plan;
        }

        @SuppressLint("ApplySharedPref")
        private void invalidateWebNotificationCache(Context context) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            // commit is synchronous, so the flag is stored before the broadcast goes out, and any
            // receiver that reads it sees true.
            editor.putBoolean("webNotificationsDataPullNeeded", true);
            editor.commit();

            // We've received a push to view web notifications. Now denote that we need to pull data
            // for it, the next time the user opts to view it:
            final String broadcastMessage = "com.zaldevik.android.action.NOTIFY_NEW_WEB_NOTIFICATIONS";
            Log.i(TAG, "Sending broadcast action: " + broadcastMessage);
            // Sent with only an action, without a target package or component.
            context.sendBroadcast(new Intent(broadcastMessage));
        }


        @Override
        public void process(Context context) {
            // The full plan string is written to the log.
            SentryWrapper.logInfo(context, TAG, "processing FCM message: " + this.json_plan);

            // One try covers all sections. A JSONException skips the rest of its own section and
            // every later section, while earlier sections have already run. Other exception types
            // are not caught here.
            try {
                this.json_root = new JSONObject(this.json_plan);

                // Local notifications
                if (!this.json_root.isNull("local")) {
                    // getJSONObject throws if local is present but is not an object.
                    JSONObject local_json_root = this.json_root.getJSONObject("local");
                    LocalNotification local = new LocalNotification(context, local_json_root);
                    SentryWrapper.logInfo(context, TAG, "got LocalNotification");
                    local.doNotify();

                    // Reached only after doNotify returns without throwing.
                    invalidateWebNotificationCache(context);
                }

                if (!this.json_root.isNull("background")) {
                    JSONObject background_json_root = this.json_root.getJSONObject("background");
                    BackgroundNotification background = new BackgroundNotification(context, background_json_root);
                    SentryWrapper.logInfo(context, TAG, "got BackgroundNotification");
                    background.doNotify();
                }

                if (!this.json_root.isNull("focus_time")) {
                    JSONObject focus_time_json_root = this.json_root.getJSONObject("focus_time");
                    FocusTimeNotification focus_time = new FocusTimeNotification(context, focus_time_json_root);
                    SentryWrapper.logInfo(context, TAG, "got FocusTimeNotification");
                    focus_time.doNotify();
                }

                if (!this.json_root.isNull("web_notification")) {
                    JSONObject web_notification_json_root = this.json_root.getJSONObject("web_notification");
                    // A web_notification section is shown exactly like a local one, through
                    // LocalNotification, and also triggers the cache invalidation.
                    LocalNotification local = new LocalNotification(context, web_notification_json_root);
                    SentryWrapper.logInfo(context, TAG, "got LocalNotification built from a WebNotification");
                    local.doNotify();

                    invalidateWebNotificationCache(context);
                }

            } catch (JSONException e) {
                SentryWrapper.logWarn(context, TAG, "JSON error decoding config", e);
            }
        }
    }


    /**
     * Public entry point; callers run notification.process(context).
     */
    public NotificationContainer notification = null;

    public CloudNotification(String json_plan) {
        // Only stores the string; parsing happens in process.
        this.notification = new NotificationFromJSON(json_plan);
    }

}
