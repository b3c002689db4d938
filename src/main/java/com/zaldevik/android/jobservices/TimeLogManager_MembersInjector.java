package com.zaldevik.android.jobservices;

import com.zaldevik.android.db.LoggedEventDao;
import com.zaldevik.android.db.ScanningPauseDao;
import com.zaldevik.android.db.TimeLogDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TimeLogManager_MembersInjector implements MembersInjector<TimeLogManager> {
  private final Provider<LoggedEventDao> eventDaoProvider;

  private final Provider<TimeLogDao> timeLogDaoProvider;

  private final Provider<ScanningPauseDao> scanningPauseDaoProvider;

  public TimeLogManager_MembersInjector(Provider<LoggedEventDao> eventDaoProvider,
      Provider<TimeLogDao> timeLogDaoProvider,
      Provider<ScanningPauseDao> scanningPauseDaoProvider) {
    this.eventDaoProvider = eventDaoProvider;
    this.timeLogDaoProvider = timeLogDaoProvider;
    this.scanningPauseDaoProvider = scanningPauseDaoProvider;
  }

  public static MembersInjector<TimeLogManager> create(Provider<LoggedEventDao> eventDaoProvider,
      Provider<TimeLogDao> timeLogDaoProvider,
      Provider<ScanningPauseDao> scanningPauseDaoProvider) {
    return new TimeLogManager_MembersInjector(eventDaoProvider, timeLogDaoProvider, scanningPauseDaoProvider);
  }

  @Override
  public void injectMembers(TimeLogManager instance) {
    injectEventDao(instance, eventDaoProvider.get());
    injectTimeLogDao(instance, timeLogDaoProvider.get());
    injectScanningPauseDao(instance, scanningPauseDaoProvider.get());
  }

  public static void injectEventDao(TimeLogManager instance, LoggedEventDao eventDao) {
    instance.eventDao = eventDao;
  }

  public static void injectTimeLogDao(TimeLogManager instance, TimeLogDao timeLogDao) {
    instance.timeLogDao = timeLogDao;
  }

  public static void injectScanningPauseDao(TimeLogManager instance,
      ScanningPauseDao scanningPauseDao) {
    instance.scanningPauseDao = scanningPauseDao;
  }
}
