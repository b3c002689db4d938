/*
 * Robolectric tests of device activation from start to finish. A StubServer plays the server, the
 * test taps through ActivationActivity's screens, and each queued ClientApiService request is run
 * by hand; disk work is drained before the main looper idles. The alarm that polls for approval is
 * found among AlarmManager's scheduled alarms by its request-type extra and fired on demand, so
 * polling moves one step at a time. The tests check the requests the stub received, toasts, keys
 * stored in SharedPreferences, and which activities were started.
 */
package com.zaldevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.jobservices.JobIntentServiceBase_MembersInjector;
import com.zaldevik.android.jobservices.JobWork;
import com.zaldevik.android.managers.WebApiHttpClient.RequestType;
import com.zaldevik.android.util.AppExecutors;
import com.zaldevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * JobWork is installed as a shadow; runWork takes the service work it collected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class ActivationActivityTest {
    /**
     * The stub starts with one existing account. The sign-in test uses its password, and its two
     * keys are what activation must store.
     */
    private static final String DATA = "{\"accounts\": [{\"email\": \"ada@example.com\", \"password\": \"lovelace\","
            + " \"account_key\": \"acct-ada-00001\", \"data_key\": \"data-ada-00001\"}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    /**
     * This instance is injected into the service so that runWork can drain its disk thread.
     */
    private final AppExecutors executors = new AppExecutors();
    private StubServer server;
    private ClientApiService service;
    private ActivationActivity activity;

    @Before
    public void setUp() throws Exception {
        // The debug target localhost:8443, read when the service builds its WebApiHttpClient.
        prefs.edit().putInt("pref_target_url_toggle", 3).commit();
        server = new StubServer(DATA);
        server.start();
        // One service object handles every work item in a test, as a single running service would.
        service = Robolectric.buildService(ClientApiService.class).create().get();
        // The service's work runs on executors the test can wait for.
        JobIntentServiceBase_MembersInjector.injectExecutor(service, executors);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new user opens the app: Home finds no key and opens activation, which starts at the welcome screen. */
    private void openActivation() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        // Reusing the intent Home started gives ActivationActivity the same extras.
        activity = Robolectric.buildActivity(ActivationActivity.class, next).setup().get();
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the string exactly. The
     * first match wins, and buttons count because they are TextViews.
     */
    private View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the button showing this text, then lets the app run what the click queued. */
    private void click(int text) throws Exception {
        View button = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull(activity.getString(text), button);
        // performClick returns false when the view has no click listener, so this also checks that
        // the button is wired.
        assertTrue(button.performClick());
        runWork();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Hands queued ClientApiService work to the service as the system would, until none is left. */
    private void runWork() throws Exception {
        // Idling first runs what the click posted to the main thread, which may be the step that
        // queues the work.
        shadowOf(Looper.getMainLooper()).idle();
        // Repeats because handling one request can queue another; the loop ends when a pass finds
        // nothing queued.
        for (List<Intent> work = JobWork.take(ClientApiService.class); !work.isEmpty();
                work = JobWork.take(ClientApiService.class)) {
            for (Intent w : work) {
                // onWorker runs the handler the way the worker thread would.
                JobWork.onWorker(() -> {
                    service.onHandleWork(w);
                    return null;
                });
            }
            // Waits for disk tasks the handler submitted, then idles the main looper so results
            // they posted back are applied.
            JobWork.drain(executors.diskIO());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ScheduledAlarm checkAlarm() {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Alarms are told apart by the request type saved in the intent inside their
            // PendingIntent, which shadowOf returns.
            if (RequestType.REQ_ACTIVATE_CHECK.name().equals(shadowOf(a.operation).getSavedIntent()
                    .getStringExtra("com.zaldevik.android.action.paramRequestType"))) {
                return a;
            }
        }
        return null;
    }

    /** The check alarm goes off; its broadcast reaches ClientApiReceiver, which queues the check. */
    private void fireCheckAlarm() throws Exception {
        ScheduledAlarm alarm = checkAlarm();
        assertNotNull("no activation check scheduled", alarm);
        // fireAlarm sends the PendingIntent's broadcast; runWork then handles the check it queues.
        alarms.fireAlarm(alarm);
        runWork();
    }

    private Intent startedActivity(Class<?> cls) {
        // Each getNextStartedActivity call removes one intent from the app's queue, so intents
        // skipped here cannot be found by later calls.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Opens activation as a new user and clicks Continue through welcome and the track-time setup. */
    private void toNewAccountScreen() throws Exception {
        openActivation();
        click(R.string.activation_continue);
        click(R.string.activation_continue);
    }

    private void signUp(String email, String password, String confirm, boolean privacy) throws Exception {
        type(R.id.edit_email, email);
        type(R.id.edit_password, password);
        type(R.id.edit_password_confirm, confirm);
        ((CheckBox) activity.findViewById(R.id.acceptPrivacyPolicyCheckbox)).setChecked(privacy);
        click(R.string.activation_create_account);
    }

    private void signIn(String email, String password) throws Exception {
        type(R.id.edit_email, email);
        type(R.id.edit_password, password);
        click(R.string.activation_sign_in);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void newUserSignsUpAndIsActivatedOnceTheServerApproves() throws Exception {
        openActivation();
        click(R.string.activation_continue); // welcome
        assertTrue(activity.findViewById(R.id.buttonTrackApps).performClick()); // usage access is held
        assertTrue(prefs.getBoolean("pref_cbox_track_apps", false));
        click(R.string.activation_continue);
        signUp("grace@example.com", "cobol-59", "cobol-59", true);

        StubServer.Received request = server.received("/device/activate/request").get(0);
        assertEquals("grace@example.com", request.fields.get("email"));
        assertEquals("cobol-59", request.fields.get("password"));
        // expects_account is 0 for a new account and 1 for a sign-in, as the next test checks.
        assertEquals("0", request.fields.get("expects_account"));
        assertEquals(activity.getString(R.string.toast_activation_pending), toast());
        Intent browser = shadowOf(app).getNextStartedActivity(); // the new user confirms in the browser
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser opens the URL that the activation response stored under pref_act_url.
        assertEquals(prefs.getString("pref_act_url", null), browser.getDataString());
        ScheduledAlarm check = checkAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, check.type);
        long wait = check.triggerAtTime - SystemClock.elapsedRealtime();
        // The check must be due more than 4000 ms and at most 5000 ms from now on the elapsed
        // clock.
        assertTrue(wait > 4000 && wait <= 5000);

        fireCheckAlarm(); // still pending: polled again in 5 s
        assertEquals(1, server.received("/device/activate/check").size());
        assertNull(prefs.getString("pref_acct_key", null));
        assertNotNull(checkAlarm());
        // Approval and premium are set on the stub between the two checks, so only the second
        // check sees them.
        server.approve("grace@example.com");
        server.setPremium("grace@example.com", true);
        fireCheckAlarm();

        // The expected keys come from the stub's record of the account, not from fixed strings.
        assertEquals(server.accountKey("grace@example.com"), prefs.getString("pref_acct_key", null));
        assertEquals(server.dataKey("grace@example.com"), prefs.getString("pref_data_key", null));
        assertEquals("true", prefs.getString("premium_enabled", null)); // W3 config pulled
        // With activation done, no further check is scheduled.
        assertNull(checkAlarm());
        Intent home = startedActivity(HomeActivity.class);
        assertEquals("activation", home.getStringExtra("fromWhere"));
        HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertNull(shadowOf(opened).getNextStartedActivity()); // activated: Home stays
    }

    @Test
    public void existingUserSignsInAfterAWrongPassword() throws Exception {
        toNewAccountScreen();
        click(R.string.activation_have_account);
        // The stub rejects the wrong password; the client shows the server's error text in a toast
        // and schedules no check.
        signIn("ada@example.com", "babbage");
        assertEquals("Errors occured on your user account: The password is wrong.", toast());
        assertNull(checkAlarm());

        signIn("ada@example.com", "lovelace");
        // get(1) is the second request; the first was the rejected one.
        assertEquals("1", server.received("/device/activate/request").get(1).fields.get("expects_account"));
        server.approve("ada@example.com");
        fireCheckAlarm();
        // One check after approval is enough to store the existing account's keys from DATA.
        assertEquals("acct-ada-00001", prefs.getString("pref_acct_key", null));
        assertEquals("data-ada-00001", prefs.getString("pref_data_key", null));
        assertNotNull(startedActivity(HomeActivity.class));
    }

    @Test
    public void serverRefusalsAreToldAndTheEmailIsKept() throws Exception {
        toNewAccountScreen();
        // The stub already holds this email, so sign-up is refused as taken.
        signUp("ada@example.com", "another", "another", true);
        assertEquals(activity.getString(R.string.toast_user_taken), toast());
        // After a refusal the email field must keep its text.
        assertEquals("ada@example.com", ((EditText) activity.findViewById(R.id.edit_email)).getText().toString());

        click(R.string.activation_have_account);
        signIn("nobody@example.com", "whatever");
        assertEquals(activity.getString(R.string.toast_user_not_found), toast());
        assertEquals("nobody@example.com", ((EditText) activity.findViewById(R.id.edit_email)).getText().toString());
        // After these refusals no activation code is stored and no check is scheduled.
        assertNull(prefs.getString("pref_act_code", null));
        assertNull(checkAlarm());
    }

    @Test
    public void passwordRulesAndThePrivacyBoxAreCheckedBeforeSending() throws Exception {
        toNewAccountScreen();
        // A password of one space is refused as blank before its mismatch with the empty
        // confirmation is reported, so the blank check comes first.
        signUp("grace@example.com", " ", "", true);
        assertEquals("Password cannot be blank.", toast());
        signUp("grace@example.com", "abc", "abc", true);
        assertEquals("Password must be at least 4 characters.", toast());
        char[] huge = new char[4097];
        Arrays.fill(huge, 'x');
        // 4097 characters is over the limit the message states.
        signUp("grace@example.com", new String(huge), new String(huge), true);
        assertEquals("Password must be shorter than 4096 characters.", toast());
        // Every length check passes, so only the mismatch is left to report.
        signUp("grace@example.com", "abcd", "abce", true);
        assertEquals("Passwords do not match.", toast());
        // The password rules pass, so the empty email is what gets reported.
        signUp("", "abcd", "abcd", true);
        assertEquals(activity.getString(R.string.toast_edit_email_empty), toast());
        // Every field is valid here; only the unchecked privacy box stops sending.
        signUp("grace@example.com", "abcd", "abcd", false);
        assertEquals(activity.getString(R.string.toast_must_agree_to_terms), toast());
        // None of the refusals above reached the server.
        assertTrue(server.received("/device/activate/request").isEmpty());
    }

    @Test
    public void aNewRequestGetsTheFullPollBudget() throws Exception {
        prefs.edit().putInt("pref_act_count", 0).commit(); // an earlier attempt polled until it gave up
        toNewAccountScreen();
        signUp("grace@example.com", "cobol-59", "cobol-59", true);
        fireCheckAlarm();
        // The new request must reset the counter: with 0 left polling would already have stopped,
        // yet after one check 99 remain.
        assertEquals(99, prefs.getInt("pref_act_count", -1));
        assertNotNull(checkAlarm()); // still polling
    }
}
