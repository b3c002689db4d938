/*
 * Drives the two older permission tutorials through their Continue button and the settings screen
 * each opens for a result. It then plays that result back under a chosen permission state. Both
 * tests show that the outcome follows the granted state read from the system service, not the
 * result code. A cancelled return with access still enables the feature, and an OK return without
 * access disables it. After every result the shared home screen must have been started.
 */
package com.zaldevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.zaldevik.common.android.AppUsageStatsTutorialActivity;
import com.zaldevik.common.android.DNDPermissionTutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The older version's tutorial screens, opened by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OldTutorialsTest {
    /**
     * Robolectric gives each test a fresh application, so the preferences and the shadow service
     * state do not carry over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences the tutorial activities write to, so their changes
     * can be read back here.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Pops the next started intent, so each call checks a different start and throws a
     * NullPointerException if nothing was started. The class is named in full because this package
     * has its own HomeActivity.
     */
    private static void assertWentHome(Activity a) {
        assertEquals(com.zaldevik.common.android.HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets the usage-stats app-op for this app's own uid and package, which is the grant the
     * tutorial looks at when a result comes back.
     */
    private void setUsageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void dndTutorialAsksForPolicyAccessAndSetsFocusTimeDndByIt() {
        Activity a = Robolectric.buildActivity(DNDPermissionTutorialActivity.class,
                new Intent(app, DNDPermissionTutorialActivity.class)).setup().get();
        SetupTutorialActivityTest.clickContinue(a);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.intent.getAction());

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // RESULT_CANCELED with access granted still turns the DND option on, so the result code
        // plays no part.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(prefs.getBoolean("pref_cbox_dnd_focustime", false));
        assertWentHome(a);

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(false);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // A default of true makes this pass only when false was actually stored, not when the key
        // is missing.
        assertFalse(prefs.getBoolean("pref_cbox_dnd_focustime", true));
        assertWentHome(a);
    }

    @Test
    public void appUsageTutorialAsksForUsageAccessAndSetsAppTrackingByIt() {
        Activity a = Robolectric.buildActivity(AppUsageStatsTutorialActivity.class,
                new Intent(app, AppUsageStatsTutorialActivity.class)).setup().get();
        SetupTutorialActivityTest.clickContinue(a);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(prefs.getBoolean("pref_cbox_track_apps", false));
        assertWentHome(a);

        // Back without access: app and detail tracking go off, and the user is told why.
        prefs.edit().putBoolean("pref_cbox_detail", true).commit();
        // MODE_IGNORED counts as no usage access, just as a denied grant would.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertFalse(prefs.getBoolean("pref_cbox_track_apps", true));
        assertFalse(prefs.getBoolean("pref_cbox_detail", true));
        assertEquals(app.getString(R.string.app_usage_permission_mandatory), ShadowToast.getTextOfLatestToast());
        assertWentHome(a);
    }

    @Test
    public void appUsageTutorialWarnsOnTheScreenWhenThereIsNoUsageAccessScreen() {
        // Makes starting an intent that no activity resolves throw instead of being recorded. The
        // usage-access settings screen therefore cannot open, and the tutorial must fall back to
        // its on-screen warning.
        shadowOf(app).checkActivities(true);
        Activity a = Robolectric.buildActivity(AppUsageStatsTutorialActivity.class,
                new Intent(app, AppUsageStatsTutorialActivity.class)).setup().get();
        SetupTutorialActivityTest.clickContinue(a);
        assertEquals(app.getString(R.string.warning_broken_app_usage),
                ((TextView) a.findViewById(R.id.warning_view)).getText().toString());
    }
}
