/*
 * Lets Dagger obtain an AppDb: on each get it takes the Application from its provider and passes
 * it to AppModule.provideAppDb. The static provideAppDb holds the shared call path, so it can be
 * used without a factory instance.
 */
package com.zaldevik.android.inject;

import android.app.Application;

import com.zaldevik.android.db.AppDb;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideAppDbFactory implements Factory<AppDb> {
  private final AppModule module;

  private final Provider<Application> appProvider;

  public AppModule_ProvideAppDbFactory(AppModule module, Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public AppDb get() {
    // Keeps no cache; each get asks the provider for the Application and calls the module again.
    return provideAppDb(module, appProvider.get());
  }

  public static AppModule_ProvideAppDbFactory create(AppModule module,
      Provider<Application> appProvider) {
    return new AppModule_ProvideAppDbFactory(module, appProvider);
  }

  public static AppDb provideAppDb(AppModule instance, Application app) {
    // Throws NullPointerException if the module returns null, so a null AppDb never enters the
    // graph.
    return Preconditions.checkNotNullFromProvides(instance.provideAppDb(app));
  }
}
