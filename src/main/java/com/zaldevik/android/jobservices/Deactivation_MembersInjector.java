package com.zaldevik.android.jobservices;

import com.zaldevik.android.db.AppDb;
import com.zaldevik.android.db.RailsDb;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger injector that writes the package-private AppDb and RailsDb fields of Deactivation
 * directly.
 */
public final class Deactivation_MembersInjector implements MembersInjector<Deactivation> {
  @Override
  public void injectMembers(Deactivation instance) {
    // Both databases are fetched from their providers each time injection runs.
    injectAppDb(instance, appDbProvider.get());
    injectRailsDb(instance, railsDbProvider.get());
  }

  public static void injectAppDb(Deactivation instance, AppDb appDb) {
    instance.appDb = appDb;
  }

  public static void injectRailsDb(Deactivation instance, RailsDb railsDb) {
    instance.railsDb = railsDb;
  }

  private final Provider<AppDb> appDbProvider;

  private final Provider<RailsDb> railsDbProvider;

  public Deactivation_MembersInjector(Provider<AppDb> appDbProvider,
      Provider<RailsDb> railsDbProvider) {
    this.appDbProvider = appDbProvider;
    this.railsDbProvider = railsDbProvider;
  }

  /**
   * Factory used by the generated component to build this injector.
   */
  public static MembersInjector<Deactivation> create(Provider<AppDb> appDbProvider,
      Provider<RailsDb> railsDbProvider) {
    return new Deactivation_MembersInjector(appDbProvider, railsDbProvider);
  }
}
