/*
 * Lets Dagger obtain a SentryLogEntryDao: on each get it takes an AppDb from its provider and
 * passes it to AppModule.provideSentryLogEntryDao. The static method is the shared call path,
 * usable without a factory instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.db.AppDb;
import com.zaldevik.android.db.SentryLogEntryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideSentryLogEntryDaoFactory implements Factory<SentryLogEntryDao> {
  private final AppModule module;

  private final Provider<AppDb> dbProvider;

  public AppModule_ProvideSentryLogEntryDaoFactory(AppModule module, Provider<AppDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public SentryLogEntryDao get() {
    // Keeps no cache; each get asks the provider for an AppDb and calls the module again.
    return provideSentryLogEntryDao(module, dbProvider.get());
  }

  public static AppModule_ProvideSentryLogEntryDaoFactory create(AppModule module,
      Provider<AppDb> dbProvider) {
    return new AppModule_ProvideSentryLogEntryDaoFactory(module, dbProvider);
  }

  public static SentryLogEntryDao provideSentryLogEntryDao(AppModule instance, AppDb db) {
    // Throws NullPointerException if the module returns null, instead of handing a null DAO on.
    return Preconditions.checkNotNullFromProvides(instance.provideSentryLogEntryDao(db));
  }
}
