/*
 * Shows a do-not-disturb explanation screen and, when the user continues, opens the system
 * notification-policy access settings. The result comes back through onActivityResult. It stores
 * in the "pref_cbox_dnd_focustime" preference whether FocusTimeService reports the permission as
 * granted, then opens HomeActivity in either case. When Versions.isAndroid23OrNewer() is false,
 * the screen is skipped on resume and HomeActivity opens instead. If the settings screen cannot be
 * opened, a warning is shown in the layout's warning view or, lacking that view, as a toast.
 */
package com.zaldevik.common.android;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevik.android.R;
import com.zaldevik.android.TutorialActivity;
import com.zaldevik.android.util.Versions;

/**
 * Activity explains DND and triggers permission request on Android 6.0+
 */
public class DNDPermissionTutorialActivity extends TutorialActivity {

    private static final String TAG = "rt:DNDPermTutorial";
    /**
     * Request code passed to startActivityForResult; onActivityResult acts only on results that
     * carry this code.
     */
    private static final int DND_PERMISSION_REQUEST = 778;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "DND permission tutorial activity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dnd_permission_tutorial);
    }

    @Override
    @TargetApi(23)
    public void onResume () {
        super.onResume();
        // The notification-policy settings action used below exists only from API 23, so older
        // devices go straight to HomeActivity, and finish() keeps this screen off the back stack.
        if (!Versions.isAndroid23OrNewer()) {
            startActivity(new Intent(this.getBaseContext(), HomeActivity.class));
            finish();
        }
    }

    @TargetApi(23)
    public void clickedDNDPermissionTutorialContinue(View v) {
        Log.i(TAG, "clicked DND permission tutorial continue");
        try {
            // throws android.content.ActivityNotFoundException
            startActivityForResult(
                new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS),
                DND_PERMISSION_REQUEST);
        } catch (ActivityNotFoundException e) {
            // the settings app has no screen for this action; show a warning instead
            Log.e(TAG, "Device has DND permission ready android, but no implementation in settings?");
            // The warning goes in the layout's warning view when there is one; otherwise the toast
            // shows it.
            TextView wv = (TextView)this.findViewById(R.id.warning_view);
            if (wv != null) {
                wv.setText(R.string.warning_broken_dnd_permission, TextView.BufferType.SPANNABLE);
            } else {
                showToast(R.string.warning_broken_dnd_permission);
            }
        }
    }

    @Override
    @TargetApi(23)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DND_PERMISSION_REQUEST) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // The settings screen's resultCode is ignored and the permission is checked directly,
            // so the preference matches the real grant however the user left settings.
            if (FocusTimeService.hasDNDPermission(this)) {
                prefsEditor.putBoolean("pref_cbox_dnd_focustime", true);
                prefsEditor.apply();
                // start home screen with dnd button enabled
                startActivity(new Intent(this.getBaseContext(), HomeActivity.class));
            } else {
                Log.e(TAG, "Returned from DND permission request without the needed permission - disabling DND");
                prefsEditor.putBoolean("pref_cbox_dnd_focustime", false);
                prefsEditor.apply();
                // start home screen with dnd button disabled
                startActivity(new Intent(this.getBaseContext(), HomeActivity.class));
            }
        }
    }

    /**
     * Centered long toast, used only when the layout has no warning view.
     */
    private void showToast(int textid) {
        Toast toast = Toast.makeText(this, textid, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
