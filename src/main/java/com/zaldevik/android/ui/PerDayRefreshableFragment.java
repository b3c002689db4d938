/*
 * Base for fragments that show one day's data from a shared TimeChartViewModel. onCreate loads the
 * default shared preferences and the selected day. onActivityCreated gets the view model scoped to
 * the host activity and subscribes four observers that the subclass supplies. onResume and
 * swipe-to-refresh both lead to refreshViewModel, which re-reads the stored date and data key and
 * asks the view model to reload; a swipe first marks four pull-needed flags and starts scanning
 * through ClientApiService. The injected factory must be set before onActivityCreated, and
 * refreshViewModel needs prefs from onCreate and the view model from onActivityCreated.
 */
package com.zaldevik.android.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zaldevik.android.R;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.inject.Injectable;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.model.BucketedActivitiesForDay;
import com.zaldevik.android.model.GoalsForDay;
import com.zaldevik.android.model.Overview;
import com.zaldevik.android.model.RankedDeviceTypesForDay;
import com.zaldevik.android.model.Resource;
import com.zaldevik.android.model.WebNotification;
import com.zaldevik.android.util.UiUtils;
import com.zaldevik.android.viewmodels.TimeChartViewModel;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.inject.Inject;

public abstract class PerDayRefreshableFragment extends Fragment implements Injectable, Refreshable {

    /**
     * Selected day as a string in DatePickerFragment.DATE_FORMAT_INTERNAL. onCreate and every
     * refreshViewModel rewrite it, and subclasses read it.
     */
    String day;

    /**
     * A single editor created in onCreate and reused for every write of the stale flags.
     */
    SharedPreferences.Editor edit;

    SharedPreferences prefs;

    SwipeRefreshLayout swipeRefreshLayout;

    TimeChartViewModel viewModel;

    /**
     * Set by the member injector and passed to ViewModelProviders in onActivityCreated to build
     * the view model.
     */
    @Inject
    ViewModelProvider.Factory viewModelFactory;

    /**
     * Sets all four pull-needed flags and commits them synchronously, so they are stored before
     * refreshViewModel requests the reload.
     */
    private void markDataStaleAndRefresh() {
        edit.putBoolean("goalsDataPullNeeded", true);
        edit.putBoolean("activitiesDataPullNeeded", true);
        edit.putBoolean("deviceTypesDataPullNeeded", true);
        edit.putBoolean("webNotificationsDataPullNeeded", true);

        edit.commit();
        refreshViewModel();
    }

    public abstract Observer<Resource<BucketedActivitiesForDay>> bucketedActivitiesObserver();

    @Override
    public void cleanupData() {
        // Does nothing before onActivityCreated has set the view model.
        if(viewModel != null){
            viewModel.deleteOldEntries();
        }
    }

    /**
     * Subclasses return false to show categories without their activity names.
     */
    public boolean drawActivitiesInCategories(){
        return true;
    }

