/*
 * Exposes one day's chart data as LiveData fed by four remote sources. Two inputs drive
 * everything: device types, activities and goals are switch-mapped on day, and web notifications
 * on dataKey. Each new value of an input drops the previous source and asks its remote for a new
 * one. The day-driven loads read dataKey's current value rather than taking it as input. That
 * makes the order of the two setValue calls in refresh matter.
 */
package com.zaldevik.android.viewmodels;

import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.zaldevik.android.model.BucketedActivitiesForDay;
import com.zaldevik.android.model.GoalsForDay;
import com.zaldevik.android.model.RankedDeviceTypesForDay;
import com.zaldevik.android.model.Resource;
import com.zaldevik.android.model.WebNotification;
import com.zaldevik.android.remote.BucketedActivitiesForDayRemote;
import com.zaldevik.android.remote.GoalsForDayRemote;
import com.zaldevik.android.remote.RankedDeviceTypesForDayRemote;
import com.zaldevik.android.remote.WebNotificationsRemote;

import java.util.List;

import javax.inject.Inject;

public class TimeChartViewModel extends ViewModel {
    private BucketedActivitiesForDayRemote activitiesRemote;

    private GoalsForDayRemote goalsRemote;

    private LiveData<Resource<BucketedActivitiesForDay>> bucketedActivities;
    private LiveData<Resource<GoalsForDay>> goalsForDay;
    private RankedDeviceTypesForDayRemote rankedDeviceTypesForDayRemote;
    private LiveData<Resource<RankedDeviceTypesForDay>> rankedDeviceTypes;
    /**
     * Starts empty, and switchMap calls its function only once a value is set, so nothing loads
     * before the first refresh.
     */
    private MutableLiveData<String> dataKey = new MutableLiveData<>();
    private MutableLiveData<String> day = new MutableLiveData<>();

    private WebNotificationsRemote webNotificationsRemote;
    private LiveData<Resource<List<WebNotification>>> webNotifications;

    @Inject
    public TimeChartViewModel(RankedDeviceTypesForDayRemote deviceTypesForDayRemote,
                              BucketedActivitiesForDayRemote activitiesRemote,
                              GoalsForDayRemote goalsRemote,
                              WebNotificationsRemote webNotificationsRemote) {
        this.rankedDeviceTypesForDayRemote = deviceTypesForDayRemote;
        this.activitiesRemote = activitiesRemote;
        this.goalsRemote = goalsRemote;
        this.webNotificationsRemote = webNotificationsRemote;

        this.rankedDeviceTypes = Transformations.switchMap(this.day,
            new Function<String, LiveData<Resource<RankedDeviceTypesForDay>>> () {
                @Override
                public LiveData<Resource<RankedDeviceTypesForDay>> apply(String input) {
                    // Reads both fields rather than using input, so the key is whatever was set
                    // last; a change of key alone does not rerun this load.
                    return deviceTypesForDayRemote.loadRankedDeviceTypesForDay(dataKey.getValue(), day.getValue());
                }
            });

        this.bucketedActivities = Transformations.switchMap(this.day,
            new Function<String, LiveData<Resource<BucketedActivitiesForDay>>> () {
                @Override
                public LiveData<Resource<BucketedActivitiesForDay>> apply(String input) {
                    return TimeChartViewModel.this.activitiesRemote.loadBucketedActivitiesForDay(dataKey.getValue(), day.getValue());
                }
            });

        this.goalsForDay = Transformations.switchMap(this.day,
            new Function<String, LiveData<Resource<GoalsForDay>>> () {
                @Override
                public LiveData<Resource<GoalsForDay>> apply(String input) {
                    return TimeChartViewModel.this.goalsRemote.loadGoalsForDay(dataKey.getValue(), day.getValue());
                }
            });

        //Reloaded when the data key changes, not the day
        this.webNotifications = Transformations.switchMap(this.dataKey,
            new Function<String, LiveData<Resource<List<WebNotification>>>> () {
                @Override
                public LiveData<Resource<List<WebNotification>>> apply(String input) {
                    Log.i("rt:TimeChartViewModel", "Loading webNotificationsRemote from viewmodel");
                    // setValue notifies on every call, so each refresh calls the remote again,
                    // even when the key is unchanged.
                    return TimeChartViewModel.this.webNotificationsRemote.loadWebNotifications(dataKey.getValue());
                }
            });
    }

    public void deleteOldEntries() {
        // Each of the four remotes cleans up in turn; what counts as old is decided inside each
        // remote.
        activitiesRemote.deleteOldEntries();
        goalsRemote.deleteOldEntries();
        rankedDeviceTypesForDayRemote.deleteOldEntries();
        webNotificationsRemote.deleteOldEntries();
    }

    public LiveData<Resource<BucketedActivitiesForDay>> getBucketedActivities() {
        return bucketedActivities;
    }

    public LiveData<Resource<GoalsForDay>> getGoalsForDay() {
        return goalsForDay;
    }

    public LiveData<Resource<RankedDeviceTypesForDay>> getRankedDeviceTypes() {
        return rankedDeviceTypes;
    }

    public LiveData<Resource<List<WebNotification>>> getWebNotifications() {
        return webNotifications;
    }

    public void markRead(String dataKey, WebNotification webNotification) {
        // Uses the key passed in here, not the one held in dataKey.
        this.webNotificationsRemote.markRead(dataKey, webNotification);
    }

    public void refresh(String newDataKey, String newDay) {
        boolean dayOrKeyChanged = (newDataKey != null && newDay != null) &&
            (!newDataKey.equals(dataKey.getValue()) || !newDay.equals(day.getValue()));
        // The key is set before the day, so the three day-driven loads triggered next read the new
        // key. Both are set even if null or unchanged, so a repeated call with the same key and
        // day reloads all four sources again.
        this.dataKey.setValue(newDataKey);
        this.day.setValue(newDay);
    }
}
