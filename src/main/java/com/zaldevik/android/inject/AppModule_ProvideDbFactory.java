/*
 * Lets Dagger obtain a RailsDb: on each get it takes the Application from its provider and passes
 * it to AppModule.provideDb. The static provideDb is the shared call path, usable without a
 * factory instance.
 */
package com.zaldevik.android.inject;

import android.app.Application;

import com.zaldevik.android.db.RailsDb;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideDbFactory implements Factory<RailsDb> {
  private final AppModule module;

  private final Provider<Application> appProvider;

  public AppModule_ProvideDbFactory(AppModule module, Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public RailsDb get() {
    // Keeps no cache; each get asks the provider for the Application and calls the module again.
    return provideDb(module, appProvider.get());
  }

  public static AppModule_ProvideDbFactory create(AppModule module,
      Provider<Application> appProvider) {
    return new AppModule_ProvideDbFactory(module, appProvider);
  }

  public static RailsDb provideDb(AppModule instance, Application app) {
    // Throws NullPointerException if the module returns null, so a null RailsDb never enters the
    // graph.
    return Preconditions.checkNotNullFromProvides(instance.provideDb(app));
  }
}
