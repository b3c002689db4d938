/*
 * Forwards every broadcast it receives to FocusTimeService as an explicit service intent, copying
 * the action and any extras, so that alarm broadcasts reach the service's action handling.
 */
package com.zaldevik.common.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FocusTimeReceiver extends BroadcastReceiver {

    private static final String TAG = "rt:FocusTimeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received broadcast. Intent: " + intent.toString());
        Intent fwd_intent = new Intent(context, FocusTimeService.class).setAction(intent.getAction());

        if (intent.getExtras() != null) { fwd_intent.putExtras(intent.getExtras()); }

        context.startService(fwd_intent);
    }
}
