// Stand-in for the help-desk SDK's BeaconActivity (com.melvinia.beacon.ui), the screen of a hosted
// support service that cannot be had. It only says that help is not available here, with the
// email given to Beacon.login, if any.
package com.melvinia.beacon.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.melvinia.beacon.Beacon;

public class BeaconActivity extends Activity {

    /** Starts the screen; never throws, a missing manifest entry is only logged. */
    public static void open(Context context) {
        Intent intent = new Intent(context, BeaconActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("BeaconActivity", "Cannot open help: " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String email = Beacon.getEmail();
        text.setText(email == null ? "Help is not available here."
                : "Help is not available here.\nSigned in as " + email);
        setContentView(text);
    }
}
