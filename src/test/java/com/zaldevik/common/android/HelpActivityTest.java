/*
 * Exercises HelpActivity for a signed-in device, where the "from" extra decides how the screen
 * behaves. Opened from home, it shows the last send time and opens troubleshooting and the help
 * site. Its sign-out forgets the account, deletes saved summaries, broadcasts an exit and starts a
 * stop service whose run queues a further server request. Opened from activation, it shows the
 * target in a toast and switches it on a long press; with no extra it goes straight to
 * HomeActivity.
 */
package com.zaldevik.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zaldevik.android.R;
import com.zaldevik.android.jobservices.JobWork;
import com.zaldevik.android.TroubleActivity;
import com.zaldevik.android.jobservices.StartedService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class HelpActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void signedIn() {
        // Target toggle 3 is the one the last test's toast shows as the local host; the other
        // values are what a signed-in device holds.
        prefs.edit().putInt("pref_target_url_toggle", 3).putString("pref_acct_key", "acct-12345")
                .putString("pref_data_key", "data-12345").putString("pref_log_sent", "2024-05-01 10:00:00")
                .putInt("rtVersionNumber", 251).commit();
    }

    private HelpActivity openFromHome() {
        // The "from" extra set to home selects the behaviour checked in the first two tests.
        return Robolectric.buildActivity(HelpActivity.class, new Intent(app, HelpActivity.class).putExtra("from", "home")).setup().get();
    }

    @Test
    public void helpShowsTheLastSendAndOpensTroubleshootingAndTheHelpSite() {
        HelpActivity help = openFromHome();
        // The label shows the stored pref_log_sent text unchanged.
        assertEquals("Data last sent: 2024-05-01 10:00:00", ((TextView) help.findViewById(R.id.help_last_data)).getText().toString());
        help.findViewById(R.id.button_open_trouble).performClick();
        assertEquals(TroubleActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        OlderScreens.click(help, R.string.help_activation_site_help);
        Intent site = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The help site is the target host's login page, with a return path to help.
        assertEquals("https://localhost:8443/login?return_to=/help&from=android_mobile", site.getDataString());

        // A long press also forgets the last send time.
        help.findViewById(R.id.button_open_trouble).performLongClick();
        assertNull(prefs.getString("pref_log_sent", null));
        assertEquals(TroubleActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutForgetsTheAccountStopsScanningAndTellsTheAppToExit() throws Exception {
        // A saved summary file, so sign-out has one to delete.
        ReportSummaries.persist("android_this_device_summary", "today", new JSONObject("{\"total\": 1}"), app);
        HelpActivity help = openFromHome();
        OlderScreens.click(help, R.string.help_reregister);

        assertNull(prefs.getString("pref_acct_key", null));
        assertNull(prefs.getString("pref_data_key", null));
        assertTrue(prefs.getBoolean("pref_reactivate", false));
        assertFalse(ReportSummaries.file(app, "android_this_device_summary", "today").exists());
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) sent.add(i.getAction());
        // The exit broadcast is looked for by its action among everything the app has sent.
        assertTrue(sent.contains("com.zaldevik.common.android.action.EXIT_APP"));
        assertTrue(help.isFinishing());

        // Sign-out also starts the stop service; only running it below writes the pause value.
        Intent stop = shadowOf(help).getNextStartedService();
        assertEquals("com.zaldevik.common.android.action.STOP", stop.getAction());
        StartedService.run(stop);
        // -100 is just a default here; any other value shows that pref_pause_in_progress was
        // written.
        assertTrue(prefs.getLong("pref_pause_in_progress", -100L) != -100L);
        // Running the stop service in turn starts a request of type 14.
        assertEquals(14, shadowOf(help).getNextStartedService().getIntExtra(WebApiHttpClient.BUNDLE_REQ_TYPE, -1));
    }

    @Test
    public void helpFromActivationSwitchesTheTargetOnALongPressAndOtherwiseGoesHome() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                new Intent(app, HelpActivity.class).putExtra("from", "activation")).setup().get();
        // Opening from activation shows the current target in a toast.
        assertEquals("Target set: https://localhost:8443", ShadowToast.getTextOfLatestToast());
        help.findViewById(R.id.button_open_trouble2).performLongClick();
        // A long press on button_open_trouble2 moves the toggle from 3 to 4, which the toast names
        // as the production target.
        assertEquals(4, prefs.getInt("pref_target_url_toggle", 0));
        assertEquals("Target set: " + WebApiHttpClient.URL_WEB_PRODUCTION, ShadowToast.getTextOfLatestToast());

        // With no "from" extra, the screen forwards to HomeActivity.
        HelpActivity unknown = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
    }
}
