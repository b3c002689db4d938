/*
 * Supplies RankedDeviceTypesForDayRemote instances to Dagger. It holds one provider per
 * constructor argument. Each get() asks every provider again and builds a fresh remote through
 * newInstance. The static create and newInstance give callers a factory from providers, or an
 * instance from resolved values.
 */
package com.zaldevik.android.remote;

import android.content.Context;

import com.zaldevik.android.api.RailsApiService;
import com.zaldevik.android.db.RankedDeviceTypesForDayDao;
import com.zaldevik.android.util.AppExecutors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RankedDeviceTypesForDayRemote_Factory implements Factory<RankedDeviceTypesForDayRemote> {
  private final Provider<Context> contextProvider;

  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<RankedDeviceTypesForDayDao> daoProvider;

  private final Provider<RailsApiService> railsApiServiceProvider;

  public RankedDeviceTypesForDayRemote_Factory(Provider<Context> contextProvider,
      Provider<AppExecutors> appExecutorsProvider,
      Provider<RankedDeviceTypesForDayDao> daoProvider,
      Provider<RailsApiService> railsApiServiceProvider) {
    this.contextProvider = contextProvider;
    this.appExecutorsProvider = appExecutorsProvider;
    this.daoProvider = daoProvider;
    this.railsApiServiceProvider = railsApiServiceProvider;
  }

  @Override
  public RankedDeviceTypesForDayRemote get() {
    // Provider order must match the constructor: context, executors, DAO, API service.
    return newInstance(contextProvider.get(), appExecutorsProvider.get(), daoProvider.get(), railsApiServiceProvider.get());
  }

  public static RankedDeviceTypesForDayRemote_Factory create(
      Provider<Context> contextProvider, Provider<AppExecutors> appExecutorsProvider,
      Provider<RankedDeviceTypesForDayDao> daoProvider,
      Provider<RailsApiService> railsApiServiceProvider) {
    // Stores the providers only; nothing is resolved until get().
    return new RankedDeviceTypesForDayRemote_Factory(contextProvider, appExecutorsProvider, daoProvider, railsApiServiceProvider);
  }

  /**
   * Direct constructor call shared by get() and callers holding resolved dependencies.
   */
  public static RankedDeviceTypesForDayRemote newInstance(Context context,
      AppExecutors appExecutors, RankedDeviceTypesForDayDao dao,
      RailsApiService railsApiService) {
    return new RankedDeviceTypesForDayRemote(context, appExecutors, dao, railsApiService);
  }
}
