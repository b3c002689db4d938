/*
 * Shows one day's activity categories by reacting to resources delivered to the observers this
 * subclass supplies through its PerDayRefreshableFragment overrides. Only the bucketed-activities
 * observer does work: it switches between a progress bar, an error message with a snackbar, and a
 * freshly redrawn category list, then stops the swipe-refresh spinner. The goals, device-type and
 * web-notification observers have empty bodies and ignore what they receive.
 */
package com.zaldevik.android.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.zaldevik.android.R;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.model.BucketedActivitiesForDay;
import com.zaldevik.android.model.GoalsForDay;
import com.zaldevik.android.model.RankedDeviceTypesForDay;
import com.zaldevik.android.model.Resource;
import com.zaldevik.android.model.Status;
import com.zaldevik.android.model.WebNotification;

import java.util.List;

public class ActivitiesFragment extends PerDayRefreshableFragment {

    private static final String TAG = "rt:ActivitiesFragment";

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay
     * even though newInstance is the normal entry point.
     */
    public ActivitiesFragment() {
    }

    public static ActivitiesFragment newInstance() {
        return new ActivitiesFragment();
    }

    @Override
    public int getViewId() {
        // The activities observer looks up timeChartDebugText and categoriesContainer by id, so
        // any layout returned here must keep both views.
        return R.layout.activities_fragment;
    }

    @NonNull
    @Override
    public Observer<Resource<BucketedActivitiesForDay>> bucketedActivitiesObserver() {
        return new Observer<Resource<BucketedActivitiesForDay>>() {
            @Override
            public void onChanged(@Nullable Resource<BucketedActivitiesForDay> serverResponse) {
                View v = getView();
                if (v == null) {
                    return; // Nav'd away, or timeout/screen rotation when view doesn't exist
                }

                TextView debugTextView = v.findViewById(R.id.timeChartDebugText);
                ViewGroup categoriesContainer = v.findViewById(R.id.categoriesContainer);
                // A null resource, or null data that is not an error, counts as loading; an ERROR
                // resource without data shows the error text.
                if (serverResponse == null || serverResponse.status.equals(Status.LOADING)
                        || (serverResponse.data == null && !serverResponse.status.equals(Status.ERROR))) {
                    showProgressBar();
                } else if (serverResponse.status.equals(Status.ERROR)) {
                    // day comes from PerDayRefreshableFragment and is logged alongside the server
                    // message so the failing day can be identified.
                    SentryWrapper.logWarn(getContext(), TAG, "ActivitiesFragment" + " loading activities for day " + day);
                    SentryWrapper.logWarn(getContext(), TAG, "Error loading data for day: " + serverResponse.message);
                    debugTextView.setText(R.string.toast_error_loading_data);
                    makeSnack(R.string.toast_error_loading_data);
                    hideProgressBar();
                } else {
                    // An empty overview list still counts as success: the debug text gets a null
                    // timestamp and the container is only cleared, so categories left from an
                    // earlier day disappear.
                    if (serverResponse.data.getSortedOverviews().size() > 0) {
                        CharSequence humanDebugText = getDebugText(
                                serverResponse.data.getFormattedUpdatedAt(getContext()));
                        debugTextView.setText(humanDebugText);
                        // Clearing before drawCategories keeps a repeated success, such as after a
                        // refresh, from appending a second copy of every category.
                        categoriesContainer.removeAllViews();
                        drawCategories(serverResponse.data.getSortedOverviews(), categoriesContainer);
                    } else {
                        CharSequence humanDebugText = getDebugText(null);
                        debugTextView.setText(humanDebugText);
                        categoriesContainer.removeAllViews();
                    }
                    hideProgressBar();
                }
                // This runs after every branch, including loading, so a pull-to-refresh spinner
                // stops even when a LOADING resource arrives; the null check guards the base-class
                // field.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        };
    }

    @NonNull
    @Override
    public Observer<Resource<GoalsForDay>> goalsObserver() {
        return new Observer<Resource<GoalsForDay>>() {

            @Override
            public void onChanged(Resource<GoalsForDay> goalsForDayResource) {

            }
        };
    }

    @NonNull
    @Override
    public Observer<Resource<RankedDeviceTypesForDay>> rankedDeviceTypesObserver() {
        return new Observer<Resource<RankedDeviceTypesForDay>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onChanged(Resource<RankedDeviceTypesForDay> rankedDeviceTypesForDay) {

            }
        };
    }

    @NonNull
    @Override
    public Observer<Resource<List<WebNotification>>> webNotificationObserver() {
        return new Observer<Resource<List<WebNotification>>>() {
            @Override
            public void onChanged(Resource<List<WebNotification>> webNotificationsForDay) {

            }
        };
    }
}
