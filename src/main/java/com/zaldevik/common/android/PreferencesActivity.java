package com.zaldevik.common.android;

import com.zaldevik.android.R;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.util.Versions;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen. It listens for preference changes only between onResume and onPause, and it
 * finishes itself on every pause, so each visit starts from a fresh launch intent.
 */
public class PreferencesActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {
    public static final String TAG = "rt:PreferencesActivity";
    
    private LinearLayout container;
    private TextView footerinfo;
    private SharedPreferences prefs;
    private PreferenceScreen screen;
    private String email;
    private boolean panoply_mode = false;

	/**
	 * These strings are the stored keys in the default shared preferences. Renaming one leaves the
	 * value saved under the old name unread.
	 */
	public static final String KEY_UUID = "pref_uuid";
	public static final String KEY_ACCOUNT_KEY = "pref_acct_key";
	public static final String KEY_ACCOUNT_EMAIL = "pref_acct_email";
    public static final String KEY_DATA_KEY = "pref_data_key";
    public static final String KEY_LAST_DATA_REQUEST = "last_data_request";
    public static final String KEY_LAST_CALL_TIMESTAMP = "pref_last_call_timestamp";
    public static final String KEY_SEND_PERIOD = "pref_list_pushinterval";
	public static final String KEY_NOTIFY_PERIOD = "pref_list_pullinterval";
	public static final String KEY_NOTIFICATIONS = "pref_cbox_notifications";
	public static final String KEY_SYNC_SCHEDULE = "pref_cbox_sync_schedule";
	public static final String KEY_WIFI_ONLY_PUSH = "pref_cbox_only_wifi_push";
	public static final String KEY_SYNC_OFFLINE_CHOICES = "pref_cbox_sync_offline_choices";
    public static final String KEY_TRACK_APPS = "pref_cbox_track_apps";
    public static final String KEY_TRACK_CALLS = "pref_cbox_track_calls";
    public static final String KEY_TRACK_LOCKED = "pref_cbox_track_locked";
    public static final String KEY_CALLS_ONLY = "pref_cbox_only_calls";
	public static final String KEY_PAUSE = "pref_cbox_pause";
	public static final String KEY_PAUSE_STARTED = "pref_pause_started";
	public static final String KEY_PAUSE_HISTORY = "pref_pause_history";
	public static final String KEY_REACTIVATE = "pref_reactivate";
	public static final String KEY_ACTIVATION_CODE = "pref_act_code";
	public static final String KEY_PREPARED_ACTIVATION_CODE = "pref_code_activation";
	public static final String KEY_ACTIVATION_URL = "pref_act_url";
    public static final String KEY_TARGET_URL_TOGGLE = "pref_target_url_toggle";
    public static final String KEY_ACTIVATION_COUNT = "pref_act_count";
    public static final String KEY_ACTIVATION_GIVEUP = "pref_act_giveup";
	public static final String KEY_LAST_LOG_SIZE = "pref_log_size";
	public static final String KEY_LAST_LOG_SENT = "pref_log_sent";
	public static final String KEY_LAST_LOG_SEND_ATTEMPT = "pref_log_send_attempt";
	public static final String KEY_LOG_FILES_UPLOADED = "pref_log_files_uploaded";
	public static final String KEY_LOG_FILE_DEBUG_SIGNATURES = "pref_log_file_debug_signatures";
	public static final String KEY_LOG_LINES_SHIPPED = "pref_log_lines_shipped";
	public static final String KEY_LOG_ENTRIES_WRITTEN_COUNT = "pref_log_entries_written_count";
    /**
     * A source name is appended to this prefix to form the full key.
     */
    public static final String KEY_PREFIX_LOG_ENTRIES_BY_SOURCE = "pref_logs_entries_by_source_";
	public static final String KEY_DETAIL_URL = "data_url";
	public static final String KEY_DETAIL_BROWSER = "data_browser";
	public static final String KEY_DETAIL = "pref_cbox_detail";
	public static final String KEY_SCHEDULED_LOG_OFF = "pref_scheduled_log_off";

