/*
 * Opens the settings screen inside HomeActivity, with a StubServer seeded inline with one account,
 * and checks what tapping each preference row does. Each tap may queue work for ClientApiService
 * or Deactivation, start a service or an activity, or write preferences. The queue is emptied
 * right after Home opens, so each later read of it holds only what the taps since the last read
 * queued. One test carries a queued request through to the server and waits for it to arrive.
 * Every tap idles the main looper before the next step.
 */
package com.zaldevik.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zaldevik.android.DNDPermissionTutorialActivity;
import com.zaldevik.android.HomeActivity;
import com.zaldevik.android.R;
import com.zaldevik.android.SetupTutorialActivity;
import com.zaldevik.android.StatusBarService;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.jobservices.Deactivation;
import com.zaldevik.android.jobservices.JobWork;
import com.zaldevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class SettingsFragmentTest {
    private static final String EMAIL = "ann@example.com";
    /**
     * Prefix shared by the action strings and the request-type extra key; queued() strips it from
     * actions.
     */
    private static final String ACTION = "com.zaldevik.android.action.";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;
    private SharedPreferences prefs;

    @Before
    public void activatedDevice() throws Exception {
        // The account key and data key stored below come from this account.
        server = new StubServer("{\"accounts\":[{\"email\":\"" + EMAIL + "\",\"password\":\"pw12\","
                + "\"account_key\":\"acct-key-123456\",\"data_key\":\"data-key-123456\"}]}");
        server.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs.edit().putInt("pref_target_url_toggle", 3).putInt("rtVersionNumber", 251)
                .putString("pref_acct_email", EMAIL)
                .putString("pref_acct_key", server.accountKey(EMAIL))
                .putString("pref_data_key", server.dataKey(EMAIL)).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens Home and taps Settings in the bottom navigation; drops what Home queued on start. */
    private HomeActivity openSettings() {
        // setup() takes the activity through create, start, resume and visible.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.actionSettings).performClick();
        // Runs the main-thread tasks that the tap posted before the new fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Discards the work Home queues when it starts, so the taps' own work can be counted.
        JobWork.take(ClientApiService.class);
        return home;
    }

    private static SettingsFragment settings(HomeActivity home) {
        return (SettingsFragment) home.getSupportFragmentManager().findFragmentById(R.id.homeFragmentContainer);
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(HomeActivity home, String key) {
        RecyclerView list = settings(home).getListView();
        int pos = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        // Scrolling alone does not bind rows; the measure and a layout in a 1000 by 10000 box lay
        // out rows, so the row at pos has a view holder to click.
        list.scrollToPosition(pos);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Actions (or delegated request types) queued for ClientApiService since the last call. */
    private static List<String> queued() {
        List<String> actions = new ArrayList<>();
        for (Intent i : JobWork.take(ClientApiService.class)) {
            String type = i.getStringExtra(ACTION + "paramRequestType");
            // A request-type extra wins; otherwise the action is shortened, e.g.
            // com.zaldevik.android.action.PAUSE_SCAN_INTENT becomes PAUSE_SCAN_INTENT.
            actions.add(type != null ? type : i.getAction().substring(ACTION.length()));
        }
        return actions;
    }

    private static List<String> list(String... items) {
        List<String> l = new ArrayList<>();
        for (String s : items) l.add(s);
        return l;
    }

    @Test
    public void eachPreferenceGivesItsCommand() throws Exception {
        HomeActivity home = openSettings();
        // Two taps toggle the box one way and then back, and each tap queues its own command.
        tap(home, "pref_cbox_pause");
        tap(home, "pref_cbox_pause");
        assertEquals(list("PAUSE_SCAN_INTENT", "UNPAUSE_SCAN_INTENT"), queued());

        prefs.edit().putBoolean("pref_scheduled_log_off", true).commit();
        // Changing the sync schedule also resets the scheduled log-off flag.
        tap(home, "pref_cbox_sync_schedule");
        assertFalse(prefs.getBoolean("pref_scheduled_log_off", true));
        tap(home, "pref_cbox_sync_offline_choices");
        assertEquals(list("UPDATE_CONFIG_INTENT", "UPDATE_CONFIG_INTENT"), queued());

        prefs.edit().putString("pref_local_gcm_registration_id", "fcm-token").commit();
        // The first tap empties the stored registration id and sends the update as a delegated
        // request type; the second tap queues a refresh.
        tap(home, "pref_cbox_notifications");
        assertEquals("", prefs.getString("pref_local_gcm_registration_id", null));
        tap(home, "pref_cbox_notifications");
        assertEquals(list("REQ_UPDATE_GCM_REGISTRATION", "REFRESH_GCM_INTENT"), queued());

        // This preference starts a service directly rather than queuing work.
        tap(home, "pref_cbox_persistent_notification");
        assertEquals(StatusBarService.class.getName(),
                shadowOf(home.getApplication()).getNextStartedService().getComponent().getClassName());

        tap(home, "pref_link_to_zaldevik_web");
        Intent site = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://localhost:8443/login?return_to=/settings&from=android_mobile", site.getDataString());

        tap(home, "pref_troubleshooting");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.homeFragmentContainer) instanceof TroubleFragment);
        assertEquals(home.getString(R.string.troubleshooting), home.getSupportActionBar().getTitle());
        TextView info = home.findViewById(R.id.trouble_info);
        // Polls for up to about five seconds, idling the main looper each time, until the info
        // text has been filled in.
        for (int i = 0; i < 500 && !info.getText().toString().startsWith("App version:"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(info.getText().toString().contains("User email:        " + EMAIL + "\n"));
    }

    @Test
    public void notificationsOffFromAPushTellTheServerAnEmptyRegistration() throws Exception {
        // A push that opens settings is expected to land on the Settings tab.
        Intent push = new Intent(ctx, HomeActivity.class).setAction(ACTION + "NOTIFICATION_TO_SETTINGS");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        assertEquals(R.id.actionSettings, ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).getSelectedItemId());
        // Discards the work Home queued on start, so only the tap's request is counted next.
        JobWork.take(ClientApiService.class);
        prefs.edit().putString("pref_local_gcm_registration_id", "fcm-token").commit();

        tap(home, "pref_cbox_notifications");
        List<Intent> work = JobWork.take(ClientApiService.class);
        assertEquals(1, work.size());
        ClientApiService service = Robolectric.buildService(ClientApiService.class).create().get();
        // Handles the single queued intent on a worker thread with a fresh service instance.
        JobWork.onWorker(() -> {
            service.onHandleWork(work.get(0));
            return null;
        });
        List<StubServer.Received> sent = server.received("/register_gcm");
        // Polls for up to about five seconds, as the request may reach the server only after
        // onHandleWork returns.
        for (int i = 0; i < 500 && sent.isEmpty(); i++) {
            Thread.sleep(10);
            sent = server.received("/register_gcm");
        }
        assertEquals(1, sent.size());
        // The server receives an empty registration id, not the token stored before the tap.
        assertEquals("", sent.get(0).fields.get("gcm_registration_id"));
    }

    @Test
    public void permissionGatedPreferencesOpenTheirTutorials() {
        // No usage access yet, no DND policy access.
        shadowOf(ctx.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_DEFAULT);
        HomeActivity home = openSettings();
        // Without usage access the box stays off; this first tap starts nothing, and only the
        // second opens the tutorial.
        tap(home, "pref_cbox_track_apps");
        assertFalse(prefs.getBoolean("pref_cbox_track_apps", true));
        assertNull(shadowOf(home).getNextStartedActivity());
        tap(home, "pref_cbox_track_apps");
        assertFalse(prefs.getBoolean("pref_cbox_track_apps", true));
        Intent tutorial = shadowOf(home).getNextStartedActivity();
        assertEquals(SetupTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("settings", tutorial.getStringExtra("fromWhere"));
        // The box shows unchecked, so the next tap asks again.
        assertFalse(((CheckBoxPreference) settings(home).findPreference("pref_cbox_track_apps")).isChecked());
        tap(home, "pref_cbox_track_apps");
        assertEquals(SetupTutorialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // With DND policy access the box turns on and the filter can be chosen; without, the tutorial opens.
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // With policy access granted, the box turns on and enables the filter choice without
        // opening any tutorial.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        tap(home, "pref_cbox_dnd_focustime");
        assertTrue(prefs.getBoolean("pref_cbox_dnd_focustime", false));
        assertTrue(settings(home).findPreference("pref_dnd_interruption_filter_choice").isEnabled());
        tap(home, "pref_cbox_dnd_focustime");
        assertFalse(settings(home).findPreference("pref_dnd_interruption_filter_choice").isEnabled());
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        // Without access the box stays off and the DND tutorial opens instead, again marked as
        // coming from settings.
        tap(home, "pref_cbox_dnd_focustime");
        assertFalse(prefs.getBoolean("pref_cbox_dnd_focustime", true));
        tutorial = shadowOf(home).getNextStartedActivity();
        assertEquals(DNDPermissionTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("settings", tutorial.getStringExtra("fromWhere"));
        assertFalse(((CheckBoxPreference) settings(home).findPreference("pref_cbox_dnd_focustime")).isChecked());
        tap(home, "pref_cbox_dnd_focustime");
        assertEquals(DNDPermissionTutorialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutAsksAndDeactivatesOnlyOnOk() {
        HomeActivity home = openSettings();
        tap(home, "pref_sign_out");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the dialog must queue nothing for Deactivation.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(JobWork.take(Deactivation.class).isEmpty());

        tap(home, "pref_sign_out");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming queues exactly one Deactivation job.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, JobWork.take(Deactivation.class).size());
    }
}
