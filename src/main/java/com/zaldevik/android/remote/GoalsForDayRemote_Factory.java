/*
 * Supplies GoalsForDayRemote instances to Dagger. get() pulls a value from each of the four
 * providers and passes them to newInstance, so every call yields a new remote. create only wraps
 * the providers, and newInstance is the plain constructor call for callers that already hold the
 * dependencies.
 */
package com.zaldevik.android.remote;

import android.content.Context;

import com.zaldevik.android.api.RailsApiService;
import com.zaldevik.android.db.GoalsForDayDao;
import com.zaldevik.android.util.AppExecutors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoalsForDayRemote_Factory implements Factory<GoalsForDayRemote> {
  private final Provider<Context> contextProvider;

  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<GoalsForDayDao> daoProvider;

  private final Provider<RailsApiService> railsApiServiceProvider;

  public GoalsForDayRemote_Factory(Provider<Context> contextProvider,
      Provider<AppExecutors> appExecutorsProvider, Provider<GoalsForDayDao> daoProvider,
      Provider<RailsApiService> railsApiServiceProvider) {
    this.contextProvider = contextProvider;
    this.appExecutorsProvider = appExecutorsProvider;
    this.daoProvider = daoProvider;
    this.railsApiServiceProvider = railsApiServiceProvider;
  }

  @Override
  public GoalsForDayRemote get() {
    // Arguments follow the constructor order: context, executors, DAO, API service.
    return newInstance(contextProvider.get(), appExecutorsProvider.get(), daoProvider.get(), railsApiServiceProvider.get());
  }

  public static GoalsForDayRemote_Factory create(final Provider<Context> contextProvider,
      final Provider<AppExecutors> appExecutorsProvider, final Provider<GoalsForDayDao> daoProvider,
      final Provider<RailsApiService> railsApiServiceProvider) {
    // No provider is queried here; resolution is deferred until get().
    return new GoalsForDayRemote_Factory(contextProvider, appExecutorsProvider, daoProvider, railsApiServiceProvider);
  }

  /**
   * Used by get() and usable directly with resolved values, bypassing the providers.
   */
  public static GoalsForDayRemote newInstance(Context context, AppExecutors appExecutors,
      GoalsForDayDao dao, RailsApiService railsApiService) {
    return new GoalsForDayRemote(context, appExecutors, dao, railsApiService);
  }
}
