/*
 * Robolectric tests for the do-not-disturb permission tutorial. The activity is started with an
 * optional fromWhere extra and the NEW_TASK flag, the way the settings screen starts it. The tests
 * click buttons found by their visible text, then pop Robolectric's queue of started activities to
 * see where the user is sent next. Whether focus-time DND ends up on is decided from the
 * notification policy access state when the settings screen returns, not from the result code.
 */
package com.zaldevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DNDPermissionTutorialActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Started as ui/SettingsFragment starts it. */
    private DNDPermissionTutorialActivity start(String fromWhere) {
        Intent intent = new Intent(app, DNDPermissionTutorialActivity.class);
        if (fromWhere != null)
            intent.putExtra("fromWhere", fromWhere);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(DNDPermissionTutorialActivity.class, intent).setup().get();
    }

    /**
     * Clicks only Buttons, because findViewsWithText also matches any other view that displays the
     * same string.
     */
    private static void click(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getText(text), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (v instanceof Button)
                v.performClick();
    }

    /**
     * Returns the short class name and the action, e.g. ".HomeActivity null" when the intent has
     * no action. If nothing was started, next is null and this throws NullPointerException.
     */
    private static String nextActivity(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next.getComponent().getShortClassName() + " " + next.getAction();
    }

    @Test
    public void dndTutorialEnablesFocusTimeDndOnlyWithPolicyAccess() {
        DNDPermissionTutorialActivity a = start("settings");
        click(a, R.string.tutorial_continue);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.intent.getAction());
        // The policy access settings screen is opened for a result under request code 778, which
        // receiveResult below answers.
        assertEquals(778, settings.requestCode);

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // Access is granted but the result is RESULT_CANCELED, yet the box still turns on. This
        // shows that the access state decides, not the result code.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(prefs.getBoolean("pref_cbox_dnd_focustime", false));
        assertEquals(".HomeActivity com.zaldevik.android.action.NOTIFICATION_TO_SETTINGS", nextActivity(a));

        // Back without access: the box is turned off, and the user still moves on.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(false);
        // RESULT_OK without access turns the box off.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertFalse(prefs.getBoolean("pref_cbox_dnd_focustime", true));
        assertEquals(".HomeActivity com.zaldevik.android.action.NOTIFICATION_TO_SETTINGS", nextActivity(a));
    }

    @Test
    public void skipGoesOnByFromWhereAndHelpOpensHelp() {
        DNDPermissionTutorialActivity a = start("activation");
        click(a, R.string.tutorial_skip);
        // With fromWhere "activation", skip returns to ActivationActivity, and help opens the help
        // screen without an action.
        assertEquals(".ActivationActivity null", nextActivity(a));
        click(a, R.string.tutorial_help);
        assertEquals(".ActivationHelpActivity null", nextActivity(a));

        // Without a fromWhere extra, skip falls back to Home. The null check below shows skip
        // started only that one activity.
        a = start(null);
        click(a, R.string.tutorial_skip);
        assertEquals(".HomeActivity null", nextActivity(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
