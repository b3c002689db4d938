/*
 * Supplies BucketedActivitiesForDayRemote instances to Dagger. The four providers are stored
 * untouched and are queried only inside get(), so each get() call resolves its dependencies again
 * and constructs a new remote. create wraps the providers in a factory. newInstance calls the
 * injected constructor with values that are already resolved.
 */
package com.zaldevik.android.remote;

import android.content.Context;

import com.zaldevik.android.api.RailsApiService;
import com.zaldevik.android.db.BucketedActivitiesForDayDao;
import com.zaldevik.android.util.AppExecutors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BucketedActivitiesForDayRemote_Factory implements Factory<BucketedActivitiesForDayRemote> {
  private final Provider<Context> contextProvider;

  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<BucketedActivitiesForDayDao> daoProvider;

  private final Provider<RailsApiService> railsApiServiceProvider;

  public BucketedActivitiesForDayRemote_Factory(Provider<Context> contextProvider,
      Provider<AppExecutors> appExecutorsProvider,
      Provider<BucketedActivitiesForDayDao> daoProvider,
      Provider<RailsApiService> railsApiServiceProvider) {
    this.contextProvider = contextProvider;
    this.appExecutorsProvider = appExecutorsProvider;
    this.daoProvider = daoProvider;
    this.railsApiServiceProvider = railsApiServiceProvider;
  }

  @Override
  public BucketedActivitiesForDayRemote get() {
    // Provider order must match the constructor: context, executors, DAO, then API service.
    return newInstance(contextProvider.get(), appExecutorsProvider.get(), daoProvider.get(), railsApiServiceProvider.get());
  }

  public static BucketedActivitiesForDayRemote_Factory create(
      Provider<Context> contextProvider, Provider<AppExecutors> appExecutorsProvider,
      Provider<BucketedActivitiesForDayDao> daoProvider,
      Provider<RailsApiService> railsApiServiceProvider) {
    // Only stores the providers; no dependency is resolved until get() is called.
    return new BucketedActivitiesForDayRemote_Factory(contextProvider, appExecutorsProvider, daoProvider, railsApiServiceProvider);
  }

  /**
   * Shared by get() and by any caller that already holds the dependencies; it adds nothing beyond
   * the constructor call.
   */
  public static BucketedActivitiesForDayRemote newInstance(Context context,
      AppExecutors appExecutors, BucketedActivitiesForDayDao dao,
      RailsApiService railsApiService) {
    return new BucketedActivitiesForDayRemote(context, appExecutors, dao, railsApiService);
  }
}
