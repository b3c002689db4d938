/*
 * Runs a three-step manual tracker for time spent away from the device: pick an activity and
 * start, watch a running clock and stop, then rate productivity, add details and submit. Each step
 * keeps its inputs in the default SharedPreferences rather than in fields. That lets onResume read
 * track_state, saved by onPause, and rebuild the matching pane in trackFragmentContainer after the
 * fragment comes back. Each click handler writes its keys and then swaps the next pane into the
 * container. Submitting splits the span into events capped at GlobalConstants.ENT_DURATION_MAX,
 * inserts them through LoggedEventDao on the disk I/O executor, clears the session keys and
 * returns to HomeActivity.
 */
package com.zaldevik.android.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.HomeActivity;
import com.zaldevik.android.R;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.db.LoggedEventDao;
import com.zaldevik.android.inject.Injectable;
import com.zaldevik.android.managers.Config;
import com.zaldevik.android.managers.Notifications;
import com.zaldevik.android.model.LoggedEvent;
import com.zaldevik.android.util.AppExecutors;
import com.zaldevik.android.util.UiUtils;
import com.zaldevik.android.util.Versions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.apache.commons.lang.time.DurationFormatUtils;

public class TrackFragment extends Fragment implements Injectable
{
   /**
    * Generic labels that getStartView appends only when the remembered pick and the configured
    * labels together give fewer than two choices.
    */
   private static final String[] startDefaultChoices = new String[] {
      "Meeting",
      "Exercise",
      "Food",
      "Family",
      "Fun"
   };

   // Current state: zero = start, one = stop, two = submit.
   private int track_state;

   // For updating the running timer while we wait for the button to be pressed.
   Timer elapsedTimer;

   /**
    * config, prefs, editor and notifications are created only in onResume, so every helper that
    * writes preferences needs onResume to have run first; a single editor is shared, so each apply
    * also writes any other pending edits.
    */
   private Config config;
   private SharedPreferences prefs;
   private SharedPreferences.Editor editor;

   /**
    * Built by getStartView; clickedStartButton checks it to decide whether the chosen activity is
    * new enough to remember under track_recent_choices.
    */
   private ArrayList<String> choices_list;

   /**
    * The productivity button currently shown as activated and selected in the submit pane; null
    * means no rating, which submission turns into NEUTRAL.
    */
   private Button currentProductivityChoiceButton;

   private Notifications notifications;

   /**
    * Both injected fields are set by TrackFragment_MembersInjector; clickedSubmitButton uses them
    * to insert events off the main thread.
    */
   @Inject
   AppExecutors executor;

   @Inject
   LoggedEventDao eventDao;

   /**
    * Removes the per-session keys but keeps track_recent_choices and track_state, then cancels the
    * OFFLINE channel notification that manageNotifier posts while timing runs.
    */
   private void clearTracking()
   {
      editor.remove("track_start");
      editor.remove("track_stop");
      editor.remove("track_activity");
      editor.remove("track_productivity");
      editor.remove("track_detail");
      editor.remove("track_current_details");
      editor.apply();
      notifications.cancel(Notifications.CHANNEL.OFFLINE);
   }

   /**
    * Called from the confirm label after updateActivityChoice has stored the typed text, so a null
    * track_activity here means the field was empty.
    */
   private void clickedStartButton()
   {
      if (getView() == null) {
         Log.e("rt:TrackFragment", "Null view???");
         return;
      }

      String curactivity = prefs.getString("track_activity", null);
      if (curactivity != null) {
         // This timestamp is what the clock in getStopView and the submitted events are measured
         // from.
         editor.putLong("track_start", System.currentTimeMillis());
         // Only an activity missing from the shown choices is remembered, and it is listed first
         // on the next start pane; the single key holds just the latest such pick.
         if (choices_list != null && !choices_list.contains(curactivity)) {
            editor.putString("track_recent_choices", curactivity);
         }

         editor.apply();

         // State 1 is saved by onPause, which also posts the tracking notification only in this
         // state.
         track_state = 1;
         if (getActivity() != null) {
            ViewGroup container = getActivity().findViewById(R.id.trackFragmentContainer);
            container.removeAllViews();
            container.addView(getStopView(container));
         }
      } else {
         Snackbar.make(getView(), "Please choose or enter an activity.", Snackbar.LENGTH_LONG)
                 .show();
      }


   }

