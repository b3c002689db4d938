/*
 * Builds WebNotificationsRemote instances for a dependency-injection graph by holding one Provider
 * for each of its four constructor arguments. get() asks every provider for a value in argument
 * order and hands the four results to newInstance, which calls the constructor directly. create is
 * the static route for wiring the factory from providers. No instance is cached here, so each
 * get() call yields a new WebNotificationsRemote, and whether its dependencies are shared depends
 * only on how the providers themselves are scoped.
 */
package com.zaldevik.android.remote;

import android.content.Context;

import com.zaldevik.android.api.RailsApiService;
import com.zaldevik.android.db.WebNotificationDao;
import com.zaldevik.android.util.AppExecutors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebNotificationsRemote_Factory implements Factory<WebNotificationsRemote> {
  private final Provider<Context> contextProvider;

  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<WebNotificationDao> daoProvider;

  private final Provider<RailsApiService> railsApiServiceProvider;

  public WebNotificationsRemote_Factory(
      Provider<Context> contextProvider,
      Provider<AppExecutors> appExecutorsProvider,
      Provider<WebNotificationDao> daoProvider,
      Provider<RailsApiService> railsApiServiceProvider) {
    this.contextProvider = contextProvider;
    this.appExecutorsProvider = appExecutorsProvider;
    this.daoProvider = daoProvider;
    this.railsApiServiceProvider = railsApiServiceProvider;
  }

  @Override
  public WebNotificationsRemote get() {
    // Providers are resolved at each call rather than at construction, so a failing provider
    // surfaces here and not when the factory is built.
    return newInstance(
        contextProvider.get(),
        appExecutorsProvider.get(),
        daoProvider.get(),
        railsApiServiceProvider.get());
  }

  public static WebNotificationsRemote_Factory create(
      Provider<Context> contextProvider,
      Provider<AppExecutors> appExecutorsProvider,
      Provider<WebNotificationDao> daoProvider,
      Provider<RailsApiService> railsApiServiceProvider) {
    return new WebNotificationsRemote_Factory(
        contextProvider, appExecutorsProvider, daoProvider, railsApiServiceProvider);
  }

  public static WebNotificationsRemote newInstance(
      Context context,
      AppExecutors appExecutors,
      WebNotificationDao dao,
      RailsApiService railsApiService) {
    // Lets callers that already hold the four dependencies build an instance without wrapping them
    // in providers.
    return new WebNotificationsRemote(context, appExecutors, dao, railsApiService);
  }
}
