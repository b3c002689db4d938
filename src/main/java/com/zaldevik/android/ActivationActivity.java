/*
 * Drives the account activation screens. It shows one of several layouts, collects an email, a
 * password and an optional two-factor code, and hands an activation request to ClientApiService as
 * an intent carrying a flat key/value params array. Results come back as a broadcast, and
 * statusReceiver turns each one into a toast and a redraw of the last screen; the receiver is
 * registered in onResume and unregistered in onPause. The current layout id and the two-factor
 * flag are mirrored into default SharedPreferences so onCreate can restore them, and the email is
 * saved each time it is read. Once a stored account key exists, onResume forwards to HomeActivity
 * instead.
 */
package com.zaldevik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.managers.Permissions;
import com.zaldevik.android.managers.WebApiHttpClient;
import com.zaldevik.android.util.UiUtils;
import com.zaldevik.android.util.Versions;

public class ActivationActivity extends Activity {
    private static final String TAG = "rt:ActivationActivity";
    private SharedPreferences prefs;
    private Permissions permissions;
    /**
     * Layout resource id of the screen to show. It is loaded in onCreate and changed through
     * saveLastScreen so the preference stays in step.
     */
    private Integer last_screen = null;
    /**
     * When true, the two-factor code field is shown and its value is sent with existing-account
     * requests; it is mirrored to the 2fa_challenge_on preference.
     */
    private boolean twoFactorAuthChallengeIsOn = false;
    /**
     * Last values read from the fields, kept so beginActivationView can refill the password after
     * a layout switch.
     */
    private String twoFactorAuthCode;
    private String password;
    /**
     * Guards onPause so unregisterReceiver runs only after onResume has registered the receiver.
     */
    private boolean statusReceiverRegistered = false;

