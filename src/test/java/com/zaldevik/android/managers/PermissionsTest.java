/*
 * Exercises two Permissions branches on an Activity built but never created. canTrackApps is
 * checked while the usage-stats app op is MODE_DEFAULT, first without and then with the
 * PACKAGE_USAGE_STATS permission, so the answer must come from the permission. checkPermission is
 * called while the system reports that a rationale should be shown, and the listener must hear
 * only the previously-denied callback.
 */
package com.zaldevik.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The branches of Permissions that the settings and tutorial tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private static final String CONTACTS = "android.permission.READ_CONTACTS";
    private final Application app = RuntimeEnvironment.getApplication();

    // Its callers (SettingsFragment, ActivationActivity) pass their Activity.
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void usageAccessComesFromThePermissionWhileTheAppOpIsDefault() {
        // MODE_DEFAULT leaves the app op undecided, so the answer falls to the permission.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        Permissions permissions = new Permissions(activity);
        assertFalse(permissions.canTrackApps());
        // The same instance answers differently after the grant, so canTrackApps checks on every
        // call and does not cache its answer.
        shadowOf(app).grantPermissions("android.permission.PACKAGE_USAGE_STATS");
        assertTrue(permissions.canTrackApps());
    }

    @Test
    public void checkPermissionReportsPreviouslyDeniedWhileTheSystemShowsARationale() {
        final List<String> heard = new ArrayList<>();
        // Set on the package manager shadow, which the rationale check consults for this
        // permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CONTACTS, true);
        new Permissions(activity).checkPermission(CONTACTS, new Permissions.PermissionAskListener() {
            public void onPermissionPreviouslyDenied() { heard.add("previously denied"); }
            public void onPermissionDisabled() { heard.add("disabled"); }
            public void onPermissionGranted() { heard.add("granted"); }
            public void onPermissionAsk() { heard.add("ask"); }
        });
        // A single-element list also proves that no other callback ran alongside it.
        assertEquals(Collections.singletonList("previously denied"), heard);
    }
}
