/*
 * Supplies a TimeLogDao on request: get() takes an AppDb from the held provider and hands it, with
 * the stored AppModule, to the static provideTimeLogDao, which calls the module and throws if the
 * module returns null. No result is cached, so each get() asks the module again.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.db.AppDb;
import com.zaldevik.android.db.TimeLogDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideTimeLogDaoFactory implements Factory<TimeLogDao> {
  private final AppModule module;

  private final Provider<AppDb> dbProvider;

  public AppModule_ProvideTimeLogDaoFactory(AppModule module, Provider<AppDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public TimeLogDao get() {
    return provideTimeLogDao(module, dbProvider.get());
  }

  public static AppModule_ProvideTimeLogDaoFactory create(AppModule module, Provider<AppDb> dbProvider) {
    return new AppModule_ProvideTimeLogDaoFactory(module, dbProvider);
  }

  public static TimeLogDao provideTimeLogDao(AppModule instance, AppDb db) {
    return Preconditions.checkNotNullFromProvides(instance.provideTimeLogDao(db));
  }
}