    /**
     * Inflates one row per overview and sizes each time bar relative to the first overview's
     * total. Returns without drawing when there is no context.
     */
    public void drawCategories(List<Overview> topOverviews, ViewGroup topCategories) {
        int firstTotalTime = 0;
        if(getContext() == null) return;
        if(topOverviews.size() > 0 && topOverviews.get(0) != null) {
            firstTotalTime = topOverviews.get(0).totalTime;
        }
        for(Overview overview : topOverviews) {
            View categoryView = getLayoutInflater().inflate(R.layout.category_view, topCategories, false);
            TextView categoryName = categoryView.findViewById(R.id.categoryName);
            categoryName.setText(overview.name);

            TextView categoryTimeSpent = categoryView.findViewById(R.id.categoryTimeSpent);
            categoryTimeSpent.setText(overview.getTotalTimeAsHoursAndMinutes());

            TextView categoryTimeBar = categoryView.findViewById(R.id.categoryTimeBar);
            TextView categoryTimePaddingCell = categoryView.findViewById(R.id.categoryTimePaddingCell);
            // When the first total is zero, the row keeps the weights it was inflated with.
            if(firstTotalTime > 0) {
                // Casting to float first keeps the division fractional. With a first total of 120
                // and this one 30, the weight is 0.25 and the padding 0.75; the first row itself
                // gets 1.0 and 0.
                float timeBarWeight = (float)1*overview.totalTime/firstTotalTime;
                // Short rows stay visible: 6 of 120 gives 0.05, which is raised to 0.1 with 0.9
                // padding.
                if(timeBarWeight <= 0.1f) timeBarWeight = 0.1f;
                float timePaddingWeight = 1-timeBarWeight;
                categoryTimeBar.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, timeBarWeight));
                categoryTimePaddingCell.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, timePaddingWeight));
            }
            categoryTimeBar.setBackground(ContextCompat.getDrawable(getContext(), overview.getPulseDrawableID()));

            ImageView categoryIcon = categoryView.findViewById(R.id.categoryIcon);
            categoryIcon.setImageResource(overview.getIcon());
            categoryIcon.setContentDescription(overview.name);
            topCategories.addView(categoryView);

            ViewGroup layout = categoryView.findViewById(R.id.activityFlexBox);
            // Cleared before adding, so the box holds only the names added below.
            layout.removeAllViews();

            if(drawActivitiesInCategories()) {
                // Lists up to three activity names per category, in the order getSortedActivities
                // returns them.
                for (String activity : overview.getSortedActivities().subList(0, Math.min(overview.getSortedActivities().size(), 3))) {
                    View activityView = getLayoutInflater().inflate(R.layout.activity_detail, layout, false);
                    TextView textView = activityView.findViewById(R.id.activityName);
                    textView.setText(activity);
                    layout.addView(activityView);
                }
            }
        }
    }

    public abstract int getViewId();

    /**
     * Builds two lines. The first is "Last refresh" with the given time, or the no-data string
     * when that time is null. The second is "Last sync" from the stored log-sent timestamp: a
     * missing timestamp defaults to -1 and reads "unknown", and any value of 0 or more is
     * formatted as a local date and time.
     */
    public StringBuilder getDebugText(String lastRefresh) {
        StringBuilder text = new StringBuilder();
        if (lastRefresh == null) {
            text.append(getText(R.string.no_data_for_this_day));
        } else {
            text.append("Last refresh: ").append(lastRefresh);
        }
        long logSend = prefs.getLong("pref_log_sent_timestamp", -1);
        String timeAgo = "unknown";
        if(logSend >= 0) {
            timeAgo = UiUtils.formatAsLocalizedDateWithTime(getContext(), logSend);
        }
        return text.append("\n Last sync: ").append(timeAgo);
    }

    public abstract Observer<Resource<GoalsForDay>> goalsObserver();

    public void hideProgressBar() {
        View parent = getView();
        if(parent != null) {
            ProgressBar progressBar = parent.findViewById(R.id.loadingProgressBar);
            // INVISIBLE keeps the bar's layout space, so hiding it does not shift other views.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void makeSnack(int stringId) {
        // The snackbar is skipped when the view or context is gone.
        if(getView() == null || getContext() == null) {
            return;
        }
        Snackbar.make(getView(), getContext().getString(stringId), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping to the activity lets fragments in the same activity share one view model and its
        // data. Observers are tied to this fragment's lifecycle, so they receive updates only
        // while it is started.
        viewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(TimeChartViewModel.class);
        viewModel.getRankedDeviceTypes().observe(this, rankedDeviceTypesObserver());
        viewModel.getBucketedActivities().observe(this, bucketedActivitiesObserver());
        viewModel.getGoalsForDay().observe(this, goalsObserver());
        viewModel.getWebNotifications().observe(this, webNotificationObserver());
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        edit = prefs.edit();
        Calendar calendarInstance = new GregorianCalendar();
        // The stored value is the selected date in milliseconds; when nothing is stored, midnight
        // today is used. A stored value of 0 or less leaves day unset until refreshViewModel runs.
        long times = prefs.getLong("datePickerDate", UiUtils.midnightToday().getTimeInMillis());
        if (times > 0) {
            // Sets the day based on the date stored in preferences.
            SentryWrapper.logInfo(getContext(),  "rt:PerDayRefreshable", "dayMath in onCreate(): We have a savedDate from prefs of " + DatePickerFragment.DATE_FORMAT_INTERNAL.format(times));

            calendarInstance.setTimeInMillis(times);
            SentryWrapper.logInfo(getContext(),  "rt:PerDayRefreshable", "dayMath: Setting day to " + DatePickerFragment.DATE_FORMAT_INTERNAL.format(calendarInstance.getTime()));
            day = DatePickerFragment.DATE_FORMAT_INTERNAL.format(calendarInstance.getTime());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout from getViewId must contain fragmentSwipeContainer, because the listener is
        // attached without a null check.
        View view = inflater.inflate(getViewId(), container, false);

        swipeRefreshLayout = view.findViewById(R.id.fragmentSwipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                userInitiatedRefresh();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            // The host activity must be an AppCompatActivity that contains the track button, since
            // both are used unchecked. The date display is shown only when a support action bar
            // exists.
            FloatingActionButton fab = getActivity().findViewById(R.id.fabTrackActivity);
            fab.setVisibility(View.VISIBLE);
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(false);
                supportActionBar.setDisplayShowTitleEnabled(false);
                getActivity().findViewById(R.id.dateDisplayContainer).setVisibility(View.VISIBLE);
            }
        }

        // Reloads on every resume, so a date stored while the fragment was paused is picked up.
        refreshViewModel();

    }

    public abstract Observer<Resource<RankedDeviceTypesForDay>> rankedDeviceTypesObserver();

    @Override
    public void refreshViewModel() {
        if (this.prefs == null)  // Context may not have been set yet. Can't do anything in that case.
            return;

        // The key stays null when it was never stored and is passed on as is. Unlike onCreate, the
        // stored time is formatted without a "> 0" check.
        String key = this.prefs.getString("pref_data_key", null);
        long times = this.prefs.getLong("datePickerDate", UiUtils.midnightToday().getTimeInMillis());  // This is stored in milliseconds
        Calendar calendarInstance = new GregorianCalendar();
        calendarInstance.setTimeInMillis(times);
        //Setting day from shared prefs:
        SentryWrapper.logInfo(getContext(),  "rt:PerDayRefreshable", "dayMath in refreshViewModel(): Setting day from prefs to " + DatePickerFragment.DATE_FORMAT_INTERNAL.format(calendarInstance.getTime()));
        day = DatePickerFragment.DATE_FORMAT_INTERNAL.format(calendarInstance.getTime());

        // Needs the view model; in the normal lifecycle onActivityCreated has set it before
        // onResume.
        viewModel.refresh(key, day);
    }

    public void showProgressBar() {
        View parent = getView();
        if(parent == null) {
            return;
        }

        ProgressBar progressBar = parent.findViewById(R.id.loadingProgressBar);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void userInitiatedRefresh(){
        FragmentActivity parent = this.getActivity();
        if (parent == null)
            return;

        this.markDataStaleAndRefresh();

        ClientApiService.doAction(parent, "com.zaldevik.android.action.START_SCANNING_INTENT");
    }

    public abstract Observer<Resource<List<WebNotification>>> webNotificationObserver();
}
