/*
 * Lets Dagger obtain a LoggedEventDao: on each get it takes an AppDb from its provider and passes
 * it to AppModule.provideLoggedEventDao. The static method is the shared call path, usable without
 * a factory instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.db.AppDb;
import com.zaldevik.android.db.LoggedEventDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideLoggedEventDaoFactory implements Factory<LoggedEventDao> {
  private final AppModule module;

  private final Provider<AppDb> dbProvider;

  public AppModule_ProvideLoggedEventDaoFactory(AppModule module, Provider<AppDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public LoggedEventDao get() {
    // Keeps no cache; each get asks the provider for an AppDb and calls the module again.
    return provideLoggedEventDao(module, dbProvider.get());
  }

  public static AppModule_ProvideLoggedEventDaoFactory create(AppModule module,
      Provider<AppDb> dbProvider) {
    return new AppModule_ProvideLoggedEventDaoFactory(module, dbProvider);
  }

  public static LoggedEventDao provideLoggedEventDao(AppModule instance, AppDb db) {
    // Throws NullPointerException if the module returns null, instead of handing a null DAO on.
    return Preconditions.checkNotNullFromProvides(instance.provideLoggedEventDao(db));
  }
}
