/*
 * Hosts the main screen: a bottom navigation bar swaps one fragment at a time into the home
 * container, and a shared date picker sets the day those fragments show. onCreate picks the first
 * fragment from the launching intent's action. onResume re-applies the date, starts a timer that
 * flags cached data for a fresh pull every three minutes, and registers a receiver for app
 * broadcasts; onPause stops both and asks the fragments to clean up. Every Refreshable fragment is
 * refreshed through updateViews, whether the trigger is the timer, a broadcast, the refresh menu
 * item or a date change. The chosen date lives in default SharedPreferences so it survives
 * recreation.
 */
package com.zaldevik.android;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zaldevik.android.jobservices.SentryService;
import com.zaldevik.android.managers.Config;
import com.zaldevik.android.model.Resource;
import com.zaldevik.android.model.WebNotification;
import com.zaldevik.android.ui.ActivitiesFragment;
import com.zaldevik.android.ui.DatePickerFragment;
import com.zaldevik.android.ui.FeedFragment;
import com.zaldevik.android.ui.GoalsFragment;
import com.zaldevik.android.ui.HomeFragment;
import com.zaldevik.android.ui.Refreshable;
import com.zaldevik.android.ui.SettingsFragment;
import com.zaldevik.android.ui.TrackFragment;
import com.zaldevik.android.ui.WebReportFragment;
import com.zaldevik.android.util.BeaconHelp;
import com.zaldevik.android.util.UiUtils;
import com.zaldevik.android.viewmodels.TimeChartViewModel;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.inject.Inject;

public class HomeActivity extends AppCompatActivity implements HasAndroidInjector, DatePickerDialog.OnDateSetListener {

    public static final String TAG = "rt:HomeActivity";
    public static final String KEY_DATE_PICKER_DATE = "datePickerDate";
    private static final int DATA_UPDATE_INTERVAL = 60 * 3 * 1000;  // 3 minutes
    /**
     * Day the fragments display, always midnight when it comes from midnightToday, onDateSet, the
     * free-range clamp or shiftDate; shiftDate changes this object in place.
     */
    private GregorianCalendar datePickerDate;
    /**
     * Only ever set to false in this class; while false, setDatePickerDate finishes with a full
     * updateViews pass.
     */
    private boolean isDatePickerInitialized;
    private Config config;
    /**
     * Lets onPause unregister only what onResume registered; it stays false when onResume sends
     * the user to activation instead.
     */
    protected boolean statusReceiverRegistered = false;
    SharedPreferences prefs;
    /**
     * Editor used by markDataStaleAndRefresh; setDatePickerDate and checkPlayServices open their
     * own editors.
     */
    SharedPreferences.Editor edit;
    private TimeChartViewModel viewModel;
    private BeaconHelp beaconHelp;

    @Inject
    DispatchingAndroidInjector<Object> dispatchingAndroidInjector;

    @Inject
    ViewModelProvider.Factory viewModelFactory;

    /**
     * Created during activity construction on the main thread, so it posts to the UI looper and
     * dataUpdater runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Self-rescheduling task: each run flags data stale and posts itself again 180000 ms (60 * 3 *
     * 1000) later, repeating until onPause clears the handler's queue.
     */
    private Runnable dataUpdater = new Runnable() {
        @Override
        public void run() {
            markDataStaleAndRefresh();
            handler.postDelayed(dataUpdater, DATA_UPDATE_INTERVAL);
        }
    };

