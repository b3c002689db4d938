/*
 * Shows a day's goals as cards, each with a completion ring and descriptive texts. Only the goals
 * observer does work: null or loading input shows the progress bar, an ERROR resource is logged
 * and shown as error text with a snackbar, and success rebuilds goalsContainer from the goal list.
 * The bucketed-activities, device-type and web-notification observers have empty bodies.
 */
package com.zaldevik.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.zaldevik.android.R;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.model.BucketedActivitiesForDay;
import com.zaldevik.android.model.Goal;
import com.zaldevik.android.model.GoalsForDay;
import com.zaldevik.android.model.RankedDeviceTypesForDay;
import com.zaldevik.android.model.Resource;
import com.zaldevik.android.model.Status;
import com.zaldevik.android.model.WebNotification;

import java.util.List;

public class GoalsFragment extends PerDayRefreshableFragment {

    private static final String TAG = "rt:GoalsFragment";

    public GoalsFragment() {
    }

    public static GoalsFragment newInstance() {
        return new GoalsFragment();
    }

    @Override
    public int getViewId() {
        // The goals observer looks up timeChartDebugText and goalsContainer by id, so the layout
        // returned here must keep both views.
        return R.layout.goals_fragment;
    }

    @NonNull
    @Override
    public Observer<Resource<BucketedActivitiesForDay>> bucketedActivitiesObserver() {
        return new Observer<Resource<BucketedActivitiesForDay>>() {
            @Override
            public void onChanged(@Nullable Resource<BucketedActivitiesForDay> fetchTimeTimeByTagForCurrentDay) {

            }
        };
    }

    @NonNull
    @Override
    public Observer<Resource<GoalsForDay>> goalsObserver() {
        return new Observer<Resource<GoalsForDay>>() {
            @Override
            public void onChanged(Resource<GoalsForDay> goalsForDayResource) {
                View v = getView();
                if (v == null) {
                    return; // Nav'd away, or timeout/screen rotation when view doesn't exist
                }

                TextView debugTextView = v.findViewById(R.id.timeChartDebugText);
                ViewGroup goalsContainer = v.findViewById(R.id.goalsContainer);
                // A null resource, or null data that is not an error, counts as loading; an ERROR
                // resource without data shows the error text.
                if (goalsForDayResource == null || goalsForDayResource.status.equals(Status.LOADING)
                        || (goalsForDayResource.data == null && !goalsForDayResource.status.equals(Status.ERROR))) {
                    showProgressBar();
                } else if (goalsForDayResource.status.equals(Status.ERROR)) {
                    // day comes from PerDayRefreshableFragment; two warnings go out, one naming
                    // the day and one carrying the resource message.
                    SentryWrapper.logWarn(getContext(), TAG, "GoalsFragment" + " loading for day " + day);
                    SentryWrapper.logWarn(getContext(), TAG, "Error loading data for day: " + goalsForDayResource.message);
                    debugTextView.setText(R.string.toast_error_loading_data);
                    makeSnack(R.string.toast_error_loading_data);
                    hideProgressBar();
                } else {
                    // A successful but empty goal list clears the container and builds debug text
                    // with no timestamp, so goals from a previous day do not linger.
                    if (goalsForDayResource.data.getGoals().size() > 0) {
                        CharSequence humanDebugText = getDebugText(
                                goalsForDayResource.data.getFormattedUpdatedAt(getContext()));
                        debugTextView.setText(humanDebugText);
                        // Cleared before the loop so each emission shows every goal once instead
                        // of adding to earlier cards.
                        goalsContainer.removeAllViews();

                        for (Goal g : goalsForDayResource.data.getGoals()) {
                            // attachToRoot is false so each card is filled in before addView
                            // places it, keeping cards in the order of getGoals().
                            View fragment_goal_detail = getLayoutInflater().inflate(R.layout.goal_detail, goalsContainer, false);

                            ViewGroup goalCompletionRingContainer = fragment_goal_detail.findViewById(R.id.goalCompletionRingContainer);
                            // The Ring object is not stored; it receives only the context, the
                            // ring container and the goal.
                            new Ring(getContext(), goalCompletionRingContainer, g);

                            TextView goalDescription = fragment_goal_detail.findViewById(R.id.goalDescription);
                            goalDescription.setText(g.description);

                            TextView goalAmountDescription = fragment_goal_detail.findViewById(R.id.goalAmountDescription);
                            goalAmountDescription.setText(g.getAmountDescription());

                            TextView goalScheduleDescription = fragment_goal_detail.findViewById(R.id.goalScheduleDescription);
                            goalScheduleDescription.setText(g.getScheduleDescription());

                            TextView goalStatus = fragment_goal_detail.findViewById(R.id.goalStatus);
                            goalStatus.setText(g.getStatus());

                            goalsContainer.addView(fragment_goal_detail);
                        }
                    } else {
                        CharSequence humanDebugText = getDebugText(null);
                        debugTextView.setText(humanDebugText);
                        goalsContainer.removeAllViews();
                    }
                    // The refresh spinner is stopped only in this success branch; the loading and
                    // error branches leave it as it is.
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    hideProgressBar();
                }
            }
        };
    }

    @NonNull
    @Override
    public Observer<Resource<RankedDeviceTypesForDay>> rankedDeviceTypesObserver() {
        return new Observer<Resource<RankedDeviceTypesForDay>>() {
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
