/*
 * Adds the package name of every accessibility event it receives to a static set. It keeps a
 * static reference to the connected instance so that static calls elsewhere in the app can clear
 * the set or switch the service off.
 */
package com.zaldevik.common.android;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * The accessibility scanner of the settings screen's detail option: it notes each app that
 * comes to the front while the user allows it, until the option is switched off.
 */
public class ScannerAccessibilityService extends AccessibilityService {

    /**
     * Every access takes the class lock, both in clearDiscovered and in onAccessibilityEvent.
     */
    private static final Set<String> discovered = new HashSet<String>();

    private static ScannerAccessibilityService running;

    public static synchronized void clearDiscovered() {
        discovered.clear();
    }

    /** Stops the running scanner and takes it out of the enabled accessibility services. */
    public static void stop() {
        if (running != null) {
            // disableSelf needs API 24. running is cleared right away instead of waiting for
            // onUnbind.
            running.disableSelf();
            running = null;
        }
    }

    @Override
    protected void onServiceConnected() {
        running = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getPackageName() != null) {
            synchronized (ScannerAccessibilityService.class) {
                discovered.add(event.getPackageName().toString());
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clears the reference when the system unbinds, so stop does nothing after that.
        running = null;
        return super.onUnbind(intent);
    }
}
