/*
 * Lets Dagger obtain a RankedDeviceTypesForDayDao: on each get it takes a RailsDb from its
 * provider and passes it to AppModule.provideRankedOverviewsForDayDao. The static method is the
 * shared call path, usable without a factory instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.db.RailsDb;
import com.zaldevik.android.db.RankedDeviceTypesForDayDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideRankedOverviewsForDayDaoFactory implements Factory<RankedDeviceTypesForDayDao> {
  private final AppModule module;

  private final Provider<RailsDb> dbProvider;

  public AppModule_ProvideRankedOverviewsForDayDaoFactory(AppModule module,
      Provider<RailsDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public RankedDeviceTypesForDayDao get() {
    // Keeps no cache; each get asks the provider for a RailsDb and calls the module again.
    return provideRankedOverviewsForDayDao(module, dbProvider.get());
  }

  public static AppModule_ProvideRankedOverviewsForDayDaoFactory create(AppModule module,
      Provider<RailsDb> dbProvider) {
    return new AppModule_ProvideRankedOverviewsForDayDaoFactory(module, dbProvider);
  }

  public static RankedDeviceTypesForDayDao provideRankedOverviewsForDayDao(AppModule instance,
      RailsDb db) {
    // Throws NullPointerException if the module returns null, so a null DAO is caught at the point
    // where it is provided.
    return Preconditions.checkNotNullFromProvides(instance.provideRankedOverviewsForDayDao(db));
  }
}
