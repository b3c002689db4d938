/*
 * Lets Dagger obtain a RailsApiService: on each get it takes the Application from its provider and
 * passes it to AppModule.provideRailsApiService. The static method is the shared call path, usable
 * without a factory instance.
 */
package com.zaldevik.android.inject;

import android.app.Application;

import com.zaldevik.android.api.RailsApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideRailsApiServiceFactory implements Factory<RailsApiService> {
  private final AppModule module;

  // Supplies the Application that is given to the module as its only input.
  private final Provider<Application> contextProvider;

  public AppModule_ProvideRailsApiServiceFactory(AppModule module,
      Provider<Application> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RailsApiService get() {
    // Keeps no cache; each get asks the provider for the Application and calls the module again.
    return provideRailsApiService(module, contextProvider.get());
  }

  public static AppModule_ProvideRailsApiServiceFactory create(AppModule module,
      Provider<Application> contextProvider) {
    return new AppModule_ProvideRailsApiServiceFactory(module, contextProvider);
  }

  public static RailsApiService provideRailsApiService(AppModule instance, Application context) {
    // Throws NullPointerException if the module returns null, so a null service never enters the
    // graph.
    return Preconditions.checkNotNullFromProvides(instance.provideRailsApiService(context));
  }
}
