/*
 * Guides the end-user through timing one activity: pick or type a name, start the clock, stop it,
 * then add productivity and details and write a log entry. Every input and the current state go
 * into the default shared preferences as soon as they change. Each draw method rebuilds its form
 * from those preferences, so onPause only has to save the state number and onResume redraws the
 * matching form. While the elapsed form is shown, a Timer refreshes it; while the Activity is
 * paused mid-track, a notification stands in for it. Recognized speech is fed back into the same
 * text fields.
 */
package com.zaldevik.common.android;

import com.zaldevik.android.R;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.jobservices.TimeLogManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import androidx.core.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.time.DurationFormatUtils;

//
// TrackActivity moves through three states:
//
//    0. START form (drawStart); clickedStartButton moves on to 1
//    1. STOP form showing the elapsed time (drawStop); clickedStopButton moves on to 2
//    2. SUBMIT form (drawSubmit); clickedSubmitButton writes the entry and returns to 0
//
// clickedCancel drops the tracking data and returns to 0.
//
// Inputs are saved to the preferences as they change, so that the end-user's entries
// survive the Activity being shut down.
//

public class TrackActivity
        extends Activity {
    public static final String TAG = "rt:TrackActivity";

    /**
     * Saved by onPause as 0, 1 or 2 (TRACK_START, TRACK_STOP, TRACK_SUBMIT) and read back by
     * onResume, which falls back to TRACK_START.
     */
    public static final String KEY_TRACK_STATE = "track_state";

    /**
     * Wall-clock milliseconds from System.currentTimeMillis, set by clickedStartButton and
     * clickedStopButton and removed by clearTracking; a missing value reads as 0.
     */
    public static final String KEY_TRACK_START_TIME = "track_start";
    public static final String KEY_TRACK_STOP_TIME = "track_stop";

    /**
     * Text last typed into the new-activity field; clickedStartButton moves it to
     * KEY_RECENT_CHOICES and removes it.
     */
    public static final String KEY_CURRENT_NEW_ACTIVITY = "track_current_new";

    public static final String KEY_TRACK_ACTIVITY = "track_activity";
    /**
     * KEY_CURRENT_DETAILS keeps the details field text as typed, even when empty, so the field can
     * be refilled; KEY_TRACK_DETAIL holds the same text, stored as null when empty, and is what
     * goes into the log entry.
     */
    public static final String KEY_CURRENT_DETAILS = "track_current_details";
    public static final String KEY_TRACK_PRODUCTIVITY = "track_productivity";
    public static final String KEY_TRACK_DETAIL = "track_detail";

    /**
     * Appended to the activity list only when fewer than two other choices were found; the array
     * length also sets the list's initial capacity.
     */
    private static final String[] startDefaultChoices = new String[] { "Meeting", "Exercise", "Food", "Family", "Fun" };
    /**
     * Index 0 means no productivity: the picker stores null for it, so only the labels at indexes
     * 1 to 5 reach the log entry.
     */
    private static final String[] productivityChoices = new String[] {
            "(Let us decide)",
            "very productive",
            "productive",
            "neutral",
            "unproductive",
            "very unproductive" };
    /**
     * Holds one name, not a list: each start with a typed name overwrites it.
     */
    public static final String KEY_RECENT_CHOICES = "track_recent_choices";

    private static final int TRACK_START = 0;
    private static final int TRACK_STOP = 1;
    private static final int TRACK_SUBMIT = 2;

    /**
     * Mirrors the value saved under KEY_TRACK_STATE; each click handler sets it before drawing the
     * next form.
     */
    private int track_state;

    /**
     * Set in onCreate; decides whether the text fields get a voice input button or, on the start
     * form, the no-voice hint.
     */
    private boolean has_voice;
    /**
     * The request codes let onActivityResult tell which field the recognized text belongs to.
     */
    private static final int VOICE_REQUEST_CODE_ACTIVITY = 1001;
    private static final int VOICE_REQUEST_CODE_DETAILS = 1002;

    /**
     * Index shown as checked in the activity and productivity dialogs; the productivity index
     * starts at Java's default 0, so its dialog first shows "(Let us decide)" checked.
     */
    int activity_list_choice;
    int productivity_list_choice;

    /**
     * Helper method to grab a copy of the app preferences
     */
    final SharedPreferences getPrefs() {
        // Every read and write in this class goes through the app-wide default preferences, so the
        // state outlives this Activity instance.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        track_state = TRACK_START; // Set right for first draw
        activity_list_choice = -1; // -1 means unset; all other numbers not checked against list length

        PackageManager pm = getPackageManager();
        // Voice support means that at least one installed activity can handle the speech
        // recognition intent.
        if (pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() > 0) {
            has_voice = true;
        } else {
            has_voice = false;
        }

        Log.v(TAG, "Device has voice control: " + has_voice);

        // onResume runs right after this and redraws from the saved state, so this first draw may
        // be replaced by the STOP or SUBMIT form.
        drawStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putInt(KEY_TRACK_STATE, track_state);
        // Committed synchronously so the state is stored before the Activity can be killed in the
        // background.
        edit.commit(); // Blocking write

        // Timer management
        if (elapsedTimer != null) {
            // drawStop starts a new Timer on every call, so the running one is cancelled here and
            // dropped; otherwise it would keep ticking while the Activity is paused.
            elapsedTimer.cancel();
            elapsedTimer = null;
        }

        // Only a running track gets a notification; the START and SUBMIT states post nothing.
        switch (track_state) {
            case TRACK_STOP:
                // Show the running track in the notifier
                manageNotifier();
                break;
        }

    }

    // Restore the saved state and redraw its form
    @Override
    public void onResume() {
        super.onResume();

        // onActivityResult runs before onResume, so text the recognizer put into a field has
        // already been saved by that field's watcher, and the redraw below restores it.
        track_state = getPrefs().getInt(KEY_TRACK_STATE, TRACK_START);

        switch (track_state) {
            case TRACK_START:
                drawStart();
                break;

            case TRACK_STOP:
                drawStop();
                break;

            case TRACK_SUBMIT:
                drawSubmit();
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Adds the action bar entries; onOptionsItemSelected handles only the settings item and
        // passes every other item to the superclass.
        inflater.inflate(R.menu.track_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();

        if (R.id.action_bar_settings == id) {

            Intent settings = new Intent(this, PreferencesActivity.class);
            settings.putExtra("from", "home");
            startActivity(settings);

            handled = true;

        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    // -----------------------------------------------------------------------------------------
    // 0. FORM
    //
    // -----------------------------------------------------------------------------------------
    final void updateActivityChoice(String choice) {
        SharedPreferences.Editor edit = getPrefs().edit();
        // An empty name is stored as null, which removes the key, so later reads see no activity
        // and clickedStartButton refuses to start.
        if ("".equals(choice)) {
            choice = null;
        }
        edit.putString(KEY_TRACK_ACTIVITY, choice);
        edit.commit(); // blocking write

        TextView view;
        // If the current layout has no review label, only the preference is updated.
        if (null == (view = (TextView) findViewById(R.id.track_chosen_activity_review))) {
            Log.e(TAG, "lost view?");
        } else {
            // The label shows whether the start button will work: "Start [pick activity]" while no
            // activity is set, "Start Activity" once one is.
            if (choice == null) {
                view.setText("Start [pick activity]");
            } else {
                view.setText("Start Activity");
            }
        }
    }

    /**
     * Called with the full field text after each edit; value must not be null, and an empty string
     * is stored as null so the entry gets no details.
     */
    public void updateDetailChoice(String value) {
        String check = null;
        if (!value.equals("")) {
            check = value;
        }

        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(KEY_TRACK_DETAIL, check);
        edit.commit();
    }

    /**
     * A null value removes the key, which clickedSubmitButton reads as no productivity.
     */
    public void updateProductivityChoice(String value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(KEY_TRACK_PRODUCTIVITY, value);
        edit.commit();
    }

    private void drawStart() {
        SentryWrapper.breadcrumb(getApplicationContext(), "TrackActivity drawStart()");

        SharedPreferences prefs = getPrefs();

        setContentView(R.layout.v4_track_start);

        final TextView activity_text;

        // Use a prior choice if one was saved
        String choice_track_activity = prefs.getString(KEY_TRACK_ACTIVITY, null);
        // Refreshes the review label for a restored choice; if none was saved, the label keeps its
        // layout text.
        if (choice_track_activity != null) {
            updateActivityChoice(choice_track_activity);
        }

        // List choices: the most recent entry, then the offline labels, then the defaults
        // when fewer than two choices were found
        activity_text = (TextView) findViewById(R.id.track_choose_activity_list);

        ArrayList<String> choices = new ArrayList<String>(startDefaultChoices.length);
        {
            String recent = prefs.getString(KEY_RECENT_CHOICES, null);
            if (recent != null) {
                // At most one recent name is added.
                choices.add(recent);
            }
        }
        {
            // The offline-choices preference defaults to true, so the ConfigHelper labels are used
            // unless the end-user turns them off.
            if (prefs.getBoolean("pref_cbox_sync_offline_choices", true)) {
                ConfigHelper helper = new ConfigHelper(TrackActivity.this);
                if (helper.timepie_labels != null) {
                    choices.addAll(Arrays.asList(helper.timepie_labels));
                }
            }

            // For example, one recent name and no labels give a size of 1, so the five defaults
            // are appended, making six entries; duplicates are not removed.
            if (choices.size() < 2) {
                choices.addAll(Arrays.asList(startDefaultChoices));
            }
        }


        // The list is fixed when the form is drawn; a typed name reaches it only through
        // KEY_RECENT_CHOICES on a later draw after a start.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                choices.toArray(new String[choices.size()]));

        activity_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(TrackActivity.this);
                builder.setTitle("Choose activity...");

                // An activity_list_choice of -1 opens the dialog with nothing checked.
                builder.setSingleChoiceItems(adapter, activity_list_choice,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String name = adapter.getItem(which);

                                // Remember the chosen index so the dialog shows it checked
                                activity_list_choice = which;

                                activity_text.setText(name);
                                // Stores the picked name as the activity; unlike typed text, it is
                                // not written to KEY_CURRENT_NEW_ACTIVITY.
                                updateActivityChoice(name);

                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });



        final ClickableButtonEditText edit_text = (ClickableButtonEditText) findViewById(
                R.id.track_choose_activity_new);

        // The saved text is restored before the watcher below is attached, so restoring it neither
        // rewrites the activity choice nor resets the list label.
        String current_track_new_activity = prefs.getString(KEY_CURRENT_NEW_ACTIVITY, null);
        if (current_track_new_activity != null) {
            edit_text.setText(current_track_new_activity);
        }

        if (has_voice) {
            // Use the right drawable as a voice input button with a fuzzed clickable region
            edit_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_input, 0);
            edit_text.setFuzz(20);

            edit_text.consumeEvent();

            // Listener
            edit_text.setDrawableClickListener(new DrawableClickListener() {
                                                   public void onClick(DrawablePosition target) {
                                                       switch (target) {
                                                           case RIGHT:
                                                               // show() is needed because notifyToaster only builds
                                                               // the Toast.
                                                               notifyToaster("Activity by voice").show();

                                                               startVoiceInput(
                                                                       VOICE_REQUEST_CODE_ACTIVITY,
                                                                       "Speak now");
                                                               break;

                                                           default:
                                                               break;
                                                       }
                                                   }
                                               }
            );

        } else {
            edit_text.setHint(R.string.track_choose_new_hint_novoice);
        }

        // Monitor and remember input

        edit_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // N/A
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // N/A
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "after changed is called with " + edit_text.getText());

                if (edit_text.getText() != null) {
                    String input = edit_text.getText().toString();
                    // Clearing the field stores nothing, so the last typed name stays as both the
                    // activity choice and KEY_CURRENT_NEW_ACTIVITY.
                    if (!"".equals(input)) { // ignore empty input
                        SharedPreferences.Editor edit = getPrefs().edit();
                        edit.putString(KEY_CURRENT_NEW_ACTIVITY, input);
                        edit.commit();

                        // Set inputted heading
                        updateActivityChoice(input);

                        // Treat the input like a choice: clear the list choice and reset the list text
                        activity_list_choice = -1;
                        TextView view;
                        if (null == (view = (TextView) findViewById(R.id.track_choose_activity_list))) {
                            Log.e(TAG, "view has gone away, cannot update list");
                        } else {
                            view.setText(R.string.track_choose_from_list);
                        }
                    }
                }
            }

        });

        // Keep the soft keyboard hidden until a field is tapped
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Holds a value only while the elapsed form is running; drawStop creates it, and onPause
     * cancels it and sets it to null.
     */
    Timer elapsedTimer;

    private void drawStop() {
        SentryWrapper.breadcrumb(getApplicationContext(), "TrackActivity drawStop()");

        SharedPreferences prefs = getPrefs();

        setContentView(R.layout.v4_track_stop);

        TextView view;

        view = (TextView) findViewById(R.id.track_stop_activity_name);
        // clickedStartButton only moves on when this key is set, so the fallback text shows only
        // if the preference has gone.
        view.setText(prefs.getString(KEY_TRACK_ACTIVITY, "(Activity not set)"));

        final TextView elapsedView = (TextView) findViewById(R.id.track_stop_elapsed);

        // 0 when no start was saved; that formats as the epoch and is logged as a warning below.
        final long start_time = prefs.getLong(KEY_TRACK_START_TIME, 0);

        Calendar startCal = new GregorianCalendar();
        startCal.setTimeInMillis(start_time);
        String startTimeString = LogEntry.dateFormatter.format(startCal.getTime());

        if (start_time == 0) {
            Log.w(TAG, "Invalid start time!");
        }

        StringBuffer temp = new StringBuffer();
        temp.append("since ").append(startTimeString);
        // This text stays until the first timer tick replaces it with the running duration.
        elapsedView.setText(temp.toString());

        // Set a timer so the elapsed text gets refreshed
        elapsedTimer = new Timer();
        // The first refresh comes after 2000 ms, then one every 1000 ms; each tick formats now
        // minus the start time, so 3,725,000 ms shows as 01:02:05 with zero padding.
        elapsedTimer.scheduleAtFixedRate(new TimerTask() {
            final TrackActivity me = TrackActivity.this;
            final TextView my_elapsed = elapsedView;
            final long my_start_time = start_time;

            @Override
            public void run() {
                // The timer runs off the UI thread, so post the update to it
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String dd = DurationFormatUtils.formatDuration(
                                (System.currentTimeMillis() - start_time), "HH:mm:ss", true);

                        my_elapsed.setText(dd);
                    }
                });

            }
        }, 2000, 1000); // repeat 1 Hz

    }

    private void drawSubmit() {
        SentryWrapper.breadcrumb(getApplicationContext(), "TrackActivity drawSubmit()");

        // Drop any notifier if present
        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The track has stopped, so the notification posted by onPause is removed; cancelling an
        // ID that has no notification does nothing.
        manager.cancel(TrackActivity.TRACK_OFFLINE_NOTIFICATION_ID);

        SharedPreferences prefs = getPrefs();

        setContentView(R.layout.v4_track_submit);

        TextView view;

        view = (TextView) findViewById(R.id.track_submit_activity_name);
        view.setText(prefs.getString(KEY_TRACK_ACTIVITY, "(Activity not set)"));

        view = (TextView) findViewById(R.id.track_submit_activity_details);

        long start_time = prefs.getLong(KEY_TRACK_START_TIME, 0);
        long stop_time = prefs.getLong(KEY_TRACK_STOP_TIME, 0);
        // Missing times read as 0; for example, 90,000 ms reads "1 minute 30 seconds", because
        // leading and trailing zero units are suppressed.
        long delta_time = stop_time - start_time;

        String dd = DurationFormatUtils.formatDurationWords(delta_time, true, true);

        StringBuffer temp = new StringBuffer();
        temp.append("for ").append(dd);
        view.setText(temp.toString());

        // Productivity picker

        final TextView productivity_text = (TextView) findViewById(R.id.track_choose_productivity_list);

        final ArrayAdapter<String> prod_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, productivityChoices);

        productivity_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(TrackActivity.this);
                builder.setTitle("How productive?");
                builder.setCancelable(true);

                // productivity_list_choice keeps its index between openings within this Activity
                // instance, but a recreated instance starts again at 0.
                builder.setSingleChoiceItems(prod_adapter, productivity_list_choice,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String chosen = prod_adapter.getItem(which);
                                productivity_list_choice = which;

                                if (productivity_list_choice > 0) {
                                    updateProductivityChoice(chosen);
                                } else {
                                    // "(Let us decide)" stores no productivity
                                    updateProductivityChoice(null);
                                }
                                productivity_text.setText(chosen);
                                dialog.dismiss();

                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        //
        // Details entry
        //
        final ClickableButtonEditText detail_text = (ClickableButtonEditText) findViewById(
                R.id.track_choose_detail);

        // Restored before the watcher is attached, so KEY_TRACK_DETAIL keeps what it already holds
        // instead of being rewritten from this text.
        String current_track_details = prefs.getString(KEY_CURRENT_DETAILS, null);
        if (current_track_details != null) {
            detail_text.setText(current_track_details);
        }

        if (has_voice) {
            // Use the right drawable as a voice input button with a fuzzed clickable region
            detail_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_input, 0);
            detail_text.setFuzz(20);

            detail_text.consumeEvent();

            // Listener
            detail_text.setDrawableClickListener(new DrawableClickListener() {
                                                   @Override
                                                   public void onClick(DrawablePosition target) {
                                                       switch (target) {
                                                           case RIGHT:
                                                               notifyToaster("Details by voice").show();
                                                               startVoiceInput(
                                                                       VOICE_REQUEST_CODE_DETAILS,
                                                                       "Speak now");

                                                               break;

                                                           default:
                                                               break;
                                                       }
                                                   }
                                               }
            );

        }

        detail_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // N/A
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // N/A
            }


            @Override
            public void afterTextChanged(Editable s) {
                // Each edit writes both detail keys: the raw text for refilling the field, and,
                // through updateDetailChoice, the entry value with empty stored as null.
                if (detail_text.getText() != null) {
                    String input = detail_text.getText().toString();
                    // remember

                    SharedPreferences.Editor edit = getPrefs().edit();
                    edit.putString(KEY_CURRENT_DETAILS, input);
                    edit.commit();

                    // set in working choice
                    updateDetailChoice(input);
                }
            }

        });

        // Keep the soft keyboard hidden until a field is tapped
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }

    /**
     * Posts a notification showing the activity name and start time that reopens this Activity
     * when tapped; onPause calls it only in TRACK_STOP.
     */
    private void manageNotifier() {
        SharedPreferences prefs = getPrefs();

        // With no saved name, the title reads just "Tracking: ".
        String name = prefs.getString(KEY_TRACK_ACTIVITY, "");

        long start_time = prefs.getLong(KEY_TRACK_START_TIME, 0);

        Calendar tempCal = new GregorianCalendar();
        tempCal.setTimeInMillis(start_time);
        String startTimeString = LogEntry.timeFormatter.format(tempCal.getTime());

        Intent action_intent = new Intent(this, TrackActivity.class);
        action_intent.setAction("com.zaldevik.common.android.action.NOTIFICATION_TO_TRACK");
        action_intent.putExtra("notification_id", TrackActivity.TRACK_OFFLINE_NOTIFICATION_ID);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post and
        // updates its extras instead of creating another.
        PendingIntent pending_intent = PendingIntent
                .getActivity(this, 0, action_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The action button and a tap on the notification body share one PendingIntent; the
        // reopened Activity's onResume finds TRACK_STOP saved and redraws the elapsed form.
        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(this).setContentTitle(
                "Tracking: " + name)
                .setContentText("since: " + startTimeString)
                .setSmallIcon(R.drawable.ic_stat_notification_template)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .addAction(R.drawable.ic_stat_notification_template, "Open ZaldeVik",
                        pending_intent)
                .setContentIntent(pending_intent);

        NotificationManager manager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under the same ID replaces the earlier notification instead of adding a
        // second one.
        manager.notify(TrackActivity.TRACK_OFFLINE_NOTIFICATION_ID, builder.build());

    }


    /**
     * Launch an {@link Intent} to have the user speak a free-form entry. The result comes
     * back to onActivityResult with the given request code.
     */
    final void startVoiceInput(int newCode, String promptUser) {

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // A null prompt is simply not sent with the intent.
        if (promptUser != null) {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    promptUser);
        }
        startActivityForResult(intent, newCode);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "voice result: " + requestCode + " " + resultCode);
        // When recognition is cancelled or fails, the fields are left untouched and the result
        // goes straight to the superclass.
        if (resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.
                    EXTRA_RESULTS);
            Log.v(TAG, "size: " + matches.size() + " matches: " + matches.toString());

            switch (requestCode) {
                case VOICE_REQUEST_CODE_ACTIVITY:
                    // Only the first returned match is used; an empty list shows a retry toast
                    // instead.
                    String activity = matches.size() > 0 ? matches.get(0) : null;
                    if (activity != null) {
                        ClickableButtonEditText text = (ClickableButtonEditText) findViewById(
                                R.id.track_choose_activity_new);
                        // Setting the text fires the field's watcher, so the spoken name is stored
                        // exactly like typed text.
                        text.setText(activity);
                    } else {
                        notifyToaster("Voice input fail-- try again?").show();
                    }

                    break;

                case VOICE_REQUEST_CODE_DETAILS:
                    String details = matches.size() > 0 ? matches.get(0) : null;
                    if (details != null) {
                        ClickableButtonEditText text = (ClickableButtonEditText) findViewById(
                                R.id.track_choose_detail);
                        // As with the activity field, the watcher stores the spoken details under
                        // both detail keys.
                        text.setText(details);
                    } else {
                        notifyToaster("Voice input fail-- try again?").show();

                    }

                    break;

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // -----------------------------------------------------------------------------------------
    // 1. ELAPSED
    // -----------------------------------------------------------------------------------------
    public void clickedStartButton(View view) {
        SharedPreferences prefs = getPrefs();

        // An activity must be set, whether picked, typed or suggested; otherwise only a toast is
        // shown and the state stays START.
        if (prefs.getString(KEY_TRACK_ACTIVITY, null) != null) {

            // Move name to recent chosen if new
            String current_new = prefs.getString(KEY_CURRENT_NEW_ACTIVITY, null);

            SharedPreferences.Editor edit = prefs.edit();
            // Both the elapsed form and the log entry measure from this moment.
            edit.putLong(KEY_TRACK_START_TIME, System.currentTimeMillis());

            if (current_new != null) {
                // The typed name becomes the single recent choice, listed first on the next draw;
                // the activity name itself stays set for the STOP and SUBMIT forms.
                edit.putString(KEY_RECENT_CHOICES, current_new);
                edit.remove(KEY_CURRENT_NEW_ACTIVITY);
            }
            // Everything goes in one blocking commit before the state changes, so drawStop reads
            // the new start time.
            edit.commit();

            track_state = TRACK_STOP;

            drawStop();

        } else {
            notifyToaster("Please choose or enter an activity.").show();
        }

    }

    // -----------------------------------------------------------------------------------------
    // 2. SUBMIT
    // -----------------------------------------------------------------------------------------
    public void clickedStopButton(View view) {
        SharedPreferences.Editor edit = getPrefs().edit();
        // Recorded before drawSubmit, which computes the duration from both saved times.
        edit.putLong(KEY_TRACK_STOP_TIME, System.currentTimeMillis());
        edit.commit();

        track_state = TRACK_SUBMIT;

        drawSubmit();
    }

    // -----------------------------------------------------------------------------------------
    // 3. ZERO (0)
    // -----------------------------------------------------------------------------------------
    public void clickedSubmitButton(View view) {

        SharedPreferences prefs = getPrefs();


        // Set before writing, so the onPause that follows leaving for HomeActivity saves the START
        // state.
        track_state = TRACK_START;

        long start_time = prefs.getLong(KEY_TRACK_START_TIME, 0);
        long stop_time = prefs.getLong(KEY_TRACK_STOP_TIME, 0);

        String name = prefs.getString(KEY_TRACK_ACTIVITY, "(not set)");
        String current_details = prefs.getString(KEY_TRACK_DETAIL, null);
        // The productivity label; null for "(Let us decide)".
        String productivity = prefs.getString(KEY_TRACK_PRODUCTIVITY, null);

        // For example, productivity "productive", name "Meeting" and no details give the details
        // "productive Meeting"; without a productivity the details stay null.
        if (productivity != null) {
            if (current_details == null) {
                // if no details, use productivity hit as details
                current_details = productivity + " " + name;
            }
        }

        Log.d(TAG, "debug track: name[" + name + "] start [" + start_time + "] stopped [" + stop_time + "]");

        // The entry is built and written before clearTracking removes the keys it was read from.
        LogEntry track = LogEntry.fromTracker(start_time, stop_time, name, current_details, productivity);
        TimeLogManager.write(this, track);
        clearTracking();

        startActivity(new Intent(this, HomeActivity.class));

    }

    // Use a suggested item as the activity choice

    public void clickedSuggested(View view) {
        // Stores a fixed name and resets the list index, so the activity dialog next opens with
        // nothing checked.
        updateActivityChoice("suggested item");
        activity_list_choice = -1;
    }

    // -----------------------------------------------------------------------------------------
    // Handle cancel from track form
    // -----------------------------------------------------------------------------------------
    public void clickedCancel(View view) {

        // Removing KEY_TRACK_ACTIVITY here means the next START form opens with no activity
        // chosen.
        clearTracking();
        track_state = TRACK_START;
        // The running-track notification that onPause posted goes with the dropped track.
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(TrackActivity.TRACK_OFFLINE_NOTIFICATION_ID);
        startActivity(new Intent(this, HomeActivity.class));
    }

    // Drop the saved tracking state
    private void clearTracking() {
        // Removes only the per-track keys; KEY_RECENT_CHOICES and KEY_CURRENT_NEW_ACTIVITY
        // survive, and KEY_TRACK_STATE is left for onPause to overwrite.
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.remove(KEY_TRACK_START_TIME);
        edit.remove(KEY_TRACK_STOP_TIME);
        edit.remove(KEY_TRACK_ACTIVITY);
        edit.remove(KEY_TRACK_PRODUCTIVITY);
        edit.remove(KEY_TRACK_DETAIL);
        edit.remove(KEY_CURRENT_DETAILS);
        edit.commit();
    }

    /**
     * Builds the Toast without showing it, so callers must call show(); it sits centered at the
     * bottom, raised 20 pixels.
     */
    protected Toast notifyToaster(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 20);
        return toast;
    }

    /**
     * Shared by manageNotifier, drawSubmit and clickedCancel so the cancel matches the notify.
     */
    public static final int TRACK_OFFLINE_NOTIFICATION_ID = 100;
}
