/*
 * Shows the selected day's activity as a bar chart, the top three categories with their times, a
 * total and a pulse value, and the time spent per device. When the day has no logged time it
 * switches to an empty state instead. The base class registers the observers built here on a
 * shared view model. Each observer does nothing until a view and context exist; bucketed
 * activities then fill the chart, totals and categories, and ranked device types fill the
 * per-device labels. The chart field is looked up from the current view by initChart and
 * showTimeBoxes, and initChart runs again before every reload.
 */
package com.zaldevik.android.ui;

import android.annotation.SuppressLint;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.zaldevik.android.R;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.model.BucketedActivitiesForDay;
import com.zaldevik.android.model.DeviceType;
import com.zaldevik.android.model.GoalsForDay;
import com.zaldevik.android.model.Overview;
import com.zaldevik.android.model.RankedDeviceTypesForDay;
import com.zaldevik.android.model.Resource;
import com.zaldevik.android.model.Status;
import com.zaldevik.android.model.WebNotification;
import com.zaldevik.android.util.UiUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeFragment extends PerDayRefreshableFragment {

    /**
     * Chart found in the current view; null until initChart or showTimeBoxes runs with a view
     * present, so callers check it before use.
     */
    private BarChart chart;

    /**
     * Switches to the empty-day state. It removes the category rows and clears the chart so
     * nothing from a previous day lingers, hides the chart and bottom sections, and shows the
     * explanation box.
     */
    private void hideTimeBoxes(View view) {
        ViewGroup categories = view.findViewById(R.id.topCategoriesContent);
        categories.removeAllViews();
        categories.setVisibility(View.GONE);

        initChart(true);
        view.findViewById(R.id.chartContent).setVisibility(View.GONE);
        view.findViewById(R.id.chartOuterLabels).setVisibility(View.GONE);
        view.findViewById(R.id.bottomContainer).setVisibility(View.GONE);

        View shruggieTron = view.findViewById(R.id.shruggieTron);
        View thinkyTron = view.findViewById(R.id.thinkyTron);
        View noTimeYetLabel = view.findViewById(R.id.noTimeYetLabel);

        // A day at or after midnight today gets the "no time yet" label with one illustration; any
        // earlier day gets the other illustration and no label.
        if(isToday()) {
            noTimeYetLabel.setVisibility(View.VISIBLE);
            thinkyTron.setVisibility(View.VISIBLE);
            shruggieTron.setVisibility(View.GONE);
        } else {
            noTimeYetLabel.setVisibility(View.GONE);
            thinkyTron.setVisibility(View.GONE);
            shruggieTron.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.noLoggedTimeExplanationBox).setVisibility(View.VISIBLE);
    }

    /**
     * Finds the chart and styles it: no axis labels, grid or legend, X range 0 to 24 with one
     * limit line at 12, no description, no zoom, and a marker popup. Does nothing when the
     * fragment has no view. Passing true also wipes the chart data; refreshViewModel passes false
     * so styling is reapplied without blanking the current bars.
     */
    private void initChart(boolean clear){
        if(getView() != null) {
            chart = getView().findViewById(R.id.chartContent);

            chart.setNoDataText(" "); // get nothing showing

            final XAxis xAxis = chart.getXAxis();
            xAxis.setDrawAxisLine(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(false);
            // Old limit lines are removed first, so repeated calls keep exactly one line at 12
            // instead of stacking them.
            xAxis.removeAllLimitLines();
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(24);
            xAxis.addLimitLine(new LimitLine(12));

            final YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setSpaceBottom(0);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawLabels(false);

            final YAxis rightAxis = chart.getAxisRight();
            rightAxis.setSpaceBottom(0);
            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(false);

            Legend l = chart.getLegend();
            l.setEnabled(false);

            chart.setDrawGridBackground(false);
            chart.setDescription(null);
            chart.setScaleEnabled(false);
            // The marker shows the tapped bar's Y value as hours and minutes, via
            // MyMarkerView.refreshContent.
            chart.setMarker(new MyMarkerView(getContext(), R.layout.timechart_marker ));
            if(clear)
                chart.clear();
        }
    }

    /**
     * Parses the day string and returns true when it falls at or after midnight today, so a future
     * day also counts. A day that fails to parse is logged and treated as not today.
     */
    private boolean isToday() {
        boolean isToday = false;
        try {
            Date activityDate = DatePickerFragment.DATE_FORMAT_INTERNAL.parse(day);
            Calendar todayMidnight = UiUtils.midnightToday();
            // Example: today's date parses to today's midnight, which equals todayMidnight and
            // gives true; yesterday parses to an earlier time and gives false.
            isToday = activityDate.getTime() >= todayMidnight.getTimeInMillis();
        } catch (ParseException e) {
            Log.e("rt:HomeFragment", "Parse exception: " + e.getMessage());
        }

        return isToday;
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Reverses hideTimeBoxes: shows the categories, chart, outer labels and bottom container, and
     * hides every empty-day element. It refreshes the chart field from this view but does not
     * restyle or clear the chart.
     */
    private void showTimeBoxes(View view) {
        view.findViewById(R.id.topCategoriesContent).setVisibility(View.VISIBLE);

        chart = view.findViewById(R.id.chartContent);
        chart.setVisibility(View.VISIBLE);

        view.findViewById(R.id.chartOuterLabels).setVisibility(View.VISIBLE);
        view.findViewById(R.id.bottomContainer).setVisibility(View.VISIBLE);
        view.findViewById(R.id.noTimeYetLabel).setVisibility(View.GONE);
        view.findViewById(R.id.shruggieTron).setVisibility(View.GONE);
        view.findViewById(R.id.thinkyTron).setVisibility(View.GONE);
        view.findViewById(R.id.noLoggedTimeExplanationBox).setVisibility(View.GONE);
    }

    @Override
    public Observer<Resource<BucketedActivitiesForDay>> bucketedActivitiesObserver() {
        return new Observer<Resource<BucketedActivitiesForDay>>() {
            @Override
            public void onChanged(@Nullable Resource<BucketedActivitiesForDay> resource) {

                View parent = getView();
                // Updates can arrive while no view or context is attached; the view lookups and
                // resource calls below need both.
                if (parent == null || getContext() == null) {
                    return;
                }
                TextView textView = parent.findViewById(R.id.timeChartDebugText);
                TextView totalText = parent.findViewById(R.id.totalTimeValue);
                ViewGroup topCategories = parent.findViewById(R.id.topCategoriesContent);
                TextView pulseText = parent.findViewById(R.id.productivityPulseValue);
                // An ERROR resource shows the error text even without data.
                if (resource != null && (resource.data != null || Status.ERROR.equals(resource.status)) && !resource.status.equals(Status.LOADING)){
                    if(Status.ERROR.equals(resource.status)) {
                        SentryWrapper.logWarn(getContext(), "rt:HomeFragment", "HomeFragment loading activities for day " + day);
                        SentryWrapper.logWarn(getContext(), "rt:HomeFragment", "Error loading data for day: " + resource.message);
                        textView.setText(R.string.toast_error_loading_data);
                        makeSnack(R.string.toast_error_loading_data);
                    } else {
                        // A day with no bar entries is treated as empty: the debug text says there
                        // is no data, the totals read "none" and 0, and the empty state is shown.
                        if (resource.data.getBarEntries().size() > 0) {
                            String lastRefresh = resource.data.getFormattedUpdatedAt(HomeFragment.this.getContext());
                            StringBuilder text = getDebugText(lastRefresh);
                            String textStr = text.toString();
                            textView.setText(textStr);

                            totalText.setText(resource.data.getTotalTimeAsHoursAndMinutes());
                            pulseText.setText(String.valueOf(resource.data.getPulse()));
                            // The empty state depends on total time, not on the number of bars, so
                            // entries that sum to zero still show the empty illustration.
                            if (resource.data.getTotalTime() > 0) {
                                showTimeBoxes(parent);
                            }else {
                                hideTimeBoxes(parent);
                            }
                            // Old category rows are removed first because drawCategories only
                            // appends.
                            topCategories.removeAllViews();
                            // Takes at most three sorted overviews: five give the first three, two
                            // give both, and none gives an empty list and no rows.
                            List<Overview> topOverviews = resource.data.getSortedOverviews().subList(0, Math.min(3, resource.data.getSortedOverviews().size()));
                            drawCategories(topOverviews, topCategories);

                            // The dataset label is null; the legend that would show it is disabled
                            // in initChart.
                            BarDataSet set1 = new BarDataSet(resource.data.getBarEntries(),null);
                            BarData data = new BarData(set1);
                            data.setBarWidth(0.9f);
                            set1.setDrawValues(false);
                            // getBarColors yields color resource ids. Each id is resolved to a
                            // color int for this context, and the dataset's color list is replaced
                            // with the result, which the chart applies to the bars by index.
                            List<Integer> colors = new ArrayList<>();
                            for(Integer color : resource.data.getBarColors()) {
                                colors.add(ContextCompat.getColor(getContext(), color));
                            }
                            set1.resetColors();
                            set1.setColors(colors);

                            // Sets the chart up if no earlier call found it. It can still be null
                            // when the view is gone, hence the second check.
                            if(chart == null) initChart(true);
                            if(chart != null) {
                                // Zero offsets let the bars fill the whole chart view with no room
                                // kept for axes.
                                chart.setViewPortOffsets(0f, 0f, 0f, 0f);
                                chart.setData(data);
                                chart.invalidate();
                            }
                        } else {
                            StringBuilder text = getDebugText(null);
                            textView.setText(text);
                            totalText.setText(R.string.time_none);
                            pulseText.setText("0");
                            hideTimeBoxes(parent);
                        }
                    }
                    // Any final result, data or error, ends a swipe refresh and hides the progress
                    // bar.
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    hideProgressBar();
                } else {
                    // Reached for a null resource, a LOADING status, or a non-error result whose
                    // data is still null.
                    StringBuilder sb = new StringBuilder();
                    sb.append("Loading live data for day: ");
                    sb.append(day);
                    SentryWrapper.logInfo(HomeFragment.this.getContext(), "rt:HomeFragment", sb.toString());
                    showProgressBar();
                }
            }
        };
    }

    @Override
    public boolean drawActivitiesInCategories() {
        return false;
    }

    @Override
    public int getViewId() {
        return R.layout.timechart;
    }

    @Override
    public Observer<Resource<GoalsForDay>> goalsObserver() {
        return new Observer<Resource<GoalsForDay>>() {
            @Override
            public void onChanged(@Nullable Resource<GoalsForDay> resource) {

            }
        };
    }

    @Override
    public void onResume() {
        // The base onResume runs first and triggers a reload. After it, LinkMovementMethod makes
        // the links inside the troubleshooting text respond to taps.
        super.onResume();
        View view = getView();
        TextView troubleShoot;
        if (view != null) {
            troubleShoot = view.findViewById(R.id.troubleshootingTipsText);
            if (troubleShoot != null) {
                troubleShoot.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public Observer<Resource<RankedDeviceTypesForDay>> rankedDeviceTypesObserver() {
        return new Observer<Resource<RankedDeviceTypesForDay>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onChanged(@Nullable Resource<RankedDeviceTypesForDay> resource) {
                View parent = getView();
                if (parent == null || getContext() == null) {
                    return;
                }
                if (resource != null && resource.data != null && !resource.status.equals(Status.LOADING)) {
                    // An error that still carries data shows a snackbar and hides the progress
                    // bar, but leaves the device labels unchanged.
                    if (Status.ERROR.equals(resource.status)) {
                        SentryWrapper.logWarn(HomeFragment.this.getContext(), "rt:HomeFragment", "HomeFragment loading device types for day " + day);
                        SentryWrapper.logWarn(HomeFragment.this.getContext(), "rt:HomeFragment", "Error loading data for day: " + resource.message);
                        makeSnack(R.string.toast_error_loading_data);
                        hideProgressBar();
                        return;
                    }
                    for (DeviceType deviceType : resource.data.getDeviceTypes()) {
                        // Each device type supplies a view id; types with no matching view in this
                        // layout are skipped.
                        TextView deviceTimeText = parent.findViewById(deviceType.type.getId());
                        if (deviceTimeText != null) {
                            deviceTimeText.setText(deviceType.getFormattedTimeSpent());
                            // The label's parent is cast to the LinearLayout that holds the device
                            // entry, and its alpha dims the whole entry.
                            LinearLayout deviceIconContainer = (LinearLayout) deviceTimeText.getParent();
                            // Zero time dims the entry to half opacity and shows the "none"
                            // string; any positive time shows the entry fully opaque.
                            if (deviceType.timeSpent > 0) {
                                deviceIconContainer.setAlpha(1.0f);
                            } else {
                                deviceIconContainer.setAlpha(0.5f);
                                deviceTimeText.setText(R.string.time_none);
                            }
                        }
                    }
                    return;
                }
            }
        };
    }

    @Override
    public void refreshViewModel(){
        initChart(false);
        super.refreshViewModel();
    }

    @Override
    public Observer<Resource<List<WebNotification>>> webNotificationObserver() {
        return new Observer<Resource<List<WebNotification>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<WebNotification>> resource) {

            }
        };
    }
}