    /**
     * Maps each activation status to a redraw of last_screen plus a toast. setContentView must
     * come before beginActivationView because the latter looks up views in the new layout. A
     * missing extras bundle restarts at the welcome layout and clears the two-factor flag, but
     * does not call saveLastScreen, so last_screen keeps its old value.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent thisIntent) {
            ActivationActivity hostActivity = ActivationActivity.this;
            String action = thisIntent.getAction();
            if ("com.zaldevik.android.action.NOTIFY_ACTIVATION_STATUS_INTENT".equals(action)) {
                Bundle extras = thisIntent.getExtras();
                if (extras == null) {
                    SentryWrapper.logWarn(context, TAG, "Got a null bundle from broadcast intent, restarting activation");
                    hostActivity.setContentView(R.layout.activation_welcome);
                    save2FAChallengeIsOn(false);
                    beginActivationView();
                } else {
                    String status = extras.getString("status");
                    String info = extras.getString("info");
                    SentryWrapper.logInfo(getApplicationContext(), TAG, "got broadcast status: "+status+"; info: "+info);

                    // Turning the flag on before beginActivationView makes the code field visible
                    // on the redrawn screen.
                    if ("user:2fa_required".equals(status)) {
                        hostActivity.setContentView(hostActivity.last_screen);
                        save2FAChallengeIsOn(true);
                        beginActivationView();
                        hostActivity.notifyToaster(info);
                    } else if ("user:taken".equals(status)) {
                        hostActivity.setContentView(hostActivity.last_screen);
                        beginActivationView();
                        hostActivity.notifyToaster(R.string.toast_user_taken);
                    } else if ("user:not_found".equals(status)) {
                        hostActivity.setContentView(hostActivity.last_screen);
                        beginActivationView();
                        hostActivity.notifyToaster(R.string.toast_user_not_found);
                    } else if ("user_machine:conflict".equals(status)) {
                        hostActivity.setContentView(hostActivity.last_screen);
                        beginActivationView();
                        hostActivity.notifyToaster(R.string.toast_account_device_conflict);
                    } else if ("com.zaldevik.android.action.NOTIFY_ACTIVATION_RETRY".equals(status)) {
                        hostActivity.setContentView(hostActivity.last_screen);
                        beginActivationView();
                        hostActivity.notifyToaster(info);
                    } else if ("activation:pending".equals(status)) {
                        hostActivity.setContentView(hostActivity.last_screen);
                        beginActivationView();
                        hostActivity.notifyToaster(R.string.toast_activation_pending);
                    } else if ("user:error".equals(status)) {
                        hostActivity.setContentView(hostActivity.last_screen);
                        beginActivationView();
                        hostActivity.notifyToaster("Errors occured on your user account: " + info);
                    } else if ("server:error".equals(status)){
                        hostActivity.setContentView(hostActivity.last_screen);
                        beginActivationView();
                        hostActivity.notifyToaster("Odd server error, please let us know and try again: " + info);
                        SentryWrapper.logWarn(context, TAG, "Activation error: NOTIFY_SERVER_ERROR");
                    } else  { // unknown failure
                        hostActivity.setContentView(hostActivity.last_screen);
                        beginActivationView();
                        hostActivity.notifyToaster("Unrecognized error: " + status);
                        SentryWrapper.logWarn(context, TAG, "Activation error: Unrecognized error");
                    }
                }
            }
        }
    };

    /**
     * Refills the current layout from stored state: the email from preferences, the password from
     * the field cache, and the two-factor field's visibility from the flag. Each lookup is
     * null-checked because a layout holds only some of these views. Call it after setContentView,
     * since findViewById searches the layout that was just set.
     */
    private void beginActivationView() {
        Log.i(TAG, "Activation view. 2FA challenge on? "+twoFactorAuthChallengeIsOn);
        String val = prefs.getString("pref_acct_email", null);
        if (val != null) {
            EditText edit = (EditText) findViewById(R.id.edit_email);
            if (edit!= null) {
                edit.setText(val);
            }
        }

        EditText pwdEdit = (EditText) findViewById(R.id.edit_password);
        if (pwdEdit!= null) {
            pwdEdit.setText(password);
        }

        EditText twoFactorAuthCodeEdit = (EditText) findViewById(R.id.edit_two_factor_auth_code);
        if (twoFactorAuthCodeEdit!= null) {
            twoFactorAuthCodeEdit.setVisibility(twoFactorAuthChallengeIsOn ? View.VISIBLE : View.GONE);
        }

        TextView acceptPrivacyPolicyTextView = (TextView)findViewById(R.id.acceptPrivacyPolicyText);
        if (acceptPrivacyPolicyTextView != null) {
            // Lets links inside the privacy policy text respond to taps.
            acceptPrivacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // init dynamic views
        if (last_screen == R.layout.activation_track_time_setup) {
            initTrackTimeSetupScreen();
        }
    }

    /**
     * The outcome of this one-time server check arrives later through statusReceiver.
     */
    private void checkActivationOnce() {
        ClientApiService.doAction(this, "com.zaldevik.android.action.ACTIVATION_CHECK_ONCE_INTENT");
    }

    /**
     * Validates a new-user password in order: not blank, at least 4 and at most 4096 characters
     * after trimming, and equal to the confirm field. Only the first failing rule shows a toast,
     * and the method returns false. Example: "abc" gives the 4-character toast; "abcd" with
     * confirm "abce" gives the mismatch toast.
     */
    private boolean checkPasswordField() {
        String msg = null;
        if ("".equals(getPasswordFieldValue())) {
            msg = "Password cannot be blank.";
        } else if (getPasswordFieldValue().length() < 4) {
            msg = "Password must be at least 4 characters.";
        } else if (getPasswordFieldValue().length() > 4096) {
            msg = "Password must be shorter than 4096 characters.";
        } else {
            // The confirm text is trimmed the same way as the password, so surrounding spaces do
            // not cause a mismatch.
            EditText edit = (EditText) findViewById(R.id.edit_password_confirm);
            String confirm = edit.getText().toString().trim();
            if (!getPasswordFieldValue().equals(confirm)) {
                msg = "Passwords do not match.";
            }
        }
        if (msg != null) {
            notifyToaster(msg);
            return false;
        }
        return true;
    }

    /** Calls commit() on the autofill manager so the autofill dialog goes away after we've hit
     * an Activate button. */
    private void commitAutofill() {
        // AutofillManager exists only from API 26, so older devices skip this step.
        if (Versions.isAndroid26OrNewer()) {
            AutofillManager autofillManager = getBaseContext().getSystemService(AutofillManager.class);
            if (autofillManager != null) {
                Log.i(TAG, "Attempting to commit autofill. Autofill supported: " + autofillManager.isAutofillSupported() + "; enabled: " + autofillManager.isEnabled());
                autofillManager.commit();
            }
        }
    }

    /**
     * Reads the code field if the current layout has one; otherwise it returns the last code read,
     * which is null if none has been read yet.
     */
    private String get2FAFieldValue() {
        EditText edit = (EditText) findViewById(R.id.edit_two_factor_auth_code);
        if (edit!= null) twoFactorAuthCode = edit.getText().toString().trim();
        return twoFactorAuthCode;
    }

    /**
     * Returns the trimmed email, or null when the field is missing or blank. A non-blank value is
     * also saved as pref_acct_email, which is how the email survives screen switches and restarts.
     */
    private String getEmailField() {
        EditText edit = (EditText) findViewById(R.id.edit_email);
        if (edit == null) return null;
        String rv = edit.getText().toString().trim();
        if ("".equals(rv)) {
            rv = null;
        } else {
            // save the edit
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pref_acct_email", rv);
            editor.apply();
        }
        return rv;
    }

    /**
     * Refreshes the password cache from the field when it is present, otherwise returns the cached
     * value.
     */
    private String getPasswordFieldValue() {
        EditText edit = (EditText) findViewById(R.id.edit_password);
        if (edit!= null) password = edit.getText().toString().trim();
        return password;
    }

    /**
     * Queues an activation request for an existing account. It returns false only when the email
     * is blank; otherwise it returns true and leaves the server's answer to statusReceiver.
     */
    private boolean handleExistingUserActivate() {
        String email = getEmailField();
        if (email == null) {
            notifyToaster(R.string.toast_edit_email_empty);
            return false;
        }

        String password;
        Log.i(TAG, "Running activate for email: " + email);
        commitAutofill();
        password = getPasswordFieldValue();

        Intent intent = new Intent(this, ClientApiService.class);
        intent.setAction("com.zaldevik.android.action.DELEGATED_REQUEST_INTENT");
        intent.putExtra("com.zaldevik.android.action.paramRequestType", WebApiHttpClient.RequestType.REQ_ACTIVATE_REQUEST.toString());
        // The two-factor code is added only while a challenge is active. expects_account is "1"
        // here and "0" in handleNewUserActivate.
        if (twoFactorAuthChallengeIsOn) {
            intent.putExtra("params", new String[]{
                    "username", email,
                    "email", email,
                    "password", password,
                    "two_factor_auth_code", get2FAFieldValue(),
                    "expects_account", "1"
            });
        } else {
            intent.putExtra("params",  new String[]{
                    "username", email,
                    "email", email,
                    "password", password,
                    "expects_account", "1"
            });
        }
        ClientApiService.doIntent(this, intent);

        return true;
    }

    /**
     * Sends the same request as handleExistingUserActivate, but with expects_account "0" and never
     * a two-factor code. The password rules are checked first by the caller, clickedNeedAccount.
     */
    private boolean handleNewUserActivate() {
        String email = getEmailField();
        if (email == null) {
            notifyToaster(R.string.toast_edit_email_empty);
            return false;
        }

        CheckBox cb = findViewById(R.id.acceptPrivacyPolicyCheckbox);
        // A layout without the checkbox does not block the request; only an unticked checkbox
        // does.
        if ((cb != null) && !cb.isChecked()) {
            notifyToaster(R.string.toast_must_agree_to_terms);
            return false;
        }

        String password;
        Log.i(TAG, "Running activate for email: " + email);
        commitAutofill();
        password = getPasswordFieldValue();

        Intent intent = new Intent(this, ClientApiService.class);
        intent.setAction("com.zaldevik.android.action.DELEGATED_REQUEST_INTENT");
        intent.putExtra("com.zaldevik.android.action.paramRequestType", WebApiHttpClient.RequestType.REQ_ACTIVATE_REQUEST.toString());
        intent.putExtra("params",  new String[]{
                "username", email,
                "email", email,
                "password", password,
                "expects_account", "0"
        });
        ClientApiService.doIntent(this, intent);

        return true;
    }

    /** Fills the container with an "enable" or "enabled" button depending on the feature's
     * current setting, and toggles the feature when the container is tapped.
     * @param feature The preference key of the feature.
     * @param buttonContainer The container that holds the button.
     * @param tapToMessage Content description when the feature is disabled.
     * @param isEnabledMessage Content description when the feature is enabled.
     */
    private void initFeatureButton(final String feature, ViewGroup buttonContainer, int tapToMessage, int isEnabledMessage) {
        // Clearing the container first lets this method run again after each tap without stacking
        // a second button.
        buttonContainer.removeAllViews();

        // enabled is read once here and captured by the click listener. The listener rebuilds the
        // button afterwards, so the next tap reads fresh state.
        boolean enabled = prefs.getBoolean(feature, false);
        if (enabled) { // disable
            LinearLayout button = (LinearLayout)getLayoutInflater().inflate(R.layout.button_enabled, buttonContainer);
            makeButtonAccessible(button, isEnabledMessage);
        } else { // enable
            LinearLayout button = (LinearLayout)getLayoutInflater().inflate(R.layout.button_enable, buttonContainer);
            makeButtonAccessible(button, tapToMessage);
        }
        buttonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean clickingDisabled = false;
                if (clickingDisabled) {
                    Log.i(TAG, "Button for feature "+feature+" is disabled");
                } else if (enabled) { // disable
                    Log.i(TAG, "Turning off feature "+feature);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(feature, false);
                    editor.apply();
                } else {
                    // Enabling is delegated to Permissions rather than written directly to the
                    // preference.
                    permissions.tryToEnableFeature("activation", feature);
                }
                initTrackTimeSetupScreen();
            }
        });
    }

    /**
     * Only the app-tracking feature gets a button on this screen.
     */
    private void initTrackTimeSetupScreen() {
        // selection buttons
        initFeatureButton("pref_cbox_track_apps", (ViewGroup)findViewById(R.id.buttonTrackApps),
                R.string.tap_to_enable_app_tracking, R.string.app_tracking_is_enabled);
    }

    private void makeButtonAccessible(LinearLayout button, int tooltip) {
        // The description goes on the first child of the inflated button; a button with no
        // children is left unchanged.
        View tv = button.getChildAt(0);
        if (tv != null) {
            tv.setContentDescription(getString(tooltip));
        }
    }

    /**
     * Clears the saved activation screen and turns off both tracking features, so the next
     * onCreate falls back to the welcome layout. It is static so it can run without an activity
     * instance.
     */
    public static void resetFlow(Context ctx) {
        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        prefs.remove("pref_last_activation_screen");
        prefs.putBoolean("pref_cbox_track_apps", false);
        prefs.putBoolean("pref_cbox_track_calls", false);
        prefs.apply();
    }

    /**
     * Updates the field and the preference together so a restart keeps the challenge state.
     */
    private void save2FAChallengeIsOn(boolean twoFactorAuthChallengeIsOn) {
        this.twoFactorAuthChallengeIsOn = twoFactorAuthChallengeIsOn;
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("2fa_challenge_on", this.twoFactorAuthChallengeIsOn);
        editor.apply();
    }

    /**
     * Every screen change in this class goes through here, except the null-extras path in
     * statusReceiver.
     */
    private void saveLastScreen(int last_screen){
        this.last_screen = last_screen;
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("pref_last_activation_screen", this.last_screen);
        editor.apply();
    }

    public void clickedContinueToActivation(View v) {
        saveLastScreen(R.layout.activation);
        setContentView(R.layout.activation);
        beginActivationView();
    }

    /**
     * The "sent" toast appears only when the request was actually queued.
     */
    public void clickedHaveAccount(View view) {
        Log.i(TAG, "Running have account hook");
        if (handleExistingUserActivate()) notifyToaster(R.string.toast_activation_sent);
    }

    public void clickedHelp(View view) {
        Intent i = new Intent(this, ActivationHelpActivity.class);
        i.putExtra("from", "activation");
        startActivity(i);
    }

    public void clickedLinkUser(View view) {
        // Reading both fields before the switch saves the email to preferences and the password to
        // the cache, so beginActivationView can refill them on the new layout.
        getEmailField(); // persist the email and keep the password
        getPasswordFieldValue();
        saveLastScreen(R.layout.activation_existing_account);
        setContentView(R.layout.activation_existing_account);
        beginActivationView();
    }

    public void clickedNeedAccount(View view) {
        Log.i(TAG, "Running need account hook");
        if (checkPasswordField()) {
            if (handleNewUserActivate()) notifyToaster(R.string.toast_activation_sent);
        }
    }

    public void clickedNewUserAsk(View v) {
        // Does the same as clickedLinkUser but moves to the new-account layout.
        getEmailField(); // persist the email and keep the password
        getPasswordFieldValue();
        saveLastScreen(R.layout.activation);
        setContentView(R.layout.activation);
        beginActivationView();
    }

    /**
     * Moves from the welcome screen to the tracking setup screen, which beginActivationView then
     * populates.
     */
    public void clickedWelcomeContinue(View v) {
        saveLastScreen(R.layout.activation_track_time_setup);
        setContentView(R.layout.activation_track_time_setup);
        beginActivationView();
    }

    /**
     * Both overloads show a long toast centred on screen; this one takes a string resource id.
     */
    public void notifyToaster(final int id) {
        Toast toast = Toast.makeText(this, id, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void notifyToaster(final String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No layout is set here; onResume draws last_screen. With nothing saved, the flow starts
        // at the welcome layout.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        last_screen = prefs.getInt("pref_last_activation_screen", R.layout.activation_welcome);
        twoFactorAuthChallengeIsOn = prefs.getBoolean("2fa_challenge_on", false);

        UiUtils.setTheme(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (statusReceiverRegistered) {
            try {
                // Clearing the flag before unregistering keeps a later onPause from trying again,
                // even if unregisterReceiver throws.
                statusReceiverRegistered = false;
                unregisterReceiver(statusReceiver);
            } catch(IllegalArgumentException e) {
                Log.w(TAG, "Could not unregister receiver!", e);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs between onCreate and onResume, so the restored id is what onResume shows.
        // Going through saveLastScreen keeps the preference matching it.
        saveLastScreen(savedInstanceState.getInt("lastScreen", R.layout.activation_welcome));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onResume() {
        super.onResume();

        // Redraws from last_screen on every resume.
        setContentView(last_screen);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        permissions = new Permissions(this);

        String key = prefs.getString("pref_acct_key", null);
        // A stored account key means activation is finished. The code clears the challenge, opens
        // HomeActivity and returns before the receiver is registered.
        if (key != null) {
            save2FAChallengeIsOn(false);
            notifyToaster(R.string.toast_activation_complete);
            startActivity(new Intent(getBaseContext(), HomeActivity.class));
            return;
        }

        String actCode = prefs.getString("pref_act_code", null);
        // pref_act_count defaults to -1 when unset. A count of 0 shows only the retry toast and
        // does not refill the fields. A count of -1 or any positive count refills them and shows
        // the pending toast; other negative counts refill them with no toast.
        int actCount = prefs.getInt("pref_act_count", -1);

        if (actCode != null) {
            checkActivationOnce(); // interrogate server, delegate results

            if (actCount == 0) {
                notifyToaster(R.string.toast_activation_retry);
            } else {
                beginActivationView();
                if (actCount == -1 || actCount > 0) {
                    notifyToaster(R.string.toast_activation_pending);
                }
            }
        } else {
            beginActivationView();
            // pref_reactivate is a one-time flag: its toast is shown once and then the key is
            // removed.
            boolean reActivating = prefs.getBoolean("pref_reactivate", false);
            if (reActivating) {
                notifyToaster(R.string.toast_activation_reactivate);
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.remove("pref_reactivate");
                editor.apply();
            }
        }

        // Registration comes last and only on paths that stay on this screen; onPause undoes it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaldevik.android.action.NOTIFY_ACTIVATION_STATUS_INTENT");
        registerReceiver(statusReceiver, filter);
        statusReceiverRegistered = true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The screen id saved here is read back in onRestoreInstanceState.
        bundle.putInt("lastScreen", last_screen);
        getEmailField(); // persist changes
    }
}