    public static final String KEY_DND_ON_FOCUSTIME = "pref_cbox_dnd_focustime";
    public static final String KEY_LAST_DND_SETTING = "pref_last_dnd_setting";

    public static final String KEY_CHECK_PLAY_SERVICES = "pref_check_play_services";
    public static final String KEY_ASK_PERMISSIONS_COUNT = "pref_ask_permissions_count";

    public static final String KEY_REPORT_TIME_FRAME = "pref_time_frame";
    public static final String KEY_REPORT_PERSPECTIVE = "pref_report_perspective";

    public static final String KEY_USAGE_SCANNED = "usage_scanned";

    public static final String KEY_ACTIVATION_NEW_USER = "pref_act_new_user";

    /**
     * These are the values of the "from" extra checked in onResume. Any other value, or no extra,
     * sends the user to HomeActivity.
     */
    public static final String FROM_NOTIFY = "notify";
    public static final String FROM_HOME = "home";
    public static final String FROM_ACCESSIBILITY = "accessibility";

    // GCM
    public static final String KEY_GCM_APP_VERSION = "pref_gcm_app_v";
    public static final String KEY_GCM_REGISTRATION_ID = "pref_local_gcm_registration_id";

    /**
     * Perform any upgrade-related data migrations for older versions of the app when they go from the previous
     * version to an updated version.
     *
     * In practical terms: when a person installs a new version of the app, move their users preferences from
     * the old format to a new one.
     *
     * @param context -- used to get the default shared preferences of the app
     */
    public static void migrations(Context context) {
        // The old KEY_CALLS_ONLY is carried over to both tracking keys once, then removed, so later
        // runs keep the user's choices.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // check for old prefs
        if (prefs.contains(PreferencesActivity.KEY_CALLS_ONLY)) {
            // carry the old "calls only" setting over to the app tracking setting
            if (prefs.getBoolean(PreferencesActivity.KEY_CALLS_ONLY, false)) {
                // Calls-only true gives app tracking false, and calls-only false gives true. Call
                // tracking is set true either way.
                editor.putBoolean(PreferencesActivity.KEY_TRACK_APPS, false);
            }
            else {
                editor.putBoolean(PreferencesActivity.KEY_TRACK_APPS, true);
            }

            editor.putBoolean(PreferencesActivity.KEY_TRACK_CALLS, true);
            editor.remove(PreferencesActivity.KEY_CALLS_ONLY);
        }
        // check for stale prefs referencing dated "week" time frame
        if ("week".equals(prefs.getString(PreferencesActivity.KEY_REPORT_TIME_FRAME, null))) {
            editor.putString(PreferencesActivity.KEY_REPORT_TIME_FRAME, "last7days");
        }

        // always kick off data update post upgrade
        editor.putLong(PreferencesActivity.KEY_LAST_DATA_REQUEST, 0); // just to be explicit
        // A single synchronous commit writes all edits together before the method returns.
        editor.commit();
    }

    /**
     * Produces one "key: value" line per entry, in the iteration order of getAll(). Empty
     * preferences give "".
     */
    public static String prefsAsString(SharedPreferences prefs) {
        StringBuffer b = new StringBuffer(128);
        Map<String,?> allPrefs = prefs.getAll();
        Iterator<String> it = allPrefs.keySet().iterator();
        String name;
        while (it.hasNext()) {
            name = it.next();
            b.append(name).append(": ").append(allPrefs.get(name).toString()).append("\n");
        }
        return b.toString();
    }