   private void clickedStopButton()
   {
      // commit, unlike the apply calls elsewhere, writes synchronously on the calling thread
      // before the submit pane reads track_stop back.
      editor.putLong("track_stop", System.currentTimeMillis());
      editor.commit();

      track_state = 2;
      if (getActivity() != null) {
         ViewGroup container = getActivity().findViewById(R.id.trackFragmentContainer);
         container.removeAllViews();
         container.addView(getSubmitView(container));
      }
   }

   private View getStartView(ViewGroup parent)
   {
      View v = getLayoutInflater().inflate(R.layout.track_start, parent, false);
      if (getContext() == null) {
         Log.e("rt:TrackFragment", "No context??");
      }

      if (getActivity() == null) {
         Log.e("rt:TrackFragment", "No activity??");
      }

      // updateActivityChoice finds the confirm label through getView(), not through the newly
      // inflated v.
      String activity = prefs.getString("track_activity", null);
      if (activity != null) {
         updateActivityChoice(activity);
      }

      final EditText new_activity_name = v.findViewById(R.id.track_activity_description);

      // Choices: the previous activity that got picked, if it's not among the choices defined
      // for off-line time on ZaldeVik.com, followed by the latter choices.
      //
      choices_list = new ArrayList<>(startDefaultChoices.length);

      // Example: a remembered "Reading" with no configured labels gives one entry, so the five
      // defaults follow, for six choices in all.
      String curactivity = prefs.getString("track_recent_choices", null);
      if (curactivity != null) {
         choices_list.add(curactivity);
      }

      // Configured labels are added unless the pref_cbox_sync_offline_choices preference is off;
      // it defaults to on.
      if (prefs.getBoolean("pref_cbox_sync_offline_choices", true)) {
         if (config.getTimepieLabels() != null) {
            choices_list.addAll(Arrays.asList(config.getTimepieLabels()));
         }
      }

      // Too few choices: also put up something generic.
      //
      if (choices_list.size() < 2) {
         choices_list.addAll(Arrays.asList(startDefaultChoices));
      }


      final TableLayout layout = v.findViewById(R.id.trackChoicesTable);
      layout.removeAllViews();

      TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.track_choices_table_row,
              layout, false);
      layout.addView(row);

      // Even indexes fill firstColumn and odd ones fill secondColumn. After an odd index a new row
      // is added only if more choices remain. Five choices give rows (0,1), (2,3) and (4), while
      // four give exactly two rows with no empty row at the end.
      int idx = 0;

