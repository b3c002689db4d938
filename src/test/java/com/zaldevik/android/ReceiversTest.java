/*
 * Checks the app's broadcast receivers, either by sending system broadcasts through the
 * application or by calling a receiver directly. It then reads the intents JobWork collected for
 * ClientApiService and the preferences the receivers wrote. JobWork is installed as a Robolectric
 * shadow and reached only through static calls, so its record persists across tests unless
 * cleared.
 */
package com.zaldevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.jobservices.JobWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the queued work before each test, so the counts are not inflated by earlier
        // tests.
        JobWork.reset();
    }

    @Test
    public void bootAsksForAConfigPull() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so the receivers run only once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> queued = JobWork.take(ClientApiService.class);
        assertEquals(1, queued.size());
        assertEquals("com.zaldevik.android.action.UPDATE_CONFIG_INTENT", queued.get(0).getAction());
    }

    @Test
    public void clockChangeRestartsTheSendAndScanClocksAndMarksDataStale() {
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        long attempt = prefs.getLong("pref_log_send_attempt", -1);
        // The bounds taken around the broadcast prove the timestamp was written while handling it
        // and was not left over from earlier.
        assertTrue(attempt >= before && attempt <= System.currentTimeMillis());
        // Equal values show that both clocks restart from the same instant.
        assertEquals(attempt, prefs.getLong("usage_scanned", -1));
        for (String key : new String[]{"activitiesDataPullNeeded", "goalsDataPullNeeded", "deviceTypesDataPullNeeded", "webNotificationsDataPullNeeded"}) {
            // Passing the key as the message names the flag that was not set; a missing key reads
            // as false and fails.
            assertTrue(key, prefs.getBoolean(key, false));
        }
    }

    @Test
    public void alarmReceiverRelaysOnlyTheServiceActions() {
        // Called directly, with no broadcast or looper, so the work is queued before take is
        // called.
        ClientApiReceiver receiver = new ClientApiReceiver();
        String[] relayed = {Actions.START_SCANNING_INTENT, Actions.SCHEDULED_LOG_START_INTENT,
                Actions.SCHEDULED_LOG_STOP_INTENT, Actions.DELEGATED_REQUEST_INTENT};
        for (String action : relayed) {
            receiver.onReceive(app, new Intent(action).setClass(app, ClientApiReceiver.class));
        }
        // STOP_INTENT is sent last and must queue nothing, so the count stays at four.
        receiver.onReceive(app, new Intent(Actions.STOP_INTENT).setClass(app, ClientApiReceiver.class));
        List<Intent> queued = JobWork.take(ClientApiService.class);
        assertEquals(relayed.length, queued.size());
        for (int i = 0; i < relayed.length; i++) {
            // The work is queued in the same order the actions arrived.
            assertEquals(relayed[i], queued.get(i).getAction());
        }
    }
}
