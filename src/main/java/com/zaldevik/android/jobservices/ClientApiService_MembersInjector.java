package com.zaldevik.android.jobservices;

import com.zaldevik.android.db.GoalsForDayDao;
import com.zaldevik.android.db.ScanningPauseDao;
import com.zaldevik.android.db.TimeLogDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ClientApiService_MembersInjector implements MembersInjector<ClientApiService> {
  @Override
  public void injectMembers(ClientApiService instance) {
    // Each provider is asked once per injection, so scoping is left to the providers.
    injectTimeLogDao(instance, timeLogDaoProvider.get());
    injectScanningPauseDao(instance, scanningPauseDaoProvider.get());
    injectGoalsForDayDao(instance, goalsForDayDaoProvider.get());
  }

  public static void injectTimeLogDao(ClientApiService instance, TimeLogDao timeLogDao) {
    instance.timeLogDao = timeLogDao;
  }

  public static void injectScanningPauseDao(ClientApiService instance,
      ScanningPauseDao scanningPauseDao) {
    instance.scanningPauseDao = scanningPauseDao;
  }

  public static void injectGoalsForDayDao(ClientApiService instance, GoalsForDayDao goalsForDayDao) {
    instance.goalsForDayDao = goalsForDayDao;
  }

  private final Provider<TimeLogDao> timeLogDaoProvider;

  private final Provider<ScanningPauseDao> scanningPauseDaoProvider;

  private final Provider<GoalsForDayDao> goalsForDayDaoProvider;

  public ClientApiService_MembersInjector(Provider<TimeLogDao> timeLogDaoProvider,
      Provider<ScanningPauseDao> scanningPauseDaoProvider,
      Provider<GoalsForDayDao> goalsForDayDaoProvider) {
    this.timeLogDaoProvider = timeLogDaoProvider;
    this.scanningPauseDaoProvider = scanningPauseDaoProvider;
    this.goalsForDayDaoProvider = goalsForDayDaoProvider;
  }

  /**
   * Factory used by the generated component. The providers are stored and only read when
   * injectMembers runs.
   */
  public static MembersInjector<ClientApiService> create(Provider<TimeLogDao> timeLogDaoProvider,
      Provider<ScanningPauseDao> scanningPauseDaoProvider,
      Provider<GoalsForDayDao> goalsForDayDaoProvider) {
    return new ClientApiService_MembersInjector(timeLogDaoProvider, scanningPauseDaoProvider, goalsForDayDaoProvider);
  }
}
