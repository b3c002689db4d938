/*
 * Renders a day's web notifications as a feed of cards and marks each shown, unread notification
 * as read through the base class's view model. Only the web-notification observer does work: it
 * rebuilds feedContainer from scratch, skips expired or dismissed entries, renders HTML bodies,
 * formats the creation time and picks an icon from a fixed set of keywords. The other three
 * observers have empty bodies, and onResume only calls through to the base class.
 */
package com.zaldevik.android.ui;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.zaldevik.android.R;
import com.zaldevik.android.model.BucketedActivitiesForDay;
import com.zaldevik.android.model.GoalsForDay;
import com.zaldevik.android.model.RankedDeviceTypesForDay;
import com.zaldevik.android.model.Resource;
import com.zaldevik.android.model.WebNotification;
import com.zaldevik.android.util.UiUtils;
import com.zaldevik.android.util.Versions;

import java.util.List;

public class FeedFragment extends PerDayRefreshableFragment {

    private static final String TAG = "rt:FeedFragment";

    /**
     * Maps the notification's icon keyword to a drawable, so "warning" sets rtx_feed_warning; an
     * unknown keyword is logged and leaves the layout's default image, and a null icon or missing
     * view skips everything.
     */
    private void applyFeedIconDrawable(ImageView feedIconView, WebNotification wn) {
        if (wn.icon != null && feedIconView != null) {
            int iconDrawable = 0;

            switch (wn.icon) {
                case "good":
                    iconDrawable = R.drawable.rtx_feed_good;
                    break;
                case "warning":
                    iconDrawable = R.drawable.rtx_feed_warning;
                    break;
                case "end":
                    iconDrawable = R.drawable.rtx_feed_end;
                    break;
                case "report":
                    iconDrawable = R.drawable.rtx_feed_report;
                    break;
                case "dayend":
                    iconDrawable = R.drawable.rtx_feed_dayend;
                    break;
                case "outlook":
                    iconDrawable = R.drawable.rtx_feed_outlook;
                    break;
                default:
                    Log.w(TAG, "Could not determine icon image for value: " + wn.icon);
            }

            // Zero means no keyword matched, since Android resource ids are never zero.
            if (iconDrawable != 0) {
                feedIconView.setImageResource(iconDrawable);
            }
        }
    }


    public FeedFragment() {
    }

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    @Override
    public int getViewId() {
        return R.layout.feed_fragment;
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
                // With null data or no view the feed is left untouched, but the refresh spinner
                // and progress bar below are still stopped.
                if (webNotificationsForDay != null && webNotificationsForDay.data != null && getView() != null) {
                    Log.w(TAG, "New webNotification data in view: " + webNotificationsForDay.data.size() + " entries");
                    ViewGroup feedContainer = getView().findViewById(R.id.feedContainer);
                    // Each update replaces the whole feed, so a notification that has since
                    // expired or been dismissed loses its card on the next emission.
                    feedContainer.removeAllViews();
                    for (WebNotification wn : webNotificationsForDay.data) {
                        if (wn.isExpired() || wn.isDismissed()) {
                            continue;
                        }

                        // attachToRoot is false so the card is filled in before addView; passing
                        // true would attach it at once and return the container instead of the
                        // card.
                        View fragment_feed_detail = getLayoutInflater().inflate(R.layout.feed_detail, feedContainer, false);
                        TextView feedSubject = fragment_feed_detail.findViewById(R.id.feedSubject);
                        feedSubject.setText(wn.subject);

                        TextView feedBody = fragment_feed_detail.findViewById(R.id.feedBody);
                        CharSequence notificationHeadline;
                        // FROM_HTML_MODE_COMPACT exists only from API 24, so older devices use the
                        // single-argument overload.
                        if (Versions.isAndroid24OrNewer()) {
                            notificationHeadline = Html.fromHtml(wn.body, Html.FROM_HTML_MODE_COMPACT);
                        } else {
                            notificationHeadline = Html.fromHtml(wn.body);
                        }
                        feedBody.setText(notificationHeadline);

                        TextView feedDateTime = fragment_feed_detail.findViewById(R.id.feedDateTime);
                        String localDateTime = UiUtils.formatAsLocalizedDateWithTime(getActivity(), wn.createdAt);
                        feedDateTime.setText(localDateTime);

                        ImageView feedIconView = fragment_feed_detail.findViewById(R.id.feedIcon);
                        applyFeedIconDrawable(feedIconView, wn);

                        feedContainer.addView(fragment_feed_detail);

                        // Marking happens during rendering, so a notification counts as read once
                        // its card is drawn; the key comes from the pref_data_key preference and
                        // is null when that preference is unset.
                        if (wn.readAt == null) {
                            Log.i(TAG, "Marking notification as read: " + wn.toString());
                            viewModel.markRead(prefs.getString("pref_data_key", null), wn);
                        }
                    }
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                hideProgressBar();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