      // Two choices per table row.
      for (final String choice : choices_list) {
         TextView tv;
         if (idx % 2 == 0) {
            tv = row.findViewById(R.id.firstColumn);
         } else {
            tv = row.findViewById(R.id.secondColumn);
         }

         tv.setText(choice);

         tv.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view)
            {
               // Tapping a choice also copies it into the text field, because the confirm click
               // stores whatever the field holds.
               new_activity_name.setText(choice);
               updateActivityChoice(choice);
            }
         });

         if (idx % 2 != 0 && idx < choices_list.size() - 1) {
            row = (TableRow) getLayoutInflater().inflate(R.layout.track_choices_table_row, layout,
                    false);
            layout.addView(row);
         }

         idx++;
      }

      // row is the last row added by now, so only the final row gets the 1 dip bottom margin.
      TableLayout.LayoutParams rowParams = (TableLayout.LayoutParams) row.getLayoutParams();
      rowParams.bottomMargin = UiUtils.dipsToPixels(1, parent.getRootView());
      row.setLayoutParams(rowParams);

      final TextView confirmActivity = v.findViewById(R.id.track_chosen_activity_review);
      confirmActivity.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // The field's current text wins over any tapped choice; an empty field becomes null,
            // which makes clickedStartButton show its snackbar.
            updateActivityChoice(new_activity_name.getText().toString());

            clickedStartButton();
         }
      });

      return v;
   }

   /**
    * Shows the running activity and a clock counted from track_start; the timer created here lives
    * until onPause cancels it.
    */
   private View getStopView(ViewGroup parent)
   {
      View v = getLayoutInflater().inflate(R.layout.track_stop, parent, false);

      String activity = prefs.getString("track_activity", getString(R.string.tracking_activity_not_set));
      TextView tv = v.findViewById(R.id.track_stop_activity_name);
      tv.setText(activity);

      tv = v.findViewById(R.id.track_stop_activity_action);
      tv.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            clickedStopButton();
         }
      });

      final TextView elapsed = v.findViewById(R.id.track_stop_elapsed);
      // A missing track_start reads as 0 and is only logged, not rejected.
      final long start_time = prefs.getLong("track_start", 0);

      GregorianCalendar gc = new GregorianCalendar();
      gc.setTimeInMillis(start_time);

      if (start_time == 0) {
         Log.w("rt:TrackFragment", "Invalid start time!");
      }

      elapsedTimer = new Timer();
      TimerTask task = new TimerTask()
      {
         final TextView my_elapsed = elapsed;

         @Override
         public void run()
         {
            // TimerTask runs on the Timer's background thread, so the label is set through
            // runOnUiThread; ticks that arrive after the fragment has detached are dropped.
            if (getActivity() != null) {
               getActivity().runOnUiThread(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     // Zero-padded HH:mm:ss, e.g. 3,725,000 ms elapsed shows as 01:02:05.
                     String str_elapsed = DurationFormatUtils.formatDuration(
                             System.currentTimeMillis() - start_time, "HH:mm:ss", true);
                     my_elapsed.setText(str_elapsed);
                  }
               });
            }
         }
      };

      // The first tick runs at once, then one every 1000 ms.
      elapsedTimer.scheduleAtFixedRate(task, 0, 1000);

      return v;
   }

   /**
    * Builds the rate-and-submit pane; returns null when there is no activity or context.
    */
   private View getSubmitView(ViewGroup parent)
   {
      if (getActivity() == null) {
         Log.e("rt:TrackFragment", "No activity??");
         return null;
      }

      if (getContext() == null) {
         Log.e("rt:TrackFragment", "No context??");
         return null;
      }

      NotificationManager manager = (NotificationManager) getActivity()
              .getSystemService(Context.NOTIFICATION_SERVICE);

      // 100 is also the notification_id extra that manageNotifier puts into its intent.
      if (manager != null) {
         manager.cancel(100);
      }

      View v = getLayoutInflater().inflate(R.layout.track_submit, parent, false);

      String activity = prefs.getString("track_activity", "(Activity not set)");
      TextView tv = v.findViewById(R.id.track_submit_activity_name);
      tv.setText(activity);

      final TextView elapsed = v.findViewById(R.id.track_stop_elapsed);

      // The duration shown here is fixed from the stored start and stop, unlike the live clock in
      // getStopView.
      final long start_time = prefs.getLong("track_start", 0);
      final long end_time = prefs.getLong("track_stop", 0);
      String str_elapsed = DurationFormatUtils.formatDuration(end_time - start_time, "HH:mm:ss",
              true);
      elapsed.setText(str_elapsed);

      tv = v.findViewById(R.id.track_cancel_button);
      tv.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            clickedCancel();
         }
      });

      tv = v.findViewById(R.id.track_submit_activity_action);
      tv.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            clickedSubmitButton();
         }
      });

      // Each button toggles the shared productivityChoiceText label and the track_productivity
      // key; see setupProductivityButton.
      setupProductivityButton(v, R.id.buttonVD, GlobalConstants.PRODUCTIVITY.VERY_DISTRACTING);
      setupProductivityButton(v, R.id.buttonD, GlobalConstants.PRODUCTIVITY.DISTRACTING);
      setupProductivityButton(v, R.id.buttonN, GlobalConstants.PRODUCTIVITY.NEUTRAL);
      setupProductivityButton(v, R.id.buttonP, GlobalConstants.PRODUCTIVITY.PRODUCTIVE);
      setupProductivityButton(v, R.id.buttonVP, GlobalConstants.PRODUCTIVITY.VERY_PRODUCTIVE);

      // Previous edits.
      //
      final EditText detail = v.findViewById(R.id.track_activity_description);
      // Restores the raw draft so typed details survive the pane being rebuilt after a pause.
      String curdetails = prefs.getString("track_current_details", null);
      if (curdetails != null) {
         detail.setText(curdetails);
      }

      detail.addTextChangedListener(new TextWatcher()
      {
         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
         {
         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
         {
         }

         @Override
         public void afterTextChanged(Editable editable)
         {
            if (detail.getText() != null) {
               String text = detail.getText().toString();

               // The raw text goes to track_current_details to refill the field later, while
               // updateDetailChoice stores the submitted value under track_detail with empty
               // mapped to null.
               editor.putString("track_current_details", text);
               editor.apply();

               updateDetailChoice(text);
            }
         }
      });

      // Keeps the keyboard hidden when the pane opens, even though it holds a text field.
      getActivity().getWindow()
              .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      return v;
   }

   /**
    * Posts the OFFLINE channel notification shown while timing goes on with the screen left;
    * onPause calls it only in state 1.
    */
   @SuppressLint("UnspecifiedImmutableFlag")
   private void manageNotifier()
   {
      String activityName = prefs.getString("track_activity", "");
      long startTime = prefs.getLong("track_start", 0l);
      Calendar startTimeInfo = new GregorianCalendar();
      startTimeInfo.setTimeInMillis(startTime);
      // Shows the time only when the start falls on today's day of month; otherwise the date is
      // included, e.g. for a start the previous evening.
      String since = UiUtils.formatAsLocalizedTimeOnly(getContext(), startTimeInfo.getTimeInMillis());
      GregorianCalendar today = new GregorianCalendar();
      if (today.get(Calendar.DATE) != startTimeInfo.get(Calendar.DATE)) {
         since = UiUtils.formatAsLocalizedDateWithTime(getContext(), startTimeInfo.getTimeInMillis());
      }

      Intent notificationIntent = new Intent(getContext(), HomeActivity.class);
      notificationIntent.setAction("com.zaldevik.android.action.NOTIFICATION_TO_TRACK");
      notificationIntent.putExtra("notification_id", 100);


      // FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent. When
      // Versions.isAndroid31OrNewer() holds, FLAG_MUTABLE is added, since API 31 and later require
      // an explicit mutability flag.
      int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
      if (Versions.isAndroid31OrNewer()) {
         pendingIntentFlag |= PendingIntent.FLAG_MUTABLE;
      }
      PendingIntent notificationPendingIntent = PendingIntent.getActivity(getContext(), 0, notificationIntent, pendingIntentFlag);

      // Both the action button and a tap on the notification body open HomeActivity with the
      // NOTIFICATION_TO_TRACK action.
      if (getContext() != null) {
         NotificationCompat.Builder builder =
                 new NotificationCompat.Builder(getContext(), Notifications.CHANNEL.OFFLINE.toString())
                         .setContentTitle("Tracking: " + activityName)
                         .setContentText("since " + since)
                         .setSmallIcon(R.drawable.ic_stat_notification_template)
                         .addAction(R.drawable.ic_stat_notification_template,
                                 "Open ZaldeVik", notificationPendingIntent)
                         .setContentIntent(notificationPendingIntent);
         notifications.notify(Notifications.CHANNEL.OFFLINE, builder);
      }
   }

   public static TrackFragment newInstance()
   {
      return new TrackFragment();
   }

   /**
    * Wires one of the five productivity buttons. Which rating is chosen is judged by comparing
    * productivityChoiceText with this button's displayName, not by the button's own state.
    * Example: tapping P sets the label and stores P's value, tapping VN then moves the highlight,
    * and tapping VN again clears it back to the hint.
    */
   private void setupProductivityButton(View parent, @IdRes int buttonId,
                                        final GlobalConstants.PRODUCTIVITY productivity)
   {
      Button b = parent.findViewById(buttonId);

      b.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            String clickedButtonText = productivity.toString();
            TextView textView = parent.findViewById(R.id.productivityChoiceText);

            // Button already selected: deselect and set text to unselected message.
            if (!textView.getText().toString().equals(productivity.displayName)) {
               // Reached when the label didn't already show this rating: the previous button is
               // cleared and this one becomes current.
               if (currentProductivityChoiceButton != null) {
                  currentProductivityChoiceButton.setSelected(false);
                  currentProductivityChoiceButton.setActivated(false);
               }

               textView.setText(productivity.displayName);

               currentProductivityChoiceButton = b;
            } else {
               // Tapping the button whose rating is already shown clears the choice.
               b.setActivated(false);
               b.setSelected(false);
               currentProductivityChoiceButton = null;
            }

            if (currentProductivityChoiceButton == null) {
               // With nothing chosen, the label shows the default hint and the key is set to null,
               // which removes it, so clickedSubmitButton falls back to NEUTRAL.
               textView.setText(getText(R.string.track_leave_unselected_for_default));
               updateProductivityChoice(null);
            } else {
               currentProductivityChoiceButton.setActivated(true);
               currentProductivityChoiceButton.setSelected(true);

               // Stores productivity.toString(), which clickedSubmitButton turns back into the
               // enum with PRODUCTIVITY.valueOf.
               updateProductivityChoice(clickedButtonText);
            }
         }
      });
   }

   /**
    * Stores the activity and switches the confirm label between its pick and start texts. Empty
    * input becomes null, and putString with null removes the key. Does nothing without a view.
    */
   private void updateActivityChoice(String activity)
   {
      if (getView() == null) {
         Log.e("rt:TrackFragment", "Null view??");
         return;
      }

      if ("".equals(activity)) {
         activity = null;
      }

      editor.putString("track_activity", activity);
      editor.apply();

      TextView confirmActivity = getView().findViewById(R.id.track_chosen_activity_review);
      if (confirmActivity != null) {
         confirmActivity.setText(getString(activity == null ? R.string.track_start_pick_activity : R.string.track_start_activity));
      } else {
         Log.e("rt:TrackFragment", "lost confirmactivity?");
      }
   }

   /**
    * Drops the session and returns to HomeActivity; the reset state reaches preferences when
    * onPause next saves track_state.
    */
   public void clickedCancel()
   {
      clearTracking();
      track_state = 0;

      // Back at the home fragment, please. (And yes, I'm aware of the hard-wiring, shuddup.)
      startActivity(new Intent(getContext(), HomeActivity.class));
   }

   /**
    * Runs on the disk I/O executor because it inserts into the database; the preferences it reads
    * were written earlier by the click handlers.
    */
   public void clickedSubmitButton()
   {
      executor.diskIO().execute(new Runnable()
      {
         @Override
         public void run()
         {
            long timeRecorded = 0;
            long start_time = prefs.getLong("track_start", 0);
            long end_time = prefs.getLong("track_stop", 0);
            String activity = prefs.getString("track_activity", "(not set)");
            String details = prefs.getString("track_detail", null);
            String productivity = prefs.getString("track_productivity", "NEUTRAL");

            long timeRemaining = Math.abs(end_time - start_time);

            // If the duration is longer than four hours, we break it into several events.
            //
            long thisChunkStart = start_time;
            // With a cap of M ms and a span of 2.5M, the loop inserts [s, s+M], [s+M, s+2M] and
            // [s+2M, end]. Each pass subtracts its chunk length from timeRemaining, and the next
            // stop is clamped to end_time, so the last event ends exactly at the stop time.
            long thisChunkStop = thisChunkStart + GlobalConstants.ENT_DURATION_MAX;
            thisChunkStop = Math.min(end_time, thisChunkStop);

            while (timeRemaining > 0) {
               LoggedEvent evt = new LoggedEvent();
               evt.appName = activity;
               evt.appTask = details;
               evt.source = GlobalConstants.SOURCE.MANUAL_TRACKER;
               evt.entityType = GlobalConstants.ENTITY_TYPE.OFFLINE_ENTITY.id;

               evt.start(thisChunkStart);
               evt.complete(thisChunkStop);

               // Every chunk gets the same rating, activity and details.
               evt.productivity = (long) GlobalConstants.PRODUCTIVITY.valueOf(productivity).number;
               // insert returns the new row id, which is kept on the event so the log line shows
               // it.
               evt.id = eventDao.insert(evt);
               SentryWrapper.logInfo(getContext(), "rt:TrackFragment",
                       "inserted offline event row: " + evt.toString());

               timeRecorded = Math.abs(thisChunkStop - thisChunkStart);
               timeRemaining -= timeRecorded;

               // Again, if the duration is longer than four hours, we break it into several events.
               //
               thisChunkStart = thisChunkStop;
               thisChunkStop = thisChunkStart + GlobalConstants.ENT_DURATION_MAX;
               thisChunkStop = Math.min(end_time, thisChunkStop);


               Log.i("rt:TrackFragment", "timeRecorded = " + timeRecorded + "; timeRemaining = " +
                       timeRemaining + "; thisChunkStart = " +
                       GlobalConstants.POSIX_DATE_FORMATTER.format(thisChunkStart) +
                       "; thisChunkStop = " +
                       GlobalConstants.POSIX_DATE_FORMATTER.format(thisChunkStop));
            }


            // The session keys are cleared only after every chunk has been inserted.
            track_state = 0;
            clearTracking();

            // Back at the home fragment, please. (And yes, I'm aware of the hard-wiring.)
            //
            startActivity(new Intent(getContext(), HomeActivity.class));
         }
      });
   }

   /**
    * Only inflates the empty host layout; the pane is chosen in onResume, which also replaces
    * track_state with the saved value.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      track_state = 0;

      if (getActivity() == null) {
         SentryWrapper.logWarn(getContext(), "rt:TrackFragment", "Null activity!");
      }

      return inflater.inflate(R.layout.track_fragment, container, false);
   }

   @Override
   public void onPause()
   {
      super.onPause();

      // Save current view state.
      editor.putInt("track_state", track_state);
      editor.apply();
      // Stops the clock ticks; getStopView creates a new timer when the stop pane is rebuilt.
      if (elapsedTimer != null) {
         elapsedTimer.cancel();
         elapsedTimer = null;
      }

      // A notification is posted only while timing runs; clearTracking removes it.
      if (track_state == 1) {
         manageNotifier();
      }
   }

   @SuppressLint("CommitPrefEdits")
   @Override
   public void onResume()
   {
      super.onResume();
      // These are recreated on every resume, before any pane is built, because the pane builders
      // and handlers all use them.
      config = new Config(getContext());
      prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
      editor = prefs.edit();

      // Continue wherever you left off...
      //
      track_state = prefs.getInt("track_state", 0);

      notifications = new Notifications(getContext());

      if (getActivity() != null) {
         // Hides the host's floating button and date display and gives this screen an up-enabled
         // title bar.
         FloatingActionButton fab = getActivity().findViewById(R.id.fabTrackActivity);
         fab.setVisibility(View.INVISIBLE);

         AppCompatActivity activity = (AppCompatActivity) getActivity();
         ActionBar bar = activity.getSupportActionBar();
         if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
            bar.setTitle(getString(R.string.track_offline_time));
            getActivity().findViewById(R.id.dateDisplayContainer).setVisibility(View.GONE);
         }

         View v;
         ViewGroup container = getActivity().findViewById(R.id.trackFragmentContainer);
         switch (track_state) {
            case 0:
               // Clean pane, ready to rumble.
               v = getStartView(container);
               break;

            case 1:
               // Time is ticking!
               v = getStopView(container);
               break;
            case 2:
               // Describe in detail what the hell you did.
               v = getSubmitView(container);
               break;
            default:
               v = null;
               break;
         }

         // The container is emptied so panes don't stack across resumes.
         container.removeAllViews();
         container.addView(v);
      } else {
         SentryWrapper.logWarn(getContext(), "rt:TrackFragment", "Null activity???");
      }
   }

   public void updateDetailChoice(String details)
   {
      // Empty text becomes null, so the track_detail key is removed and the submitted events get
      // null details.
      if (details.equals("")) {
         details = null;
      }

      editor.putString("track_detail", details);
      editor.apply();
   }

   public void updateProductivityChoice(String productivity)
   {
      // null removes the key, and clickedSubmitButton then uses NEUTRAL.
      editor.putString("track_productivity", productivity);
      editor.apply();
   }
}