    /**
     * Each preference key becomes a JSON name. Empty preferences give {}.
     */
    public static JSONObject prefsAsJSON(SharedPreferences prefs) throws JSONException {
        Map<String, ?> allPrefs = prefs.getAll();
        return new JSONObject(allPrefs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Load the preferences from an XML resource
        if ("com.zaldevik.research.android".equals(getPackageName())) {
        	setTitle("Panoply Settings");
        	panoply_mode = true;
        	addPreferencesFromResource(R.xml.preferences_panoply);
        }
        else {
        	setTitle("ZaldeVik Settings");
        	addPreferencesFromResource(R.xml.preferences);
        }
        // onResume, onPause and updateEnabledPrefStates rely on screen and prefs being set here.
        screen = getPreferenceScreen();
        prefs = screen.getSharedPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        String launchType = null;
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            launchType = extras.getString("from");

            // An id of 0, the default, means no notification. Only positive ids are cancelled.
            int notificationId = extras.getInt("notification_id", 0);
            // normal type of notification
            if (notificationId > 0) {
                // make sure the notification is cancelled
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
                // make sure to wipe out this intent Extra, so if the person returns to
                // settings again, they're not stuck looping here in a notification
                getIntent().removeExtra("notification_id");
            }

            String json = extras.getString("notification_json");
            if (json != null) {
                try {
                    // Both "title" and "text" must be strings in the JSON. If either is missing, a
                    // JSONException is thrown, no toast appears, and the extra is still removed.
                    JSONObject notification = new JSONObject(json);
                    notifyToaster(notification.getString("title") + "\n" + notification.getString("text")).show();
                }
                catch (JSONException e) {
                    Log.e(TAG, "Error handling notification content");
                }
                // if we toast'ed, or if we screwed up the JSON, remove it
                // so if they bounce, they don't get stuck in a loop
                getIntent().removeExtra("notification_json");
            }

        }
        SentryWrapper.breadcrumb(getApplicationContext(), "PreferencesActivity onResume() from " + launchType);
        
        // if either from notify or home, we want to allow them to change their settings.
        // if from accessibility, listen for changes; anything else bounces them to the home screen
        if (!FROM_HOME.equals(launchType) && !FROM_NOTIFY.equals(launchType)) {
        	if (FROM_ACCESSIBILITY.equals(launchType)) {
        		if (!prefs.getBoolean(PreferencesActivity.KEY_DETAIL, false)) {
		            Toast text = Toast.makeText(PreferencesActivity.this, R.string.toast_disabled_sites, Toast.LENGTH_LONG);
		            text.setGravity(Gravity.CENTER, 0, 0);
		            text.show();
        		}
		        screen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);        		
        	}
        	else {
		        // This activity stays until onPause, which finishes it.
		        Intent launchIntent = new Intent(getBaseContext(), HomeActivity.class);
		        startActivity(launchIntent);
        	}
        }
        else {
        	// ask ClientApiService to refresh the configuration
			Intent updateIntent = new Intent(this, ClientApiService.class);
			updateIntent.setAction("com.zaldevik.common.android.action.UPDATE_CONFIG_INTENT");
    		startService(updateIntent);

        	screen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        // apply any enable/disable/other modifications of prefs when the page is created
        updateEnabledPrefStates();

        // Notifications default to on. An empty registration id is the value written when
        // notifications are switched off.
        if (prefs.getBoolean(KEY_NOTIFICATIONS, true)) {
            String gcmRegId = prefs.getString(KEY_GCM_REGISTRATION_ID, "");
            if ("".equals(gcmRegId) || null == gcmRegId) {
                Toast text = Toast.makeText(PreferencesActivity.this, R.string.toast_gcm_unavailable, Toast.LENGTH_LONG);
                text.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                text.show();
            }
        }
    }
    
