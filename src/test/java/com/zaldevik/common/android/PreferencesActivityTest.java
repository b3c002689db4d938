/*
 * Exercises PreferencesActivity against a StubServer that holds one account whose keys are also
 * seeded into the default preferences. Checkboxes are toggled through setChecked, or their keys
 * are written directly, and the tests then read what the screen did. That covers preference values
 * written back, the tutorial or system settings screen started, toasts, and the services queued.
 * Queued services are run by StartedService so that their requests reach the server and can be
 * checked there.
 */
package com.zaldevik.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.zaldevik.android.R;
import com.zaldevik.android.jobservices.JobWork;
import com.zaldevik.android.jobservices.StartedService;
import com.zaldevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class PreferencesActivityTest {
    private static final String EMAIL = "lee@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer("{\"accounts\": [{\"email\": \"" + EMAIL + "\", \"password\": \"pw\","
                + " \"account_key\": \"acct-settings-1\", \"data_key\": \"data-settings-1\"}]}");
        server.start();
        // The registration id is seeded so the notifications test can see it cleared to an empty
        // string.
        prefs.edit().putInt("pref_target_url_toggle", 3).putString("pref_acct_key", "acct-settings-1")
                .putString("pref_data_key", "data-settings-1").putString("pref_local_gcm_registration_id", "gcm-1")
                .putInt("rtVersionNumber", 251).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PreferencesActivity open() {
        return Robolectric.buildActivity(PreferencesActivity.class,
                new Intent(app, PreferencesActivity.class).putExtra("from", "home")).setup().get();
    }

    /**
     * setChecked persists the new value but does not call an OnPreferenceChangeListener. The
     * screen's reaction must therefore come from a change listener on the SharedPreferences.
     */
    private static void tap(PreferencesActivity settings, String key) {
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(key);
        box.setChecked(!box.isChecked());
    }

    @Test
    public void settingsCommandsReachTheServiceAndTheServer() throws Exception {
        PreferencesActivity settings = open();
        StartedService.run(shadowOf(settings).getNextStartedService());
        assertEquals(1, server.received("/config.json").size());

        tap(settings, "pref_cbox_pause");
        Intent pause = shadowOf(settings).getNextStartedService();
        assertEquals("com.zaldevik.common.android.action.PAUSE_SCAN_INTENT", pause.getAction());
        StartedService.run(pause);
        // -100 is only a default that no stored value is expected to equal. After the pause the
        // key holds some other value.
        assertNotEquals(-100L, prefs.getLong("pref_pause_in_progress", -100L));
        assertFalse(settings.findPreference("pref_cbox_track_apps").isEnabled());
        tap(settings, "pref_cbox_pause");
        StartedService.run(shadowOf(settings).getNextStartedService());
        // Unpausing leaves the key without a value, so the default comes back.
        assertEquals(-100L, prefs.getLong("pref_pause_in_progress", -100L));

        tap(settings, "pref_cbox_notifications");
        // The id is cleared locally as soon as the box changes, before the queued service runs and
        // sends the empty id to /register_gcm.
        assertEquals("", prefs.getString("pref_local_gcm_registration_id", null));
        StartedService.run(shadowOf(settings).getNextStartedService());
        assertEquals("", server.received("/register_gcm").get(0).fields.get("gcm_registration_id"));
    }

    @Test
    public void trackingCallsWithoutPermissionsOpensTheTutorialAndStaysOff() {
        prefs.edit().putBoolean("pref_cbox_track_calls", false).commit();
        PreferencesActivity settings = open();
        tap(settings, "pref_cbox_track_calls");
        // The tap stored true, but without permissions the screen writes false back and opens the
        // tutorial for READ_PHONE_STATE instead.
        assertFalse(prefs.getBoolean("pref_cbox_track_calls", true));
        Intent tutorial = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(Manifest.permission.READ_PHONE_STATE, tutorial.getStringExtra(PermissionsTutorialActivity.PARAM_PERMISSION));
        assertEquals(PreferencesActivity.class.toString(), tutorial.getStringExtra(PermissionsTutorialActivity.PARAM_EXIT_PAGE));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG);
        // The box still shows the tick the tutorial took back; the user clears and ticks it again.
        tap(settings, "pref_cbox_track_calls");
        tap(settings, "pref_cbox_track_calls");
        // With all three permissions granted, the second tap's true is kept and a last-call
        // timestamp is stored.
        assertTrue(prefs.getBoolean("pref_cbox_track_calls", false));
        assertTrue(prefs.getLong("pref_last_call_timestamp", 0) > 0);
    }

    @Test
    public void detailTrackingNeedsTheAccessibilityScannerAllowed() {
        PreferencesActivity settings = open();
        // Writing the key directly, with the screen open, triggers its listener just as a tap
        // would. Without the scanner enabled, the value is put back to false and accessibility
        // settings are opened for a result.
        prefs.edit().putBoolean("pref_cbox_detail", true).commit();
        assertFalse(prefs.getBoolean("pref_cbox_detail", true));
        assertEquals(app.getString(R.string.toast_accessibility_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());

        // Accessibility is turned on and this app's scanner service is listed by its flattened
        // component name. Only then is the same write expected to stick, with no settings screen
        // started.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, ScannerAccessibilityService.class).flattenToString());
        prefs.edit().putBoolean("pref_cbox_detail", true).commit();
        assertTrue(prefs.getBoolean("pref_cbox_detail", false));
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }
}
