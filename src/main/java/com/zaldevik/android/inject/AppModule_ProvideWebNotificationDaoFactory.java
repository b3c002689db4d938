/*
 * Supplies a WebNotificationDao built from a RailsDb, not the AppDb used for TimeLogDao: get()
 * resolves the database from the provider and passes it, with the stored AppModule, to the static
 * provideWebNotificationDao. That method calls the module and throws if it returns null; nothing
 * is cached, so each get() repeats the lookup.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.db.RailsDb;
import com.zaldevik.android.db.WebNotificationDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideWebNotificationDaoFactory implements Factory<WebNotificationDao> {
  private final AppModule module;

  private final Provider<RailsDb> dbProvider;

  public AppModule_ProvideWebNotificationDaoFactory(AppModule module, Provider<RailsDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public WebNotificationDao get() {
    return provideWebNotificationDao(module, dbProvider.get());
  }

  public static AppModule_ProvideWebNotificationDaoFactory create(AppModule module,
      Provider<RailsDb> dbProvider) {
    return new AppModule_ProvideWebNotificationDaoFactory(module, dbProvider);
  }

  public static WebNotificationDao provideWebNotificationDao(AppModule instance, RailsDb db) {
    return Preconditions.checkNotNullFromProvides(instance.provideWebNotificationDao(db));
  }
}
