/*
 * Robolectric tests for the activation help screen: the version line built from the installed
 * package info, the buttons that start the troubleshooting and help-desk screens, and a long press
 * that moves the server target. Before each test, the target toggle (3) and an account email are
 * stored in the default shared preferences. The help desk's signed-in footer and
 * WebApiHttpClient's URL both read from those preferences. Each test builds a fresh activity and
 * reads back what it started from Robolectric's queue of started intents.
 */
package com.zaldevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.melvinia.beacon.ui.BeaconActivity;
import com.zaldevik.android.managers.WebApiHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivationHelpActivityTest {
    private static final String EMAIL = "ann@example.com";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    /**
     * Uses commit() rather than apply(), so both values are written before any activity is built
     * and reads them. The long-press test expects toggle value 3 to give the localhost target.
     */
    @Before
    public void userWithEmail() {
        prefs.edit().putInt("pref_target_url_toggle", 3).putString("pref_acct_email", EMAIL).commit();
    }

    /**
     * Looks a view up by the string it displays rather than by id. found.get(0) throws
     * IndexOutOfBoundsException if no view shows that text, so a renamed or missing string fails
     * the test here.
     */
    private static View withText(ActivationHelpActivity help, int text) {
        ArrayList<View> found = new ArrayList<>();
        help.getWindow().getDecorView().findViewsWithText(found, help.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void helpShowsVersionAndOpensTroubleshootingAndTheHelpDesk() throws Exception {
        ActivationHelpActivity help = Robolectric.buildActivity(ActivationHelpActivity.class).setup().get();
        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        // The expected line is the label string, a space, versionName, a colon and versionCode;
        // for example, versionName 1.2 and versionCode 34 give "label 1.2:34".
        assertEquals(help.getString(R.string.help_zaldevik_version) + " " + info.versionName + ":" + info.versionCode,
                ((TextView) help.findViewById(R.id.help_version_number)).getText().toString());

        help.findViewById(R.id.button_open_trouble).performClick();
        // getNextStartedActivity pops the oldest started intent, so each check sees the intent
        // from the click just before it.
        assertEquals(TroubleActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        withText(help, R.string.help_activation_site_help).performClick();
        Intent beacon = shadowOf(help).getNextStartedActivity();
        assertEquals(BeaconActivity.class.getName(), beacon.getComponent().getClassName());
        // The help desk is built from the captured intent, so it receives the same extras it would
        // get on a device.
        BeaconActivity desk = Robolectric.buildActivity(BeaconActivity.class, beacon).setup().get();
        // The first child of the content frame is taken to be the text view. The assertion message
        // carries the actual text, so a mismatch shows what was rendered.
        TextView shown = (TextView) ((android.view.ViewGroup) desk.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("Signed in as " + EMAIL));
    }

    @Test
    public void longPressOnTroubleshootingSwitchesTheServerTarget() {
        ActivationHelpActivity help = Robolectric.buildActivity(ActivationHelpActivity.class).setup().get();
        assertEquals("https://localhost:8443", WebApiHttpClient.getUrlClientWebUI(ctx));
        assertTrue(help.findViewById(R.id.button_open_trouble).performLongClick());
        // The long press posts its work to the main looper. Idling the looper applies the
        // preference change and shows the snackbar before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The toggle moves from 3 to 4. The URL read afterwards is the same one that must appear
        // in the snackbar message.
        assertEquals(4, prefs.getInt("pref_target_url_toggle", 0));
        String url = WebApiHttpClient.getUrlClientWebUI(ctx);
        assertEquals("https://www.worklog.example:443", url);
        TextView snack = help.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Target changed: " + url + " - Must restart app to apply change", snack.getText().toString());
    }
}
