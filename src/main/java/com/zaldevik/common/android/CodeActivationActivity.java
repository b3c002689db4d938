package com.zaldevik.common.android;

import com.zaldevik.android.R;
import com.zaldevik.android.ActivationActivity;
import com.zaldevik.android.jobservices.ClientApiService;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Activity for allowing the user to enter their code activation code.
 */
public class CodeActivationActivity extends Activity {
    private static final String TAG = "rt:CodeActivationActivity";

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_activation);
    }

    @Override
    public void onResume() {
        // The two redirects below do not return, so the rest of this method still runs. The
        // receiver is registered here and unregistered in onPause, so status broadcasts are only
        // handled while the screen is in front.
        super.onResume();

        // if they're already key activated, then go home
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String key = prefs.getString("pref_acct_key", null);
        if (key != null) {
            notifyToaster(R.string.toast_activation_complete).show();
            Intent i = new Intent(getBaseContext(), HomeActivity.class);
            startActivity(i);
        }

        // else if they're not yet email activated, go to the email activation screen
        String email = prefs.getString("pref_acct_email", null);
        if (email == null) {
            Intent i = new Intent(this, ActivationActivity.class);
            startActivity(i);
        }

        // get any existing activation code (which will only be available if there was an error)
        String activationCode = prefs.getString("pref_code_activation", null);
        if (activationCode != null) {
            EditText codeEditText = (EditText) findViewById(R.id.edit_activation_code);
            codeEditText.setText(activationCode);
        }

        // customize the display text
        TextView codePrompt = (TextView) findViewById(R.id.activate_code_for_email);
        String promptDyn1 = this.getString(R.string.activate_code_for_email_dynamic1);
        String promptDyn2 = this.getString(R.string.activate_code_for_email_dynamic2);
        // email may be null here when the redirect above was taken; string concatenation then
        // shows "null".
        codePrompt.setText(promptDyn1+" "+email+"\n"+promptDyn2);

        // Register a receiver for the activation status notification intents
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaldevik.common.android.action.NOTIFY_ACTIVATION_STATUS_INTENT");
        registerReceiver(this.statusReceiver, filter);
        statusReceiverRegistered = true;
    }

    private boolean statusReceiverRegistered = false;

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the activation broadcast receiver
        if (statusReceiverRegistered) {
            try {
                // The flag is cleared before unregistering, so a failed unregister is not retried
                // on the next pause.
                statusReceiverRegistered = false;
                unregisterReceiver(statusReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Could not unregister receiver!", e);
            }
        }
    }

    // Responds to the intents that are fired by the ClientApiService to notify of the
    //  activation success, failure, and retry
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        // Expects the extras "status" (the event name) and "info" (a message shown for retry and
        // server errors).
        public void onReceive(Context context, Intent intent) {
            // the filter used to register should make sure this never happens:
            if (!"com.zaldevik.common.android.action.NOTIFY_ACTIVATION_STATUS_INTENT".equals(intent.getAction()))
                return;

            Bundle extras = intent.getExtras();
            String event = extras.getString("status");
            String infoMessage = extras.getString("info");

            Log.w(TAG,"got broadcast status: "+event);

            // if activation completed, go home
            if ("activation:complete".equals(event)) {
                notifyToaster(R.string.toast_activation_complete).show();
                Intent i = new Intent(CodeActivationActivity.this, HomeActivity.class);
                startActivity(i);
            }
            // if we hit a user taken status, tell the user and restart email activation
            else if ("user:taken".equals(event)) {
                notifyToaster(R.string.toast_user_taken).show();

                // delete email address, and present the email activation page again
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CodeActivationActivity.this);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // The email is removed before ActivationActivity starts, so onResume here sends
                // the user back to email entry until a new one is saved.
                prefsEditor.remove("pref_acct_email");
                prefsEditor.commit();
                Intent i = new Intent(CodeActivationActivity.this, ActivationActivity.class);
                startActivity(i);
            }
            // if retryable error, just notify that it is retrying
            else if ("com.zaldevik.common.android.action.NOTIFY_ACTIVATION_RETRY".equals(event)) {
                notifyToaster(infoMessage).show();
            }
            // if unshown error, notify and stay - user can continue trying if they want
            else if ("server:error".equals(event)) {
                notifyToaster(infoMessage).show();
            }
            // if not a whitelisted error, this is a developer error
            else {
                notifyToaster("Unrecognized error: "+event).show();
            }
        }
    };

    /**
     * This is called after the user fills their activation code and submits it.  It kicks off
     * the ClientApiService to start activating the users key.
     */
    public void clickedDoCodeActivation(View v) {
        // get code value
        EditText codeEditText = (EditText) findViewById(R.id.edit_activation_code);
        // Trimmed so a code that is only whitespace is treated as missing.
        String code = (codeEditText!=null) ? codeEditText.getText().toString().trim() : null;

        // first check that the code was provided
        if ((code == null) || "".equals(code))
            notifyToaster(R.string.toast_code_activation_no_code).show();
        else {
            // store the provided code
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            // The code is saved before the service starts. onResume reads it back from this
            // preference to refill the field.
            editor.putString("pref_code_activation", code);
            editor.commit();

            // and call the client api
            Bundle data = new Bundle();
            Intent caIntent = new Intent(this, ClientApiService.class);
            // Request type 10 is the value ClientApiService gets for this submission.
            data.putInt("com.zaldevik.common.android.api_req_type", WebApiHttpClient.REQ_CODE_ACTIVATION);
            caIntent.putExtras(data);
            startService(caIntent);

            // notify toast
            notifyToaster(R.string.activate_code_wait).show();
        }
    }

    public void clickedHelp(View v) {
        Intent helpIntent = new Intent(this, HelpActivity.class);
        helpIntent.putExtra("from", "activation");
        startActivity(helpIntent);
    }

    protected Toast notifyToaster(int textid) {
        Toast toast = Toast.makeText(this, textid, Toast.LENGTH_LONG);
        // Both toaster overloads use the same top-left placement, offset 8 pixels on each axis.
        toast.setGravity(Gravity.TOP|Gravity.LEFT, 8, 8);
        return toast;
    }

    protected Toast notifyToaster(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP|Gravity.LEFT, 8, 8);
        return toast;
    }
}
