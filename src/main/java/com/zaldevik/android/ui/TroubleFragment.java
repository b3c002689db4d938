/*
 * Builds a plain-text diagnostics report from shared preferences, config, permission checks,
 * running services and database counts, and shows it in a text view. A tap or long press sends the
 * report to the server and then offers it by email. onResume must run first: it sets the context,
 * prefs, permissions and config fields that getTroubleInfo reads, then starts a TroubleUpdater
 * whose background step caches the text in last_trouble_info. To send, the code rebuilds that text
 * on the disk executor and splits it into one "diagnostics" JSON value per line. It merges
 * database rows into the same object, hands it to ClientApiService as a delegated request and
 * opens an email chooser with the cached text.
 */
package com.zaldevik.android.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zaldevik.android.DeviceIdentifiers;
import com.zaldevik.android.FocusTimeService;
import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.R;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.db.LoggedEventDao;
import com.zaldevik.android.db.ScanningPauseDao;
import com.zaldevik.android.db.TimeLogDao;
import com.zaldevik.android.inject.Injectable;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.managers.Config;
import com.zaldevik.android.managers.Permissions;
import com.zaldevik.android.managers.WebApiHttpClient;
import com.zaldevik.android.model.LoggedEvent;
import com.zaldevik.android.model.ScanningPause;
import com.zaldevik.android.model.TimeLog;
import com.zaldevik.android.util.AppExecutors;
import com.zaldevik.android.util.Versions;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class TroubleFragment extends Fragment implements Injectable
{

  @Inject
  LoggedEventDao eventDao;
  @Inject
  TimeLogDao    timeLogDao;
  @Inject
  ScanningPauseDao scanningPauseDao;
  @Inject
  AppExecutors executor;

  /**
   * Set in onResume and passed to the ClientApiService helpers. It stays null until the first
   * resume.
   */
  private Context context;

  private SharedPreferences prefs;

  private Permissions permissions;

  private Config config;

  /**
   * Text of the most recent report. updateInfo writes it on a background thread, and sendEmail and
   * the breadcrumb in clickedSendTrouble read it. It is null until a report has been built, and
   * again whenever building one returns null.
   */
  private String last_trouble_info = null;

  /**
   * Merges the line-by-line diagnostics with the recent-activity snapshot. accumulate appends
   * instead of overwriting, so a key present in both objects would become an array holding both
   * values. The only key in the report object is "diagnostics", so the two key sets here do not
   * overlap.
   */
  private JSONObject getAppUsageAndTroubleAsJSON() throws JSONException {
    JSONObject troubleReport = getTroubleReportAsJSON();
    JSONObject appUsageTrouble = getAppUsageAsJSON();

    for (Iterator<String> key = appUsageTrouble.keys(); key.hasNext(); ) {
      String s = key.next();
      troubleReport.accumulate(s, appUsageTrouble.get(s));
    }

    return troubleReport;
  }

  /**
   * accumulate turns repeated keys into arrays. The first call for a key stores a single value and
   * the second makes a two-element array. So a key such as "time_logs_pending" is a plain string
   * with one row, an array with several, and absent when the query returns nothing.
   */
  private JSONObject getAppUsageAsJSON() throws JSONException {
    JSONObject appUsageTrouble = new JSONObject();
    appUsageTrouble.accumulate("logged_event_count_all", eventDao.allCount());
    appUsageTrouble.accumulate("logged_event_count_unshipped",
        eventDao.unshippedCount());

    // Event and time-log rows are stored as their toString text, so the report carries whatever
    // each model prints.
    for (LoggedEvent e : eventDao.tenMostRecentEvents()) {
      appUsageTrouble.accumulate("logged_event_last_10", e.toString());
    }

    for (TimeLog e : timeLogDao.pending()) {
      appUsageTrouble.accumulate("time_logs_pending", e.toString());
    }

    for (TimeLog t : timeLogDao.recent()) {
      appUsageTrouble.accumulate("time_logs_last_20",
          t.toString());
    }

    // Pauses go in as their own JSON objects rather than strings, so this section keeps its
    // structure.
    for (ScanningPause pause : scanningPauseDao.all()) {
      appUsageTrouble.accumulate("pause_history", pause.asJSON());
    }

    return appUsageTrouble;
  }

  /**
   * Same merge as getAppUsageAndTroubleAsJSON, but with every stored event and time log instead of
   * the recent ones. The long-press path uses it, so the payload grows with the whole database.
   */
  private JSONObject getFullDBDumpAndTroubleAsJSON() throws JSONException {

    JSONObject troubleReport = getTroubleReportAsJSON();
    JSONObject fullDBTrouble = getFullDBDumpAsJSON();

    for (Iterator<String> key = fullDBTrouble.keys(); key.hasNext(); ) {
      String s = key.next();
      troubleReport.accumulate(s, fullDBTrouble.get(s));
    }

    return troubleReport;
  }

  /**
   * Keys here differ from the snapshot ("loggedEvents", "timeLogs"), so a reader of the payload
   * can tell which kind of send produced it.
   */
  private JSONObject getFullDBDumpAsJSON() throws JSONException {
    JSONObject fullDBTrouble = new JSONObject();
    fullDBTrouble.accumulate("logged_event_count_all", eventDao.allCount());
    fullDBTrouble.accumulate("logged_event_count_unshipped",
        eventDao.unshippedCount());

    for (LoggedEvent e : eventDao.all()) {
      fullDBTrouble.accumulate("loggedEvents", e.toString());
    }

    for (TimeLog t : timeLogDao.all()) {
      fullDBTrouble.accumulate("timeLogs",
          t.toString());
    }

    for (ScanningPause pause : scanningPauseDao.all()) {
      fullDBTrouble.accumulate("pause_history", pause.asJSON());
    }

    return fullDBTrouble;
  }

  /**
   * Gives "package:versionName:versionCode", for example "pkg:2.1:42". It returns null when the
   * fragment has no context or the package manager cannot find its own package, and the report
   * then prints "null".
   */
  private String getNameWithVersion()
  {
    if (getContext() == null) {
      return null;
    }
    PackageManager appPackageManager = getContext().getPackageManager();
    try {
      PackageInfo packageInfo =
          appPackageManager.getPackageInfo(getContext().getPackageName(),
              PackageManager.GET_META_DATA);
      return getContext().getPackageName() + ":" + packageInfo.versionName + ":"
          + packageInfo.versionCode;
    }
    catch (PackageManager.NameNotFoundException e) {
      Log.e("rt:TroubleFragment", "package not found", e);
    }

    return null;
  }

  /**
   * Builds the multi-line report as one label and value per line, so getTroubleReportAsJSON can
   * split it on newlines. It returns null, after logging, when there is no context or no activity
   * manager. It reads prefs and config set in onResume and runs DAO queries, and both callers run
   * it off the main thread.
   */
  private String getTroubleInfo()
  {
    StringBuilder sb = new StringBuilder();

    String key = prefs.getString("pref_acct_key", null);
    // Only the last six characters of the account key are shown. A missing key or one shorter than
    // six prints "(unset)"; for "abcdef123456" the output is "123456".
    String key_last_6 = "(unset)";
    if ((key != null) && (key.length() >= 6)) {
      key_last_6 = key.substring(key.length() - 6);
    }

    String last_voice = "(unset)";
    long last_voice_ts = prefs.getLong("pref_last_call_timestamp", 0);
    // A stored zero means no call timestamp was recorded, so the placeholder stays.
    if (last_voice_ts > 0)
    {
      GregorianCalendar gc = new GregorianCalendar();
      gc.setTimeInMillis(last_voice_ts);
      last_voice = GlobalConstants.POSIX_DATE_FORMATTER.format(gc.getTime());
    }

    DeviceIdentifiers devIds = DeviceIdentifiers.forContext(getContext());

    // Message logged when the report cannot be built. It is overwritten below when the context
    // exists but the activity manager does not.
    String local_service_info = "Null context! WTF?";
    if (getContext() != null) {
      ActivityManager manager =
        (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
      if (manager != null) {
        List<ActivityManager.RunningServiceInfo> services
          = manager.getRunningServices(100);
        StringBuilder sbServices = new StringBuilder();
        for (ActivityManager.RunningServiceInfo service : services) {
          if ("com.zaldevik.android".equals(service.service.getPackageName()))
          {
            String shortClassName =
              service.service.getShortClassName();
            // substring from lastIndexOf('.') keeps the leading dot, so ".sync.Uploader" prints
            // ".Uploader". activeSince is in elapsed-realtime milliseconds: with activeSince
            // 120000 and a current elapsed time of 180000, "since" prints 120 and "elapsed" prints
            // 60 seconds.
            sbServices.append("name: ")
              .append(shortClassName.substring(shortClassName
                .lastIndexOf('.')))
              .append("\n")
              .append("  crashes: ")
              .append(service.crashCount)
              .append(" pid: ")
              .append(service.pid)
              .append("\n")
              .append("  since: ")
              .append(service.activeSince / 1000)
              .append(" elapsed ")
              .append((SystemClock.elapsedRealtime() - service.activeSince) / 1000)
              .append("\n");
          }
        }

        sb.append("App version:       ").append(getNameWithVersion()).append("\n")
            .append("Android Release:   ").append(devIds.android_version)
            .append("\n")
            .append("Android SDK:       ").append(devIds.android_version_code)
            .append("\n")
            .append("User email:        ")
            .append(prefs.getString("pref_acct_email", "(unset)"))
            .append("\n")
            .append("Last voice:        ").append(last_voice).append("\n")
            .append("Last usage scan:   ")
            .append(GlobalConstants.POSIX_DATE_FORMATTER.format(
              prefs.getLong("usage_scanned", 0))).append("\n");

        // A stored -1 means no attempt was recorded and prints "(none)"; any other value is
        // formatted as a date.
        long last_attempt_timestamp =
            prefs.getLong("pref_log_send_attempt", -1);
        String display_attempt =
          last_attempt_timestamp < 0 ? "(none)" :
            GlobalConstants.POSIX_DATE_FORMATTER.format(last_attempt_timestamp);
        sb.append("Last log attempt:  ").append(display_attempt).append("\n");

        long last_sent_timestamp =
            prefs.getLong("pref_log_sent_timestamp", -1);
        String display_sent =
          last_sent_timestamp < 0 ? "(none)" :
            GlobalConstants.POSIX_DATE_FORMATTER.format(last_sent_timestamp);
        sb.append("Last log sent:     ").append(display_sent).append("\n");
        sb.append("Last log size:     ").append(prefs.getLong("pref_log_size", 0))
          .append("\n");
        sb.append("Manually Paused:   ").append(prefs.getBoolean("pref_cbox_pause", false))
          .append("\n");
        sb.append("Schedule Paused:   ").append(prefs.getBoolean("pref_scheduled_log_off", false))
            .append("\n");
        sb.append("Pause ID:          ").append(prefs.getLong("pref_pause_in_progress", -1))
            .append("\n");
        sb.append("Wants schedule:    ").append(prefs.getBoolean("pref_cbox_sync_schedule", true))
          .append("\n");
        sb.append("Schedule enabled:  ").append(prefs.getString("logging_schedule_enabled","null"))
            .append("\n");
        sb.append("Sync offline list: ").append(prefs.getBoolean("pref_cbox_sync_offline_choices", true))
            .append("\n");
        sb.append("DND on FocusTime:  ").append(prefs.getBoolean("pref_cbox_dnd_focustime", false))
            .append("\n");
        sb.append("Schedule in effect:").append(config.isLoggingScheduleInEffect())
            .append("\n");
        sb.append("Log wanted today:  ").append(config.isLoggingWantedToday())
            .append("\n");
        // The next start and stop dates are requested only when a schedule is in effect.
        if (config.isLoggingScheduleInEffect()) {
          sb.append("Next start:        ").append(
              GlobalConstants.POSIX_DATE_FORMATTER.format(
                  config.getNextLoggingScheduledStartDate().getTime())).append("\n");
          sb.append("Next stop:         ").append(
              GlobalConstants.POSIX_DATE_FORMATTER.format(
                  config.getNextLoggingScheduledStopDate().getTime())).append("\n");
        }
        sb.append("Track apps:        ").append(prefs.getBoolean("pref_cbox_track_apps", true))
          .append("\n");
        sb.append("Track calls:       ").append(prefs.getBoolean("pref_cbox_track_calls", true))
          .append("\n");

        // lets just log the perms, not try to enable them
        if (Versions.isAndroid23OrNewer()) {
          // Runtime permission checks exist from API 23; on older releases these three lines are
          // left out.
          sb.append("READ_CONTACTS      ").append(getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
              .append("\n");
          sb.append("READ_CALL_LOG      ").append(getContext().checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED)
              .append("\n");
          sb.append("DO_NOT_DISTURB     ").append(FocusTimeService.hasDNDPermission(getContext()))
            .append("\n");
        }
        sb.append("Cloud notifs:      ").append(prefs.getBoolean("pref_cbox_notifications", true))
          .append("\n");
        sb.append("Persistent notif:  ").append(prefs.getBoolean("pref_cbox_persistent_notification", false))
          .append("\n");
        String gcmRegId = prefs.getString("pref_local_gcm_registration_id", "");
        // Only the first five characters are shown. An id of five characters or fewer is printed
        // whole, and an unset id prints an empty value after the label.
        if (gcmRegId != null && gcmRegId.length() > 5) {
          sb.append("GCM Reg 1st 5:     ");
          gcmRegId = gcmRegId.substring(0, 5);
        } else {
          sb.append("GCM Reg 1st 5:     ");
        }
        sb.append(gcmRegId).append("\n");
        sb.append("Post-log subscrip: ")
          .append(prefs.getBoolean("isSubscribedToFCMPostLog", false))
          .append("\n");
        sb.append("Track calls possible? ")
          .append(false)
            .append("\n");
        sb.append("Play services:     ")
          .append(ClientApiService.hasPlayServices(context))
          .append("\n");
        sb.append("Play possible:     ")
          .append(ClientApiService.playServicesArePossibleButNotInstalled(context))
          .append("\n");
        sb.append("Standby bucket:    ")
          .append(config.getAppStandbyBucket())
          .append("\n");
        sb.append("APP_USAGE perm     ")
          .append(permissions.hasAppUsageStatsPermission())
          .append("\n");
        // The printed value is the inverse of isIgnoringBatteryOptimizations. It prints "unknown"
        // when the power service or the activity is missing.
        if (Versions.isAndroid23OrNewer()) {
          PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
          if (powerManager == null || getActivity() == null) {
            sb.append("Battery optimized: ")
                .append("unknown")
                .append("\n");
          } else {
            sb.append("Battery optimized: ")
                .append(!powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName()))
                .append("\n");
          }
        }

        sb.append("Account code:      ").append(key_last_6).append("\n");
        sb.append("Device osuser:     ").append(devIds.os_username)
          .append("\n");
        sb.append("Device mname:      ").append(devIds.computer_name)
          .append("\n");
        sb.append("Device time:       ").append(
            GlobalConstants.POSIX_DATE_FORMATTER
                .format(Calendar.getInstance().getTime()))
            .append("\n");
        sb.append("\nService stats:\n").append(sbServices.toString())
            .append("\n");

        sb.append("Network diagnostics:").append("\n");
        final boolean onlyWifiPush = prefs.getBoolean("pref_cbox_only_wifi_push", false);
        sb.append("WiFi only push:    ").append(onlyWifiPush).append("\n");

        sb.append("\nScanner diagnostics:\n");

        sb.append("Log Lines Shipped: ").append(prefs.getLong("debug_log_lines_shipped", 0)).append("\n");
        sb.append("Log Lines Uploaded: ").append(prefs.getLong("debug_log_lines_uploaded", 0)).append("\n");

        sb.append("Total LoggedEvent count: ").append(prefs.getInt("pref_log_entries_written_count", 0)).append("\n");
        sb.append("\nLoggedEvents by source: \n");
        for (GlobalConstants.SOURCE source : GlobalConstants.SOURCE.values()) {
          sb.append(source.toString()).append(" count: ")
              .append(prefs.getInt("pref_logs_entries_by_source_" + source.toString(),0))
              .append("\n");
        }

        sb.append("\nLog Files Shipped: ").append(prefs.getLong("debug_log_files_shipped", 0)).append("\n");
        sb.append("Log Files Uploaded: ").append(prefs.getLong("debug_log_files_uploaded", 0)).append("\n");

        // NumberFormat uses the device locale, so 1234567 may print as "1,234,567" or "1.234.567".
        sb.append("Total Bytes Uploaded: ").append(
            NumberFormat.getInstance().format(prefs.getLong("debug_log_bytes_uploaded", 0))).append("\n");

        sb.append("\nUnprocessed TimeLogs: ").append(timeLogDao.unprocessedCount()).append("\n");
        sb.append("In-Flight TimeLogs: ").append(timeLogDao.pendingCount()).append("\n");
        sb.append("Total TimeLogs: ").append(timeLogDao.totalCount()).append("\n");

        // The default here is 0, unlike the -1 in the Pause ID line above. The active pause row is
        // printed only when the DAO finds one for that id.
        long activePauseId = prefs.getLong("pref_pause_in_progress", 0L);
        if (scanningPauseDao.get(activePauseId) != null) {
          sb.append("Active pause: ").append(scanningPauseDao.get(activePauseId)).append("\n");
        }

        return sb.toString();
      } else {
        local_service_info = "Null ActivityManager! WTF?";
      }
    }
    Log.e("rt:TroubleFragment", local_service_info);
    return null;
  }

  /**
   * Returns trouble JSON
   * @return trouble JSON
   * @throws JSONException if it went belly up
   */
  private JSONObject getTroubleReportAsJSON() throws JSONException {
    // new-style trouble report by breaking info block into
    // one KVP for each line

    JSONObject jsonTrouble = new JSONObject();
    // A null report leaves the object empty, so the merged payloads then carry only the database
    // sections.
    String troubleInfo = getTroubleInfo();

    if (troubleInfo != null) {
      String delims = "\n";
      // Each line becomes one element of "diagnostics". split drops trailing empty strings, while
      // blank lines inside the text become empty-string entries.
      String[] tokens = troubleInfo.split(delims);

      for (String token : tokens) {
        jsonTrouble.accumulate("diagnostics", token);
      }
    }

    return jsonTrouble;
  }

  /*
   * Appropriate way to create new instance of this Fragment.
   */
  public static TroubleFragment newInstance()
  {
    return new TroubleFragment();
  }

  /**
   * Offers the cached report through an email chooser, with the account email in the subject. If
   * no report is cached or the fragment is detached, it shows a snackbar instead, and it returns
   * silently when there is no view to show it on.
   */
  private void sendEmail(String[] email_addrs)
  {
    if ((last_trouble_info == null) || (getActivity() == null))
    {
      // Nice snackbar
      if (getView() == null) return;
      Snackbar.make(getView(), "Troubleshoot info did not generate.",
          Snackbar.LENGTH_LONG).show();
    }
    else
    {
      // Reads the default preferences again through the activity, shadowing the prefs field inside
      // this branch.
      SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
      String email = prefs.getString("pref_acct_email", "");
      Intent emailIntent = new Intent(Intent.ACTION_SEND);
      emailIntent.setType("message/rfc822");
      emailIntent.putExtra(Intent.EXTRA_EMAIL, email_addrs);
      emailIntent.putExtra(Intent.EXTRA_SUBJECT,
          "Android Troubleshooting Request" + " - " + email);
      emailIntent.putExtra(Intent.EXTRA_TEXT, last_trouble_info + "\n" +
          "Add any comments below...\n" + "------\n");
      try
      {
        // createChooser is wrapped because starting it throws ActivityNotFoundException when
        // nothing can handle the send intent; that case becomes a snackbar.
        startActivity(Intent.createChooser(emailIntent, "Email to support..."));
      }
      catch (android.content.ActivityNotFoundException ex)
      {
        if (getView() == null) return;
        Snackbar.make(getView(), "There are no email clients installed.",
            Snackbar.LENGTH_LONG).show();
      }
    }
  }

  // Non-UI worker thread
  private String updateInfo()
  {
    // The text is cached before being returned, so sendEmail uses the same report the caller got.
    // A null result also clears the cache, and sendEmail then shows its snackbar.
    String troubleInfo = getTroubleInfo();
    last_trouble_info = troubleInfo;
    return troubleInfo;
  }

  /**
   * The breadcrumb records the report cached before this click, not the one rebuilt below. The tap
   * path passes false and sends recent rows; the long-press path passes true and sends the full
   * dump.
   */
  @SuppressWarnings("deprecation")
  public void clickedSendTrouble(final boolean sendAllData)
  {
    SentryWrapper.breadcrumb(getContext(), "troubleshooting data", last_trouble_info);
    final String user = prefs.getString("pref_acct_email", "unknown");
    SentryWrapper.capture(getContext(), "User "+ user +" troubleshooting report", false);

    if (getActivity() != null) {
      // The rebuild, the JSON builders and the send run on the disk IO executor because they query
      // the DAOs.
      executor.diskIO().execute(new Runnable() {
        @Override
        public void run() {
          updateInfo();
          try {
            // params is a one-element array holding the serialized JSON, as the "params" extra.
            String[] params;
            if (sendAllData) {
              params = new String[]{getFullDBDumpAndTroubleAsJSON().toString()};
            } else {
              params = new String[]{getAppUsageAndTroubleAsJSON().toString()};
            }
            // The action and request-type extras tell ClientApiService which web request to make
            // with the payload.
            Intent intent = new Intent(getContext(), ClientApiService.class);
            intent.setAction("com.zaldevik.android.action.DELEGATED_REQUEST_INTENT");
            intent.putExtra("com.zaldevik.android.action.paramRequestType",
                WebApiHttpClient.RequestType.REQ_SEND_APP_USAGE_DEBUG.toString());
            intent.putExtra("params", params);
            ClientApiService.doIntent(context, intent);

            // The email step runs only after the service request was handed off. An exception in
            // either step is logged and skips whatever follows it.
            sendEmail(new String[]{"support@helpdesk.example"});
          } catch (Exception exception) {
            SentryWrapper.logError(getContext(),  "rt:TroubleFragment",
                "Got exception trying to post trouble report to server",
                exception);
          }
        }
      });
    }
  }

  /**
   * Starts a background rebuild of the report; doInBackground ignores the string argument.
   */
  public void displayTrouble()
  {
    TroubleUpdater troubleUpdater = new TroubleUpdater(this);
    troubleUpdater.execute("");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);

    View v = inflater.inflate(R.layout.trouble_fragment, container, false);
    View sendButton = v.findViewById(R.id.button_send_trouble);
    // A tap sends only the recent-activity snapshot.
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        clickedSendTrouble(false);
      }
    });

    // a long press sends the full database dump
    sendButton.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        clickedSendTrouble(true);
        return true;
      }
    });

    return v;
  }

  @Override
  public void onResume()
  {

    super.onResume();

    // These fields are refreshed on every resume before displayTrouble, because getTroubleInfo
    // reads prefs, permissions and config and cannot build a report while they are unset.
    context = getContext();
    prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    permissions = new Permissions(getContext());
    config = new Config(getContext());

    if (getActivity() != null) {
      // Hides the host activity's action button while this screen shows. The date strip is hidden
      // only when a support action bar exists.
      FloatingActionButton fab = getActivity().findViewById(R.id.fabTrackActivity);
      if (fab != null) {
        fab.setVisibility(View.INVISIBLE);
      }
      ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      if (supportActionBar != null) {
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setTitle(getString(R.string.troubleshooting));
        getActivity().findViewById(R.id.dateDisplayContainer).setVisibility(View.GONE);
      }
    }
    displayTrouble();
  }

  /**
   * Holds the fragment weakly so a running task does not keep a destroyed fragment alive. The text
   * is built in doInBackground and set in onPostExecute on the main thread.
   */
  public static class TroubleUpdater extends AsyncTask<String, String, String> {

    private final WeakReference<TroubleFragment> fragmentReference;

    public TroubleUpdater(TroubleFragment troubleFragment) {
      this.fragmentReference = new WeakReference<>(troubleFragment);
    }

    @Override
    public String doInBackground(String... strings) {
      TroubleFragment fragment = fragmentReference.get();
      // updateInfo also caches the result for sendEmail. A collected fragment needs no report.
      return fragment != null ? fragment.updateInfo() : null;
    }

    @Override
    public void onPostExecute(String updatedTrouble) {
      TroubleFragment fragment = fragmentReference.get();
      View view = fragment != null ? fragment.getView() : null;
      // Text is set only while the fragment still exists and has a view.
      if (view != null) {
        TextView trouble_info_view = view.findViewById(R.id.trouble_info);
        trouble_info_view.setText(updatedTrouble);
      }
    }
  }
}
