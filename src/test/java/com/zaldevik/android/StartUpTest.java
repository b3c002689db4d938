/*
 * Launches the home screen on a fresh install, with no preferences stored, and checks that it at
 * once starts the activation screen.
 */
package com.zaldevik.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void newUserIsSentToActivation() {
        // setup() runs the activity through create, start and resume, so any redirect made during
        // that lifecycle is already recorded as the next started activity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
    }
}
