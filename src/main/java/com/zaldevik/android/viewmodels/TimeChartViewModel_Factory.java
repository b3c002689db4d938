/*
 * Dagger factory for TimeChartViewModel. It keeps a Provider for each of the four remotes, and on
 * every get() it pulls one instance from each and passes them in constructor order, giving a new
 * view model per call. create wraps the providers in a new factory, and newInstance builds the
 * view model straight from remotes already in hand.
 */
package com.zaldevik.android.viewmodels;

import com.zaldevik.android.remote.BucketedActivitiesForDayRemote;
import com.zaldevik.android.remote.GoalsForDayRemote;
import com.zaldevik.android.remote.RankedDeviceTypesForDayRemote;
import com.zaldevik.android.remote.WebNotificationsRemote;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimeChartViewModel_Factory implements Factory<TimeChartViewModel> {
  /**
   * Providers are kept rather than their values, so each get() asks them again; whether that
   * yields a new remote or a shared one depends on how each provider is bound.
   */
  private final Provider<RankedDeviceTypesForDayRemote> deviceTypesForDayRemoteProvider;

  private final Provider<BucketedActivitiesForDayRemote> activitiesRemoteProvider;

  private final Provider<GoalsForDayRemote> goalsRemoteProvider;

  private final Provider<WebNotificationsRemote> webNotificationsRemoteProvider;

  public TimeChartViewModel_Factory(Provider<RankedDeviceTypesForDayRemote> deviceTypesForDayRemoteProvider,
      Provider<BucketedActivitiesForDayRemote> activitiesRemoteProvider,
      Provider<GoalsForDayRemote> goalsRemoteProvider,
      Provider<WebNotificationsRemote> webNotificationsRemoteProvider) {
    this.deviceTypesForDayRemoteProvider = deviceTypesForDayRemoteProvider;
    this.activitiesRemoteProvider = activitiesRemoteProvider;
    this.goalsRemoteProvider = goalsRemoteProvider;
    this.webNotificationsRemoteProvider = webNotificationsRemoteProvider;
  }

  @Override
  public TimeChartViewModel get() {
    // The order must match the constructor: device types, activities, goals, notifications. Since
    // all four types differ, a swapped argument would not compile.
    return newInstance(deviceTypesForDayRemoteProvider.get(), activitiesRemoteProvider.get(), goalsRemoteProvider.get(), webNotificationsRemoteProvider.get());
  }

  public static TimeChartViewModel_Factory create(Provider<RankedDeviceTypesForDayRemote> deviceTypesForDayRemoteProvider,
      Provider<BucketedActivitiesForDayRemote> activitiesRemoteProvider,
      Provider<GoalsForDayRemote> goalsRemoteProvider,
      Provider<WebNotificationsRemote> webNotificationsRemoteProvider) {
    return new TimeChartViewModel_Factory(deviceTypesForDayRemoteProvider, activitiesRemoteProvider, goalsRemoteProvider, webNotificationsRemoteProvider);
  }

  public static TimeChartViewModel newInstance(RankedDeviceTypesForDayRemote deviceTypesForDayRemote,
      BucketedActivitiesForDayRemote activitiesRemote, GoalsForDayRemote goalsRemote,
      WebNotificationsRemote webNotificationsRemote) {
    return new TimeChartViewModel(deviceTypesForDayRemote, activitiesRemote, goalsRemote, webNotificationsRemote);
  }
}
