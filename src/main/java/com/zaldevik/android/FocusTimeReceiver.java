/*
 * Forwards each received broadcast, action and extras included, to FocusTimeService as queued
 * background work.
 */
package com.zaldevik.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts for notifications (enable/disable DND) and places
 * them into the FocusTimeService
 */
public class FocusTimeReceiver extends BroadcastReceiver {

    private static final String TAG = "rt:FocusTimeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, FocusTimeService.class).setAction(intent.getAction());
        if (intent.getExtras() != null) {
            serviceIntent.putExtras(intent.getExtras());
        }

        // The service's handle method dispatches on the action of the intent passed here.
        FocusTimeService.doAction(context, intent);
    }
}