    @Override
    public void onPause() {
    	super.onPause();

    	// Pairs with the registrations in onResume.
    	screen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        // This also runs when the screen opens accessibility settings or a tutorial, so returning
        // needs a new launch.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes home; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent launchIntent = new Intent(getBaseContext(), HomeActivity.class);
            startActivity(launchIntent);            
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Assumes KEY_TRACK_CALLS and KEY_TRACK_APPS exist in both preference XMLs. Detail and
     * focus-time may be absent, so they are null-checked.
     */
    private void updateEnabledPrefStates() {
    	boolean paused = prefs.getBoolean(KEY_PAUSE, false);
		final Preference preferenceCalls = findPreference(KEY_TRACK_CALLS);
		final Preference preferenceApps = findPreference(KEY_TRACK_APPS);
		final Preference preferenceDetail = findPreference(KEY_DETAIL);
        final Preference preferenceFocusTime = findPreference(KEY_DND_ON_FOCUSTIME);

		// turn detail off if the accessibility scanner isn't enabled and permitted
        if (prefs.getBoolean(KEY_DETAIL, false)) {
            if (!(ClientApiService.isAccessibilityEnabled(PreferencesActivity.this) && ClientApiService.hasAccessibilityPermission(PreferencesActivity.this))) {
                // When the listener is registered, this commit re-enters
                // onSharedPreferenceChanged, which calls this method again. The second pass reads
                // detail as false, so it does not repeat.
                Editor editor = prefs.edit();
                editor.putBoolean(KEY_DETAIL, false);
                editor.commit();
            }
        }

    	// Pausing only disables the toggles. Their stored values are left as they are.
    	if (paused) {
			preferenceCalls.setEnabled(false);
			preferenceApps.setEnabled(false);
			if (null != preferenceDetail) preferenceDetail.setEnabled(false);
    	}
    	else {
    		prefs.getBoolean(KEY_TRACK_CALLS, true);
            boolean apps = prefs.getBoolean(KEY_TRACK_APPS, true);
            preferenceCalls.setEnabled(true);
            preferenceApps.setEnabled(true);

            // Detail is editable only while app tracking is on.
            if (null != preferenceDetail) {
                if (!apps) {
                    preferenceDetail.setEnabled(false);
                }
                else {
                    preferenceDetail.setEnabled(true);
                }
            }
    	}

        // only touch if it's non-null
        if (null != preferenceFocusTime) {
            // Do-not-disturb control needs API 23 or newer.
            if (Versions.isAndroid23OrNewer()) {
                preferenceFocusTime.setEnabled(true);
            } else {
                preferenceFocusTime.setEnabled(false);
            }
        }
    }
    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// These are read before updateEnabledPrefStates runs, so they hold the values at the time
		// of the event even if that call rewrites them.
		boolean paused = prefs.getBoolean(KEY_PAUSE, false);
		boolean detail = prefs.getBoolean(KEY_DETAIL, false);
		boolean dnd = prefs.getBoolean(KEY_DND_ON_FOCUSTIME, false);
		
		// This runs for every key, including the keys this handler writes back, which re-enter it.
		updateEnabledPrefStates();
		
		if (KEY_PAUSE.equals(key)) {
			if (paused) {
				startService(new Intent("com.zaldevik.common.android.action.PAUSE_SCAN_INTENT", null, this, ClientApiService.class));
			}
			else {
				startService(new Intent("com.zaldevik.common.android.action.UNPAUSE_SCAN_INTENT", null, this, ClientApiService.class));
			}
		}
		else if (KEY_SYNC_SCHEDULE.equals(key)) {
			startService(new Intent("com.zaldevik.common.android.action.UPDATE_CONFIG_INTENT", null, this, ClientApiService.class));
			Toast text = Toast.makeText(PreferencesActivity.this, R.string.toast_syncing_config, Toast.LENGTH_LONG);
			text.setGravity(Gravity.CENTER, 12, 12);
			text.show();
		}
		else if (KEY_DETAIL.equals(key)) {
            ScannerAccessibilityService.clearDiscovered();
			boolean accessibilityActive = ClientApiService.isAccessibilityEnabled(PreferencesActivity.this);
            boolean hasPermission = ClientApiService.hasAccessibilityPermission(PreferencesActivity.this);

			// they just turned the box off, make sure we stop the active scanner
			if (!detail) {
				ClientApiService.stopAndDisableAccessibilityScanner(getBaseContext());

			}
			// if they just turned it on, but it's not an active accessibility service,
			// point them to Settings > Accessibility so they can turn it on
			if (detail && (!accessibilityActive || !hasPermission)) {
	            Toast text = Toast.makeText(PreferencesActivity.this, panoply_mode ? R.string.toast_accessibility_warning_panoply : R.string.toast_accessibility_warning, Toast.LENGTH_LONG);
	            text.setGravity(Gravity.TOP, 12, 12);
	            text.show();

                ClientApiService.stopAndDisableAccessibilityScanner(getBaseContext());

	            Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
	            startActivityForResult(intent, 0);
			}
			
			// but either way, we need to update the configuration related to accessibility scanning
			handleConfigUpdatedSideEffects();
		}
		else if (KEY_TRACK_CALLS.equals(key)) {
            boolean trackCalls = prefs.getBoolean(KEY_TRACK_CALLS, true);

            // the user just toggled it on
            if (trackCalls) {
                // launch the permission tutorials if the user toggled on
                if (ClientApiService.maybeLaunchPermissionTutorials(this, true)) {
                    // if user needs the permission and we opted to start the tutorial,
                    // turn the pref back off
                    Editor editor = prefs.edit();
                    editor.putBoolean(KEY_TRACK_CALLS, false);
                    editor.commit();
                }
                else {
                    prefs.getLong(KEY_LAST_CALL_TIMESTAMP, 0);

                    Editor editor = prefs.edit();
                    // Records when call tracking was switched on.
                    editor.putLong(KEY_LAST_CALL_TIMESTAMP, System.currentTimeMillis());
                    editor.commit();
                }
            }
        }
        else if (KEY_TRACK_APPS.equals(key)) {
            boolean trackApps = prefs.getBoolean(KEY_TRACK_APPS, true);

            // the user just toggled it on and the permission tutorials were launched
            if (trackApps && ClientApiService.maybeLaunchPermissionTutorials(this, true)) {
                // if user needs the permission and we opted to start the tutorial,
                // turn the pref back off
                Editor editor = prefs.edit();
                editor.putBoolean(KEY_TRACK_APPS, false);
                editor.commit();
            }
            else {
                // Null-checked because the detail preference may be absent from the loaded XML.
                Preference preferenceDetail = findPreference(KEY_DETAIL);
                if (preferenceDetail != null) {
                    if (trackApps) {
                        preferenceDetail.setEnabled(true);
                    } else {
                        preferenceDetail.setEnabled(false);
                    }
                }
                handleConfigUpdatedSideEffects();
            }
        }
        // refresh the GCM id when notifications are turned on, clear it when turned off
        else if (KEY_NOTIFICATIONS.equals(key)) {
            if (prefs.getBoolean(KEY_NOTIFICATIONS, true)) {
                startService(new Intent("com.zaldevik.common.android.action.REFRESH_GCM_INTENT", null, this, ClientApiService.class));
            } else {
                Editor editor = prefs.edit();
                // The empty string is the no-id value that the onResume toast check treats as
                // missing.
                editor.putString(KEY_GCM_REGISTRATION_ID, "");
                editor.commit();

                // send an explicit API request (type 14) to the server too
                Bundle bundle = new Bundle();
                bundle.putInt("com.zaldevik.common.android.api_req_type", WebApiHttpClient.REQ_UPDATE_GCM_REGISTRATION);
                startService(new Intent(this, ClientApiService.class).putExtras(bundle));
            }
        }
        // Handler whenever they toggle the DND setting, in case they turn it off or on
        else if (KEY_DND_ON_FOCUSTIME.equals(key)) {
            // The local dnd still holds the value read before this write, so the permission check
            // below can still run.
            if (!Versions.isAndroid23OrNewer()) {
                Log.w(TAG, "Android is too old for DND but user somehow asked for it, weird.");
                // make sure the DND pref is disabled then
                Editor editor = prefs.edit();
                editor.putBoolean(KEY_DND_ON_FOCUSTIME, false);
                editor.commit();
            }

            // they just tried to enable it, but we don't have the permission
            if (dnd && !FocusTimeService.hasDNDPermission(this)) {
                // so make them go back immediately
                Editor editor = prefs.edit();
                // The reverting commit re-enters with dnd false, so the tutorial starts only once
                // per attempt.
                editor.putBoolean(KEY_DND_ON_FOCUSTIME, false);
                editor.commit();

                Intent dndIntent = new Intent(this, DNDPermissionTutorialActivity.class);
                dndIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(dndIntent);
            }
        }
	}

    private void handleConfigUpdatedSideEffects() {
        new ConfigHelper(this).handleConfigUpdatedSideEffects();
    }

	/**
	 * Returns the toast without showing it. Callers must call show().
	 */
	protected Toast notifyToaster(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 20);
        return toast;
	}
	
}
