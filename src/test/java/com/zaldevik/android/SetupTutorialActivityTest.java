/*
 * Tests the setup tutorial that asks for the permissions a tracking feature needs and turns its
 * preference on once they are held. Each test starts the activity for one feature key and presses
 * Continue. It then checks whether the activity requested a runtime permission or started a
 * settings screen, and with which request code. Finally it grants the permission, delivers the
 * result or replays a pause and resume, and checks the next step's description, the feature
 * preference and the return to settings.
 */
package com.zaldevik.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SetupTutorialActivityTest {
    /**
     * These are platform permission names; the never-ask-again test also uses the call-log name as
     * a preferences key.
     */
    private static final String CALL_LOG = "android.permission.READ_CALL_LOG";
    private static final String CONTACTS = "android.permission.READ_CONTACTS";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Builds the activity from its own launch-intent factory and runs it to resumed. The
     * controller is returned so a test can pause and resume it, as a permission dialog would.
     */
    private ActivityController<SetupTutorialActivity> start(String feature) {
        return Robolectric.buildActivity(SetupTutorialActivity.class,
                SetupTutorialActivity.getLaunchTutorialIntent(app, "settings", feature)).setup();
    }

    /**
     * findViewsWithText matches any view whose text contains the Continue string, ignoring case,
     * so only Buttons are clicked. If none is found nothing happens, and the caller's next
     * assertion fails. OldTutorialsTest reuses this helper.
     */
    static void clickContinue(Activity a) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getText(R.string.tutorial_continue), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (v instanceof Button)
                v.performClick();
    }

    /**
     * The step on screen is identified by comparing this description with the string resources.
     */
    private static String description(Activity a) {
        return ((TextView) a.findViewById(R.id.permissions_tutorial_screen_item_description)).getText().toString();
    }

    /**
     * Here the home screen is this package's own HomeActivity, opened with the action that leads
     * to its settings.
     */
    private static void assertWentBackToSettings(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.zaldevik.android.action.NOTIFICATION_TO_SETTINGS", next.getAction());
    }

    private void setUsageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void appsTutorialEnablesTrackingOnceUsageAccessIsGranted() {
        // A new user's usage access (Robolectric allows every app-op unless told).
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        SetupTutorialActivity a = start("pref_cbox_track_apps").get();
        clickContinue(a);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        assertEquals(1015, settings.requestCode);

        // Back without access: the tutorial stays (the settings screen is its only start).
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean("pref_cbox_track_apps", false));
        // This reads the one recorded start, the settings screen. The null that follows shows that
        // nothing else, such as the home screen, opened after the cancelled result.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // With access now allowed, the OK result enables tracking and ends the flow.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("pref_cbox_track_apps", false));
        assertWentBackToSettings(a);
    }

    @Test
    public void callsTutorialAsksForCallLogThenContactsThenEnablesTracking() {
        // The controller is kept so the resume that follows each permission dialog can be
        // replayed.
        ActivityController<SetupTutorialActivity> c = start("pref_cbox_track_calls");
        SetupTutorialActivity a = c.get();
        assertEquals(a.getString(R.string.permissions_tutorial_screen_item_description_read_call_log), description(a));
        clickContinue(a);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{CALL_LOG}, asked.requestedPermissions);
        // Each permission step has its own request code: 1012 for the call log here and 1013 for
        // contacts below.
        assertEquals(1012, asked.requestCode);
        // The system dialog pauses the screen; granting resumes it.
        shadowOf(app).grantPermissions(CALL_LOG);
        c.pause().resume();

        // No permission result is delivered; the step advances only because the resume finds the
        // call log granted.
        assertEquals(a.getString(R.string.permissions_tutorial_screen_item_description_read_contacts), description(a));
        clickContinue(a);
        asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{CONTACTS}, asked.requestedPermissions);
        assertEquals(1013, asked.requestCode);
        // One of the two permissions is not enough, so tracking stays off until contacts is
        // granted too.
        assertFalse(prefs.getBoolean("pref_cbox_track_calls", false));
        shadowOf(app).grantPermissions(CONTACTS);
        c.pause().resume();

        assertTrue(prefs.getBoolean("pref_cbox_track_calls", false));
        assertWentBackToSettings(a);
    }

    @Test
    public void neverAskAgainSendsUserToTheAppsSettingsPage() {
        // Asked before, and the system no longer shows the dialog (no rationale).
        prefs.edit().putBoolean(CALL_LOG, false).apply();
        SetupTutorialActivity a = start("pref_cbox_track_calls").get();
        assertEquals(a.getString(R.string.permissions_via_settings_tutorial_screen_item_description_read_call_log), description(a));
        clickContinue(a);
        // Null shows that no runtime permission request was made, since the system would no longer
        // show the dialog.
        assertNull(shadowOf(a).getLastRequestedPermission());
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // A package: URI for this app opens its own details page, where the permission can be
        // switched on by hand.
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        // The settings route reuses the call-log step's code, 1012.
        assertEquals(1012, settings.requestCode);

        shadowOf(app).grantPermissions(CALL_LOG);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // Granting in settings and returning moves the flow on to the contacts step, this time
        // through the activity result rather than a resume.
        assertEquals(a.getString(R.string.permissions_tutorial_screen_item_description_read_contacts), description(a));
    }
}
