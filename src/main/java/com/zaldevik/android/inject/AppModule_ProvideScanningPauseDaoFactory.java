/*
 * Lets Dagger obtain a ScanningPauseDao: on each get it takes an AppDb from its provider and
 * passes it to AppModule.provideScanningPauseDao. The static method is the shared call path,
 * usable without a factory instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.db.AppDb;
import com.zaldevik.android.db.ScanningPauseDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideScanningPauseDaoFactory implements Factory<ScanningPauseDao> {
  private final AppModule module;

  private final Provider<AppDb> dbProvider;

  public AppModule_ProvideScanningPauseDaoFactory(AppModule module, Provider<AppDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public ScanningPauseDao get() {
    // Keeps no cache; each get asks the provider for an AppDb and calls the module again.
    return provideScanningPauseDao(module, dbProvider.get());
  }

  public static AppModule_ProvideScanningPauseDaoFactory create(AppModule module,
      Provider<AppDb> dbProvider) {
    return new AppModule_ProvideScanningPauseDaoFactory(module, dbProvider);
  }

  public static ScanningPauseDao provideScanningPauseDao(AppModule instance, AppDb db) {
    // Throws NullPointerException if the module returns null, instead of handing a null DAO on.
    return Preconditions.checkNotNullFromProvides(instance.provideScanningPauseDao(db));
  }
}
