/*
 * Exercises the two permission tutorial screens under Robolectric. It opens each with the
 * permission extra, and optionally with an exit page naming PreferencesActivity. It inspects which
 * permission request each screen raises, then feeds grant or deny results back by calling
 * onRequestPermissionsResult or receiveResult directly. Outcomes are read from the tracking
 * preferences, the latest toast and the next started activity.
 */
package com.zaldevik.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.zaldevik.android.R;
import com.zaldevik.android.jobservices.JobWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class PermissionsTutorialsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The exit page is sent as PreferencesActivity.class.toString(), which is "class " plus the
     * name, not getName(). PreferencesActivityTest expects the same form. Without it, the tests
     * expect the tutorial to go to HomeActivity.
     */
    private static <T extends Activity> T open(Class<T> screen, String permission, boolean fromSettings) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(PermissionsTutorialActivity.PARAM_PERMISSION, permission);
        if (fromSettings) intent.putExtra(PermissionsTutorialActivity.PARAM_EXIT_PAGE, PreferencesActivity.class.toString());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String next(Activity screen) {
        // Pops the next started activity. It fails with NullPointerException if none was started
        // or if the intent has no component.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tutorialAsksAndAGrantTurnsCallTrackingOnBackInSettings() {
        PermissionsTutorialActivity tutorial = open(PermissionsTutorialActivity.class, Manifest.permission.READ_CONTACTS, true);
        ShadowActivity.PermissionsRequest asked = shadowOf(tutorial).getLastRequestedPermission();
        // Opening the screen already raises the request. For READ_CONTACTS the code is 5.
        assertEquals(5, asked.requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        OlderScreens.click(tutorial, R.string.tutorial_continue);
        // Continue repeats the same request with the same code.
        assertEquals(5, shadowOf(tutorial).getLastRequestedPermission().requestCode);

        // The grant is simulated by calling the callback directly, with the arrays the screen
        // itself requested. Because an exit page was given, the screen returns to settings.
        tutorial.onRequestPermissionsResult(5, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(prefs.getBoolean("pref_cbox_track_calls", false));
        assertEquals(PreferencesActivity.class.getName(), next(tutorial));

        // The call-log screen asks for the call log itself on opening.
        asked = shadowOf(open(PermissionsTutorialActivity.class, Manifest.permission.READ_CALL_LOG, true)).getLastRequestedPermission();
        // The call-log tutorial uses request code 4.
        assertEquals(4, asked.requestCode);
        assertEquals(Manifest.permission.READ_CALL_LOG, asked.requestedPermissions[0]);
    }

    @Test
    public void aDeniedPhoneStateTurnsTrackingOffAndGoesHome() {
        // Both flags start true, and the reads below default to true. The test therefore passes
        // only if the denial actually stores false.
        prefs.edit().putBoolean("pref_cbox_track_apps", true).putBoolean("pref_cbox_track_calls", true).commit();
        PermissionsTutorialActivity tutorial = open(PermissionsTutorialActivity.class, Manifest.permission.READ_PHONE_STATE, false);
        // READ_PHONE_STATE uses request code 3.
        assertEquals(3, shadowOf(tutorial).getLastRequestedPermission().requestCode);
        tutorial.onRequestPermissionsResult(3, new String[] { Manifest.permission.READ_PHONE_STATE },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(prefs.getBoolean("pref_cbox_track_apps", true));
        assertFalse(prefs.getBoolean("pref_cbox_track_calls", true));
        assertEquals(app.getString(R.string.permissions_tutorial_app_tracking_disabled), ShadowToast.getTextOfLatestToast());
        // No exit page was passed here, so a denial leads home.
        assertEquals(HomeActivity.class.getName(), next(tutorial));
    }

    @Test
    public void viaSettingsTutorialOpensTheAppsSettingsAndChecksOnReturn() {
        PermissionsViaSettingsTutorialActivity tutorial = open(PermissionsViaSettingsTutorialActivity.class, Manifest.permission.READ_CALL_LOG, false);
        // The description text is the call-log variant of the via-settings screen.
        assertEquals(app.getString(R.string.permissions_via_settings_tutorial_screen_item_description_read_call_log),
                ((TextView) tutorial.findViewById(R.id.permissions_tutorial_screen_item_description)).getText().toString());
        OlderScreens.click(tutorial, R.string.tutorial_continue);
        // Continue starts the app's details settings for a result. That intent is reused below to
        // send results back.
        Intent appSettings = shadowOf(tutorial).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:com.zaldevik.android", appSettings.getDataString());

        // Back without the permission: call tracking goes off.
        prefs.edit().putBoolean("pref_cbox_track_calls", true).commit();
        // receiveResult calls onActivityResult for that intent. At this point none of the
        // permissions has been granted.
        shadowOf(tutorial).receiveResult(appSettings, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean("pref_cbox_track_calls", true));
        assertEquals(app.getString(R.string.permissions_tutorial_call_tracking_disabled), ShadowToast.getTextOfLatestToast());

        // Back with every permission: call tracking comes on, and settings open.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG);
        // All three permissions are granted before this result. Since no exit page was given,
        // opening PreferencesActivity here comes from the screen itself.
        shadowOf(tutorial).receiveResult(appSettings, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("pref_cbox_track_calls", false));
        assertEquals(PreferencesActivity.class.getName(), next(tutorial));
    }
}
