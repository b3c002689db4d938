/*
 * Runs code activation against a StubServer that knows one active code. The code is typed into
 * CodeActivationActivity, the activate button is pressed, and the service request it starts is run
 * synchronously with StartedService.run. A known code stores the account and data keys, clears the
 * pending code and opens HomeActivity with a toast. An unknown code shows an error toast and stays
 * in preferences for another try.
 */
package com.zaldevik.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.zaldevik.android.R;
import com.zaldevik.android.jobservices.JobWork;
import com.zaldevik.android.jobservices.StartedService;
import com.zaldevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class CodeActivationActivityTest {
    private static final String EMAIL = "kim@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The stub's only code, tied to EMAIL, which the preferences also hold.
        server = new StubServer("{\"activation_codes\": [{\"code\": \"K1M-2024\", \"email\": \"" + EMAIL + "\", \"active\": true}]}");
        server.start();
        // Only the target and the email are stored; no keys exist until activation succeeds.
        prefs.edit().putInt("pref_target_url_toggle", 3).putString("pref_acct_email", EMAIL).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types the code, taps Activate, and runs the request the screen sends as the service would. */
    private CodeActivationActivity submit(String code) throws Exception {
        CodeActivationActivity screen = Robolectric.buildActivity(CodeActivationActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_activation_code)).setText(code);
        OlderScreens.click(screen, R.string.activate_code_submit);
        Intent request = shadowOf(screen).getNextStartedService();
        // The activate button must send request type 10; any other type fails here before the
        // server is touched.
        assertEquals(10, request.getIntExtra(WebApiHttpClient.BUNDLE_REQ_TYPE, -1));
        // Runs the request on the test thread, so the preferences are already written when submit
        // returns.
        StartedService.run(request);
        return screen;
    }

    @Test
    public void aGivenCodeActivatesTheDeviceAndOpensHome() throws Exception {
        CodeActivationActivity screen = submit("K1M-2024");
        assertEquals(server.accountKey(EMAIL), prefs.getString("pref_acct_key", null));
        assertEquals(server.dataKey(EMAIL), prefs.getString("pref_data_key", null));
        // A successful activation removes the pending code.
        assertNull(prefs.getString("pref_code_activation", null));
        // Idling lets the posted toast and the activity start run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.toast_activation_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownCodeIsToldAndKeptForAnotherTry() throws Exception {
        // One character off the stub's code, so the server finds no match.
        submit("K1M-2025");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.error_code_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("pref_acct_key", null));
        // The typed code is kept so it can be offered again.
        assertEquals("K1M-2025", prefs.getString("pref_code_activation", null));
    }
}
