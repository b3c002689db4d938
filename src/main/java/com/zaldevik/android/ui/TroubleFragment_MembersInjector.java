/*
 * Copies the four dependencies from their providers into the fragment's package-private fields, in
 * the order event DAO, time-log DAO, pause DAO, executor. Each provider is asked once per
 * injectMembers call. The static setters let an injector assign one field at a time.
 */
package com.zaldevik.android.ui;

import com.zaldevik.android.db.LoggedEventDao;
import com.zaldevik.android.db.ScanningPauseDao;
import com.zaldevik.android.db.TimeLogDao;
import com.zaldevik.android.util.AppExecutors;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TroubleFragment_MembersInjector implements MembersInjector<TroubleFragment> {
  private final Provider<LoggedEventDao> eventDaoProvider;
  private final Provider<TimeLogDao> timeLogDaoProvider;
  private final Provider<ScanningPauseDao> scanningPauseDaoProvider;
  private final Provider<AppExecutors> executorProvider;

  public TroubleFragment_MembersInjector(Provider<LoggedEventDao> eventDaoProvider,
      Provider<TimeLogDao> timeLogDaoProvider,
      Provider<ScanningPauseDao> scanningPauseDaoProvider,
      Provider<AppExecutors> executorProvider) {
    this.eventDaoProvider = eventDaoProvider;
    this.timeLogDaoProvider = timeLogDaoProvider;
    this.scanningPauseDaoProvider = scanningPauseDaoProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public void injectMembers(TroubleFragment instance) {
    injectEventDao(instance, eventDaoProvider.get());
    injectTimeLogDao(instance, timeLogDaoProvider.get());
    injectScanningPauseDao(instance, scanningPauseDaoProvider.get());
    injectExecutor(instance, executorProvider.get());
  }

  /**
   * Plain field assignment; it works because the fields are package-private and this class shares
   * the fragment's package.
   */
  public static void injectEventDao(TroubleFragment instance, LoggedEventDao eventDao) {
    instance.eventDao = eventDao;
  }

  public static void injectTimeLogDao(TroubleFragment instance, TimeLogDao timeLogDao) {
    instance.timeLogDao = timeLogDao;
  }

  public static void injectScanningPauseDao(TroubleFragment instance,
      ScanningPauseDao scanningPauseDao) {
    instance.scanningPauseDao = scanningPauseDao;
  }

  public static void injectExecutor(TroubleFragment instance, AppExecutors executor) {
    instance.executor = executor;
  }
}
