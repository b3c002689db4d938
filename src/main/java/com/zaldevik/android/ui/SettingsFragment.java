/*
 * Shows the app's settings screen from the preferences XML and reacts to each preference change.
 * onCreate caches the screen, its SharedPreferences, a Config and a Permissions helper. onResume
 * handles any notification passed in the arguments, adjusts the host activity's chrome, refreshes
 * which preferences are enabled, and then registers the fragment as the change listener; onPause
 * unregisters it. Each change refreshes the enabled states again and then sends an action to
 * ClientApiService or applies Config side effects. Options that need a permission the app lacks
 * are unchecked again, and the permission flow is started.
 */
package com.zaldevik.android.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zaldevik.android.DNDPermissionTutorialActivity;
import com.zaldevik.android.FocusTimeService;
import com.zaldevik.android.R;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.jobservices.Deactivation;
import com.zaldevik.android.managers.Config;
import com.zaldevik.android.managers.Permissions;
import com.zaldevik.android.managers.WebApiHttpClient;
import com.zaldevik.android.util.Versions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final String TAG = "rt:SettingsFragment";

    /**
     * Set once in onCreate; onResume and onPause register and unregister this fragment as a
     * listener on the SharedPreferences of this same screen.
     */
    private PreferenceScreen screen;
    private SharedPreferences prefs;
    private Config config;
    private Permissions permissions;

    /**
     * Shows a long snackbar anchored to the given view; onResume passes the fragment's own root
     * view.
     */
    private void makeSnack(View view, String message)
    {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Returns a fragment with no arguments bundle, so onResume skips notification handling unless
     * arguments are set on it.
     */
    public static SettingsFragment newInstance()
    {
        return new SettingsFragment();
    }

    /**
     * Derives enabled and visible states from the pause and focus-time DND flags, and attaches
     * click handlers to the link, troubleshooting and sign-out entries; both onResume and every
     * preference change call it, so the handlers are set again each time.
     */
    private void updateEnabledPrefStates()
    {
        if(getContext() == null)
        {
            Log.e(TAG, "null context???");
            return;
        }
        // Both flags default to false when the keys have never been written.
        boolean paused = prefs.getBoolean("pref_cbox_pause", false);
        boolean focusTimeDnd = prefs.getBoolean("pref_cbox_dnd_focustime", false);

        Preference callPref = findPreference("pref_cbox_track_calls");
        Preference appPref = findPreference("pref_cbox_track_apps");
        Preference focusTimeDndPref = findPreference("pref_cbox_dnd_focustime");
        Preference focusTimeDndInterruptionFilterPref = findPreference("pref_dnd_interruption_filter_choice");
        Preference goToSitePref = findPreference("pref_link_to_zaldevik_web");
        Preference deactivatePref = findPreference("pref_sign_out");
        Preference troubleShootingPref = findPreference("pref_troubleshooting");

        // App tracking is enabled only when scanning is not paused; call tracking ends up hidden
        // and disabled in both branches.
        if(paused)
        {
            callPref.setEnabled(false);
            appPref.setEnabled(false);
            callPref.setVisible(false);
        }
        else
        {
            // Call tracking is always hidden and disabled.
            callPref.setVisible(false);
            callPref.setEnabled(false);
            appPref.setEnabled(true);
        }

        // DND options work only on Android 6.0 (API 23) and newer; there, the interruption-filter
        // choice follows the checkbox. For example, on API 23 with the box unchecked, the checkbox
        // stays enabled but the filter choice is disabled.
        if(focusTimeDndPref != null)
        {
            if(Versions.isAndroid23OrNewer())
            {
                focusTimeDndPref.setEnabled(true);
                if(focusTimeDnd)
                    focusTimeDndInterruptionFilterPref.setEnabled(true);
                else
                    focusTimeDndInterruptionFilterPref.setEnabled(false);
            }
            else
            {
                focusTimeDndPref.setEnabled(false);
                focusTimeDndInterruptionFilterPref.setEnabled(false);
            }
        }

        if(goToSitePref != null)
            goToSitePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    if(getActivity() != null)
                    {
                        // The URL comes from ClientApiService.browseUrl with a login path that
                        // returns to the web settings page.
                        String url = ClientApiService.browseUrl(getContext(), "/login?return_to=/settings&from=android_mobile");
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Passes this app's package as the browser application id so the browser
                        // can associate the page with this app.
                        i.putExtra("com.android.browser.application_id", getActivity().getPackageName());
                        startActivity(i);
                    }
                    // Returning true marks the click as handled.
                    return true;
                }
            });

        if(troubleShootingPref != null)
            troubleShootingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    // The trouble fragment replaces the home container and is added to the back
                    // stack as "trouble", so Back returns to this screen.
                    TroubleFragment troubleFragment = TroubleFragment.newInstance();
                    if(getActivity() != null)
                        getActivity().getSupportFragmentManager().beginTransaction().
                            replace(R.id.homeFragmentContainer, troubleFragment).
                            addToBackStack("trouble").commit();

                    return true;
                }
            });

        if(deactivatePref != null)
            deactivatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    // Sign-out asks for confirmation first; only the OK button runs
                    // Deactivation.doAction, and Cancel just dismisses the dialog.
                    new AlertDialog.Builder(getContext())
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Deactivation.doAction(getContext());
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                }
                            })
                            .setTitle(R.string.pref_sign_out_confirm)
                            .setMessage(R.string.pref_sign_out_confirm_explanation)
                            .create()
                            .show();
                    return true;
                }
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate builds the hierarchy through onCreatePreferences, so getPreferenceScreen
        // already returns the loaded screen on the next line.
        super.onCreate(savedInstanceState);
        screen = getPreferenceScreen();
        prefs = screen.getSharedPreferences();
        config = new Config(getContext());
        permissions = new Permissions(getContext());
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s)
    {
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregistering here means changes made while the fragment is not resumed do not run the
        // handlers below.
        screen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(getActivity() == null)
        {
            Log.e(TAG, "Null activity???");
            return;
        }
        // The arguments bundle may carry a notification's id and content.
        // The notification is cancelled and its content shown in a snack;
        // the content is then removed from the arguments so it isn't
        // shown again on a later resume.
        Bundle args = getArguments();
        if(args != null)
        {
            // An id of 0 (the default) means there is no notification; only positive ids are
            // cancelled.
            int notificationId = args.getInt("notification_id", 0);
            if(notificationId > 0)
            {
                NotificationManager notificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                if(notificationManager != null)
                    notificationManager.cancel(notificationId);
            }

            String notificationContent = args.getString("notification_json");
            if(notificationContent != null)
            {
                try
                {
                    JSONObject notJson = new JSONObject(notificationContent);
                    Log.d(TAG, "Got json from notification: " + notJson.getString("text"));
                    // The snack shows the title and text on two lines. If either key is missing, a
                    // JSONException is thrown and logged with no snack, but the content is still
                    // removed below because the removal is outside the try.
                    String message = notJson.getString("title") + "\n" + notJson.getString("text");

                    makeSnack(getView(), message);
                }
                catch(JSONException e)
                {
                    Log.e(TAG, "Error handling notification content");
                }
                getArguments().remove("notification_json");
            }
        }

        if(getActivity() != null)
        {
            // Hides the track-activity button and the action bar's up arrow and title; the date
            // display is shown only when an action bar exists.
            FloatingActionButton fab = getActivity().findViewById(R.id.fabTrackActivity);
            fab.setVisibility(View.INVISIBLE);
            AppCompatActivity activity = (AppCompatActivity)getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            if(actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                getActivity().findViewById(R.id.dateDisplayContainer).setVisibility(View.VISIBLE);
            }
        }

        // States are refreshed before the listener is registered, so the screen is consistent
        // before any change is handled.
        updateEnabledPrefStates();

        screen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Changes that arrive while the fragment has no activity or context are logged and
        // dropped.
        if(getActivity() == null)
        {
            Log.e(TAG, "Null activity???");
            return;
        }
        if(getContext() == null)
        {
            Log.e(TAG, "Null context???");
            return;
        }
        // While pref_reactivate is true, every change is ignored, including the refresh of enabled
        // states.
        if(sharedPreferences.getBoolean("pref_reactivate", false))
        {
            Log.i(TAG, "we're deactivating, don't bother updating anything");
            return;
        }

        // Both flags are read once on entry; writes made later in this call do not change these
        // local values.
        boolean paused = sharedPreferences.getBoolean("pref_cbox_pause", false);
        boolean focusTimeDnd = sharedPreferences.getBoolean("pref_cbox_dnd_focustime", false);
        Log.d(TAG, "shared preference changed. key: " + key);
        updateEnabledPrefStates();

        if ("pref_cbox_pause".equals(key))
        {
            // A true pause flag sends the pause-scan action, and false sends unpause.
            String action = paused ? "com.zaldevik.android.action.PAUSE_SCAN_INTENT" : "com.zaldevik.android.action.UNPAUSE_SCAN_INTENT";
            ClientApiService.doAction(getActivity(), action);
        }
        else if ("pref_cbox_sync_schedule".equals(key))
        {
            // Turning off the scheduled sync also clears the scheduled log-off flag.
            if(!sharedPreferences.getBoolean("pref_cbox_sync_schedule", true))
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("pref_scheduled_log_off", false);
                editor.apply();
            }
            // The config update is requested whether the schedule was turned on or off; the snack
            // is skipped if the view is gone.
            ClientApiService.doAction(getContext(), "com.zaldevik.android.action.UPDATE_CONFIG_INTENT");
            if (getView() == null)
                return;
            Snackbar.make(getView(), getString(R.string.toast_syncing_config), Snackbar.LENGTH_LONG).show();
        }
        else if ("pref_cbox_sync_offline_choices".equals(key))
        {
            ClientApiService.doAction(getContext(), "com.zaldevik.android.action.UPDATE_CONFIG_INTENT");
            if (getView() == null)
                return;
            Snackbar.make(getView(), getString(R.string.toast_syncing_config), Snackbar.LENGTH_LONG).show();
        }
        else if ("pref_cbox_track_calls".equals(key))
        {
            // Call tracking only needs the Config side effects reapplied.
            config.handleConfigUpdatedSideEffects();
        }
        else if ("pref_cbox_track_apps".equals(key))
        {
            boolean trackApps = sharedPreferences.getBoolean("pref_cbox_track_apps", true);
            // When app tracking is switched on without the needed permission, setChecked(false)
            // writes false back to the preferences, which calls this listener again with the box
            // off. The permission flow is then started, tagged with "settings" and this key.
            if (trackApps && !permissions.canTrackApps()) {
                // permission not granted. Uncheck the box
                ((CheckBoxPreference) findPreference("pref_cbox_track_apps")).setChecked(false);

                permissions.tryToEnableFeature("settings", "pref_cbox_track_apps");
                config.handleConfigUpdatedSideEffects();
                return;
            }
            config.handleConfigUpdatedSideEffects();
        }
        else if ("pref_cbox_notifications".equals(key))
        {
            // Turning notifications on refreshes the push registration. Turning them off clears
            // the stored registration id and sends a delegated REQ_UPDATE_GCM_REGISTRATION
            // request; Config side effects run in both cases.
            boolean notificationsOn = sharedPreferences.getBoolean("pref_cbox_notifications", true);
            if (notificationsOn)
                ClientApiService.doAction(getContext(), "com.zaldevik.android.action.REFRESH_GCM_INTENT");
            else
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("pref_local_gcm_registration_id", "");
                editor.apply();

                Intent intent = new Intent(getContext(), ClientApiService.class);
                intent.setAction("com.zaldevik.android.action.DELEGATED_REQUEST_INTENT");
                intent.putExtra("com.zaldevik.android.action.paramRequestType", WebApiHttpClient.RequestType.REQ_UPDATE_GCM_REGISTRATION.toString());
                ClientApiService.doIntent(getContext(), intent);
            }
            config.handleConfigUpdatedSideEffects();
        }
        // Focus-time DND is reset on Android versions before 6.0, and without
        // the DND permission the box is unchecked and the permission tutorial shown.
        else if ("pref_cbox_dnd_focustime".equals(key))
        {
            if(!Versions.isAndroid23OrNewer())
            {
                Log.w(TAG, "Android is too old for DND but user somehow asked for it, weird.");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Writing false here fires this listener again for the same key.
                editor.putBoolean("pref_cbox_dnd_focustime", false);
                editor.apply();
            }
            // Uses the flag read on entry: if DND is on but the permission is missing, the box is
            // unchecked and the permission tutorial opens.
            if (focusTimeDnd && !FocusTimeService.hasDNDPermission(getContext()))
            {
                ((CheckBoxPreference) findPreference("pref_cbox_dnd_focustime")).setChecked(false);

                String fromWhere = "settings";

                // The tutorial is told it was opened from "settings", and it is started as a new
                // task.
                Intent permissionsIntent = new Intent(getContext(), DNDPermissionTutorialActivity.class).putExtra("fromWhere", fromWhere);
                permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(permissionsIntent);
            }
        }
        else if ("pref_cbox_persistent_notification".equals(key))
            config.handleConfigUpdatedSideEffects();
    }

}
