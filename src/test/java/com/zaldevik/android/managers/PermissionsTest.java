package com.zaldevik.android.managers;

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

import org.robolectric.RuntimeEnvironment;

import com.zaldevik.android.SetupTutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private static final String CALL_LOG = "android.permission.READ_CALL_LOG";
    private static final String CONTACTS = "android.permission.READ_CONTACTS";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    // Its callers (SettingsFragment, ActivationActivity) pass their Activity.
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private void assertTutorialStartedFor(String feature) {
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(feature, tutorial.getStringExtra(SetupTutorialActivity.PARAM_FEATURE));
        assertEquals("settings", tutorial.getStringExtra("fromWhere"));
        assertFalse(prefs.getBoolean(feature, false));
    }

    @Test
    public void tryToEnableFeatureEnablesWhenAllowedElseStartsTheTutorial() {
        // A new user's usage access (Robolectric allows every app-op unless told).
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        Permissions permissions = new Permissions(activity);
        permissions.tryToEnableFeature("settings", "pref_cbox_track_apps");
        assertTutorialStartedFor("pref_cbox_track_apps");
        // Usage access may also come from the PACKAGE_USAGE_STATS permission (app-op default).
        shadowOf(app).grantPermissions("android.permission.PACKAGE_USAGE_STATS");
        permissions.tryToEnableFeature("settings", "pref_cbox_track_apps");
        assertTrue(prefs.getBoolean("pref_cbox_track_apps", false));

        // Calls need both permissions.
        shadowOf(app).grantPermissions(CALL_LOG);
        permissions.tryToEnableFeature("settings", "pref_cbox_track_calls");
        assertTutorialStartedFor("pref_cbox_track_calls");
        shadowOf(app).grantPermissions(CONTACTS);
        permissions.tryToEnableFeature("settings", "pref_cbox_track_calls");
        assertTrue(prefs.getBoolean("pref_cbox_track_calls", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkPermissionAsksFirstThenReportsPreviouslyDeniedDisabledOrGranted() {
        Permissions permissions = new Permissions(activity);
        final List<String> heard = new ArrayList<>();
        Permissions.PermissionAskListener listener = new Permissions.PermissionAskListener() {
            public void onPermissionPreviouslyDenied() { heard.add("previously denied"); }
            public void onPermissionDisabled() { heard.add("disabled"); }
            public void onPermissionGranted() { heard.add("granted"); }
            public void onPermissionAsk() { heard.add("ask"); }
        };
        assertFalse(permissions.userHasCheckedNeverAskAgainBox(CONTACTS));
        permissions.checkPermission(CONTACTS, listener);
        // Denied once: the system shows a rationale.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CONTACTS, true);
        assertFalse(permissions.userHasCheckedNeverAskAgainBox(CONTACTS));
        permissions.checkPermission(CONTACTS, listener);
        // Denied with "never ask again": no rationale any more.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CONTACTS, false);
        assertTrue(permissions.userHasCheckedNeverAskAgainBox(CONTACTS));
        permissions.checkPermission(CONTACTS, listener);
        shadowOf(app).grantPermissions(CONTACTS);
        assertFalse(permissions.userHasCheckedNeverAskAgainBox(CONTACTS));
        permissions.checkPermission(CONTACTS, listener);
        assertEquals(Arrays.asList("ask", "previously denied", "disabled", "granted"), heard);
    }
}
