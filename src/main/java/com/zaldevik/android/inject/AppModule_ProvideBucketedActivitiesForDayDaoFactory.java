/*
 * Lets Dagger obtain a BucketedActivitiesForDayDao: on each get it takes a RailsDb from its
 * provider and passes it to AppModule.provideBucketedActivitiesForDayDao. The static method holds
 * the shared call path and can be used without building a factory.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.db.BucketedActivitiesForDayDao;
import com.zaldevik.android.db.RailsDb;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideBucketedActivitiesForDayDaoFactory implements Factory<BucketedActivitiesForDayDao> {
  private final AppModule module;

  private final Provider<RailsDb> dbProvider;

  public AppModule_ProvideBucketedActivitiesForDayDaoFactory(AppModule module,
      Provider<RailsDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public BucketedActivitiesForDayDao get() {
    // The RailsDb is fetched from the provider at get time, not when the factory is built.
    return provideBucketedActivitiesForDayDao(module, dbProvider.get());
  }

  public static AppModule_ProvideBucketedActivitiesForDayDaoFactory create(AppModule module,
      Provider<RailsDb> dbProvider) {
    return new AppModule_ProvideBucketedActivitiesForDayDaoFactory(module, dbProvider);
  }

  public static BucketedActivitiesForDayDao provideBucketedActivitiesForDayDao(AppModule instance,
      RailsDb db) {
    // Throws NullPointerException if the module returns null, so a missing DAO shows up at the
    // point where it is provided.
    return Preconditions.checkNotNullFromProvides(instance.provideBucketedActivitiesForDayDao(db));
  }
}
