/*
 * Dagger members injector that fills SentryService's dao field with a value from the supplied
 * provider.
 */
package com.zaldevik.android.jobservices;

import com.zaldevik.android.db.SentryLogEntryDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SentryService_MembersInjector implements MembersInjector<SentryService> {
  private final Provider<SentryLogEntryDao> daoProvider;

  public SentryService_MembersInjector(Provider<SentryLogEntryDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public void injectMembers(SentryService instance) {
    // Each injection call asks the provider for a dao.
    injectDao(instance, daoProvider.get());
  }

  public static void injectDao(SentryService instance, SentryLogEntryDao dao) {
    instance.dao = dao;
  }
}