    /**
     * See {@link Refreshable#userInitiatedRefresh()}.
     */
    public void updateViews(boolean isCollectWanted) {
        Log.v(TAG, "updateViews() called. isCollectWanted? " + isCollectWanted);
        // Walks the fragments currently added to the support fragment manager and skips those that
        // don't implement Refreshable; the flag picks which of the two refresh calls each one
        // receives.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment instanceof Refreshable) {
                Refreshable f = (Refreshable) fragment;
                if (isCollectWanted) {
                    f.userInitiatedRefresh();
                } else {
                    f.refreshViewModel();
                }
            }
        }
    }

    /**
     * Writes the four pull-needed flags with commit, which returns only once they are stored,
     * before the fragments are asked to reload; nothing happens if onCreate has not yet created
     * the editor.
     */
    private void markDataStaleAndRefresh() {
        if (edit != null) {
            edit.putBoolean("goalsDataPullNeeded", true);
            edit.putBoolean("activitiesDataPullNeeded", true);
            edit.putBoolean("deviceTypesDataPullNeeded", true);
            edit.putBoolean("webNotificationsDataPullNeeded", true);
            edit.commit();
            updateViews(false);
        }
    }

    /**
     * Handles the three actions that registerReceiverOnResume subscribes to: a sent log and new
     * web notifications both cause a view-model-only refresh, and the exit action closes this
     * activity.
     */
    protected BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "Got broadcast action: " + action);
            if ("com.zaldevik.android.action.NOTIFY_LOG_SENT_INTENT".equals(action)) {
                updateViews(false);
            } else if ("com.zaldevik.android.action.EXIT_APP".equals(action)) {
                finish();
                return;
            } else if ("com.zaldevik.android.action.NOTIFY_NEW_WEB_NOTIFICATIONS".equals(action)) {
                updateViews(false);
            }
        }
    };

    @Override
    public AndroidInjector<Object> androidInjector() {
        return dispatchingAndroidInjector;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "Launching ZaldeVik core!");
        UiUtils.setTheme(this);
        Bundle b = getIntent().getExtras();
        SentryService.init(getApplicationContext());
        SentryWrapper.breadcrumb(getApplicationContext(), "HomeActivity onCreate()");
        // Starts true so config side effects run on every launch except one whose extras carry
        // fromWhere "activation".
        boolean needsResetAfterActvn = true;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        edit = prefs.edit();
        datePickerDate = UiUtils.midnightToday();
        // A recreated activity (e.g. on rotation) keeps the date that setDatePickerDate saved.
        if (savedInstanceState != null) {
            datePickerDate.setTimeInMillis(prefs.getLong(KEY_DATE_PICKER_DATE, datePickerDate.getTimeInMillis()));
        }
        config = new Config(this);
        if (b != null) {
            String fromWhere = b.getString("fromWhere");
            if ("activation".equals(fromWhere)) {
                needsResetAfterActvn = false;
            }
        }
        if (needsResetAfterActvn) {
            config.handleConfigUpdatedSideEffects();
        }
        setContentView(R.layout.home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // don't show the application name
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigation);
        if (config.isRTXUser()) {
            bottomNavigationView.getMenu().getItem(1).setVisible(true);
        } else {
            bottomNavigationView.getMenu().getItem(1).setVisible(false);
        }
        findViewById(R.id.dateDisplayContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerFragment(v);
            }
        });

        // The launch intent chooses the first fragment. Track, settings and web-report actions
        // open that screen, with the intent's extras passed as arguments for settings and web
        // report; any other action or a missing intent opens the home fragment. The item is
        // selected before the navigation listener below is set, so setSelectedItemId only
        // highlights it and cannot replace the routed fragment; for track and web report the Home
        // item is the one highlighted.
        Intent intent = getIntent();
        if (intent != null) {
            if ("com.zaldevik.android.action.NOTIFICATION_TO_TRACK".equals(intent.getAction())) {
                Fragment fragment = TrackFragment.newInstance();
                commitFragmentNow(fragment);
                bottomNavigationView.setSelectedItemId(R.id.actionHome);
            } else if ("com.zaldevik.android.action.NOTIFICATION_TO_SETTINGS".equals(intent.getAction())) {
                Fragment settingsFragment = SettingsFragment.newInstance();
                settingsFragment.setArguments(intent.getExtras());
                commitFragmentNow(settingsFragment);
                bottomNavigationView.setSelectedItemId(R.id.actionSettings);
            } else if ("com.zaldevik.android.action.NOTIFICATION_TO_WEB".equals(intent.getAction())) {
                Fragment webReportFragment = WebReportFragment.newInstance();
                webReportFragment.setArguments(intent.getExtras());
                commitFragmentNow(webReportFragment);
                bottomNavigationView.setSelectedItemId(R.id.actionHome);
            } else {
                Fragment fragment = HomeFragment.newInstance();
                commitFragmentNow(fragment);
                bottomNavigationView.setSelectedItemId(R.id.actionHome);
            }
        } else {
            Fragment fragment = HomeFragment.newInstance();
            commitFragmentNow(fragment);
            bottomNavigationView.setSelectedItemId(R.id.actionHome);
        }

        // Each selection builds a new fragment and replaces the container synchronously, with no
        // back stack entry; returning true keeps the tapped item selected even for an unknown id,
        // which is only logged.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment selectedFragment = null;
                switch (item.getItemId()) {
                    case R.id.actionHome:
                        selectedFragment = HomeFragment.newInstance();
                        break;
                    case R.id.actionActivities:
                        selectedFragment = ActivitiesFragment.newInstance();
                        break;
                    case R.id.actionGoals:
                        selectedFragment = GoalsFragment.newInstance();
                        break;
                    case R.id.actionFeed:
                        selectedFragment = FeedFragment.newInstance();
                        break;
                    case R.id.actionSettings:
                        selectedFragment = SettingsFragment.newInstance();
                        break;
                }
                if(selectedFragment != null) {
                    commitFragmentNow(selectedFragment);
                } else {
                    SentryWrapper.logWarn(getApplicationContext(), TAG, "Invalid menu item selection: " + item.toString());
                }
                return true;
            }
        });

        // viewModel is created only for RTX users and stays null for everyone else.
        if (config.isRTXUser()) {
            viewModel = ViewModelProviders.of(this, viewModelFactory).get(TimeChartViewModel.class);
            // Start an observer for new Web Notifications
            viewModel.getWebNotifications().observe(this, new Observer<Resource<List<WebNotification>>>() {
                @Override
                    public void onChanged(Resource<List<WebNotification>> listResource) {
                    Log.i(TAG, "viewModel changed for WebNotification");
                    BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.actionFeed);
                    if (listResource != null  && listResource.data != null && listResource.data.size() > 0) {
                        badge.setVisible(true);
                        badge.setNumber(listResource.data.size());
                    } else
                        badge.setVisible(false);
                }
            });
        }

        // disable shift mode
        UiUtils.removeShiftMode(bottomNavigationView);

        FloatingActionButton fab = findViewById(R.id.fabTrackActivity);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrackFragment();
            }
        });

        // Kept for the help item in onOptionsItemSelected.
        beaconHelp = new BeaconHelp(this);
    }

    /**
     * Replaces whatever is in the home container and runs the transaction at once with commitNow,
     * so the fragment is attached when this returns. commitNow throws IllegalStateException once
     * the activity state is saved; that case is logged and the switch is dropped.
     */
    private void commitFragmentNow(Fragment fragment) {
        if (!fragment.isAdded()) {
            try {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.homeFragmentContainer, fragment)
                        .commitNow();
            } catch (IllegalStateException e) {
                SentryWrapper.logWarn(getApplicationContext(), TAG, "Could not commit fragment");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.top_menu, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the stored date on each resume, which re-runs the free-range clamp and, while
        // isDatePickerInitialized is false, a refresh pass.
        setDatePickerDate(datePickerDate, false);
        // onPause removed the updater, so each resume starts it again.
        handler.postDelayed(dataUpdater, DATA_UPDATE_INTERVAL);
        // If the helper intent has a notification id, look for and dismiss it
        Intent i = getIntent();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (i != null) {
            // Removing the extra after cancelling stops a later resume, which sees the same
            // intent, from cancelling that id again; an id of 0 or a missing extra cancels
            // nothing.
            Bundle b = i.getExtras();
            if (b != null) {
                int notificationId = b.getInt("notification_id", 0);
                Log.v(TAG, ">>> notification id: " + notificationId);
                if (notificationId > 0) {
                    nm.cancel(notificationId);
                    getIntent().removeExtra("notification_id");
                }
            }
        }

        checkPlayServices();
        // Without a stored account key the activation flow is reset and started, and this resume
        // skips the receiver and the pause notices.
        String accountKey = prefs.getString("pref_acct_key", null);
        if (accountKey == null) {
            SentryWrapper.breadcrumb(getApplicationContext(), "Needs activation, KEY_ACCOUNT_KEY is null");
            ActivationActivity.resetFlow(getApplicationContext());
            startActivity(new Intent(this, ActivationActivity.class));
        } else {
            registerReceiverOnResume();

            // A manual pause wins over the schedule notice, so at most one snackbar appears per
            // resume.
            if (config.isLoggingPaused()) {
                makeSnack(findViewById(R.id.homeFragmentContainer), "Note: Tracking is Paused.");
                SentryWrapper.breadcrumb(getApplicationContext(), "Notified user of manual pause");
            } else if (config.isLoggingScheduleInEffect() && prefs.getBoolean("pref_scheduled_log_off", false)) {
                makeSnack(findViewById(R.id.homeFragmentContainer), "Note: Tracking is off because of logging schedule");
                SentryWrapper.breadcrumb(getApplicationContext(), "Notified user of scheduled pause");
            }
        }

    }

    /**
     * Subscribes to the same three actions statusReceiver handles; the flag set afterwards is what
     * lets onPause unregister it.
     */
    public void registerReceiverOnResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaldevik.android.action.NOTIFY_LOG_SENT_INTENT");
        filter.addAction("com.zaldevik.android.action.EXIT_APP");
        filter.addAction("com.zaldevik.android.action.NOTIFY_NEW_WEB_NOTIFICATIONS");
        registerReceiver(statusReceiver, filter);
        statusReceiverRegistered = true;

    }
    /**
     * Request code passed along with the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Reports whether Play services are available. On failure, a recoverable error shows the
     * resolution dialog at most once per 30 days, measured from pref_check_play_services. The time
     * is stored only when the dialog is shown, so with an unrecoverable error the info log repeats
     * on every resume.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        long now = System.currentTimeMillis();
        long lastAlert = prefs.getLong("pref_check_play_services", 0);
        Log.v(TAG, "this is: " + now + " last warn " + lastAlert + " diff: " + (now - lastAlert));
        if (resultCode != ConnectionResult.SUCCESS) {
            long diff = now - lastAlert;
            // 1000 * 60 * 60 * 24 * 30 = 2,592,000,000 ms, more than Integer.MAX_VALUE, hence the
            // l suffix; with no stored value lastAlert is 0, so the first failure always passes
            // this test.
            if (diff > 2592000000l) { // 1000 (millis to sec) * 60 (sec to minute) * 60 * 24 * 30
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putLong("pref_check_play_services", now);
                    edit.commit();
                    GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    Log.i(TAG, "This device is not supported for push notifications.");
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null removes every pending post on this handler, including the next dataUpdater run that
        // onResume scheduled.
        handler.removeCallbacksAndMessages(null);
        Log.i(TAG, "onPause");
        Log.i(TAG, "unregistering statusReceiver");
        // The flag is cleared before unregistering so a failed attempt is not retried;
        // IllegalArgumentException, thrown for a receiver that is not registered, is logged and
        // ignored.
        try {
            if (statusReceiverRegistered) {
                statusReceiverRegistered = false;
                unregisterReceiver(statusReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Could not unregister receiver!", e);
        }
        cleanupData();
    }

    /**
     * Mirrors updateViews: calls cleanupData on each attached Refreshable fragment whenever the
     * activity pauses.
     */
    private void cleanupData() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment instanceof Refreshable) {
                Refreshable f = (Refreshable) fragment;
                f.cleanupData();
            }
        }
    }

    private void makeSnack(View view, String str) {
        Snackbar.make(view, str, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Display a date picker in the given view.
     */
    public void showDatePickerFragment(View view) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker reports months 0 to 11, the same base GregorianCalendar uses, so the values
        // pass straight through and give midnight of the chosen day.
        GregorianCalendar date = new GregorianCalendar(year, month, day);
        isDatePickerInitialized = false;
        setDatePickerDate(date, false);
    }

    /**
     * Stores the date, clamps it for non-premium users, saves it to preferences, shows it in the
     * date bar and, while isDatePickerInitialized is false, runs updateViews with
     * remoteApiCallNeeded as the collect flag.
     */
    private void setDatePickerDate(GregorianCalendar datePickerDate, boolean remoteApiCallNeeded) {
        this.datePickerDate = datePickerDate;
        if (!config.isPremiumUser()) {
            // Builds midnight today minus two calendar months as the earliest allowed day. A day
            // picked 70 days ago falls before it and is replaced by that bound, with a snackbar
            // explaining why; days on or after the bound pass unchanged.
            GregorianCalendar now = new GregorianCalendar();
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            now.add(Calendar.MONTH, -2); // new range: 2 months
            if (this.datePickerDate.getTimeInMillis() < now.getTimeInMillis()) {
                // Free users can't select dates before the allowed range
                this.datePickerDate = now;
                makeSnack(findViewById(R.id.homeFragmentContainer), getString(R.string.warning_date_outside_free_range));
                // Rebinding the parameter as well makes the date bar below show the clamped day.
                datePickerDate = now;
            }
        }

        // apply writes in the background; onCreate reads this key back when the activity is
        // recreated.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(KEY_DATE_PICKER_DATE, this.datePickerDate.getTimeInMillis());
        SentryWrapper.logInfo(this, TAG, "dayMath: saving datePickerDate: " + DatePickerFragment.DATE_FORMAT_INTERNAL.format(this.datePickerDate.getTimeInMillis()));
        // Save date picker date across app refreshes
        edit.apply();

        TextView dateDisplay = (TextView) findViewById(R.id.dateDisplay);
        dateDisplay.setText(DatePickerFragment.DATE_FORMAT_USER_VISIBLE.format(datePickerDate));
        if (!isDatePickerInitialized) {
            // Perform a full refresh
            updateViews(remoteApiCallNeeded);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            updateViews(true);
            return true;
        } else if (item.getItemId() == R.id.menu_help) {
            beaconHelp.open();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // popBackStack only queues a pop, so the entry count stays the same during the loop
            // and one pop is queued per entry, emptying the stack.
            for(int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); ++i) {
                getSupportFragmentManager().popBackStack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void clickedSeeFullList(View v) {
        // Changing the selected item runs the navigation listener, which swaps in a new
        // ActivitiesFragment.
        BottomNavigationView bv = findViewById(R.id.bottomNavigation);
        bv.setSelectedItemId(R.id.actionActivities);
    }

    /**
     * Move the current date back one day.
     */
    public void clickedBackOneDay(View view) {
        shiftDate(-1);
    }

    /**
     * Move the current date forward one day, unless that would pass the current time.
     */
    public void clickedForwardOneDay(View view) {
        shiftDate(1);
    }

    /**
     * Unlike navigation switches, the track screen goes on the back stack under "track" and is
     * committed asynchronously, so Back returns to the previous fragment.
     */
    private void openTrackFragment() {
        Fragment fragment = TrackFragment.newInstance();
        if (!fragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.homeFragmentContainer, fragment)
                    .addToBackStack("track")
                    .commit();
        }
    }

    /**
     * Moves the shared date in place by amount days and undoes the move when the result lies after
     * the current time. Forward from today's midnight reaches tomorrow's midnight, later than now,
     * so the date stays put; forward from yesterday lands on today and is applied. A null date is
     * first reset to midnight today.
     */
    private void shiftDate(int amount) {
        isDatePickerInitialized = false;
        if (datePickerDate == null) {
            datePickerDate = UiUtils.midnightToday();
        }
        datePickerDate.add(Calendar.DATE, amount);
        if (datePickerDate.getTimeInMillis() > System.currentTimeMillis()) {
            // Only dates in the past
            datePickerDate.add(Calendar.DATE, -1 * amount);
        } else {
            setDatePickerDate(datePickerDate, false);
        }
    }

    @Override
    public void onSaveInstanceState( Bundle savedInstanceState )
    {
        // Only the default state is saved; onCreate uses the bundle just as a sign of recreation
        // before reading the date from preferences.
        super.onSaveInstanceState( savedInstanceState );
    }

}
