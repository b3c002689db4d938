/*
 * Lets Dagger obtain a GoalsForDayDao: on each get it takes a RailsDb from its provider and passes
 * it to AppModule.provideGoalsForDayDao. The static method is the shared call path, usable without
 * a factory instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.db.GoalsForDayDao;
import com.zaldevik.android.db.RailsDb;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideGoalsForDayDaoFactory implements Factory<GoalsForDayDao> {
  private final AppModule module;

  private final Provider<RailsDb> dbProvider;

  public AppModule_ProvideGoalsForDayDaoFactory(AppModule module, Provider<RailsDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public GoalsForDayDao get() {
    // Keeps no cache; each get asks the provider for a RailsDb and calls the module again.
    return provideGoalsForDayDao(module, dbProvider.get());
  }

  public static AppModule_ProvideGoalsForDayDaoFactory create(AppModule module,
      Provider<RailsDb> dbProvider) {
    return new AppModule_ProvideGoalsForDayDaoFactory(module, dbProvider);
  }

  public static GoalsForDayDao provideGoalsForDayDao(AppModule instance, RailsDb db) {
    // Throws NullPointerException if the module returns null, instead of handing a null DAO on.
    return Preconditions.checkNotNullFromProvides(instance.provideGoalsForDayDao(db));
  }
}
