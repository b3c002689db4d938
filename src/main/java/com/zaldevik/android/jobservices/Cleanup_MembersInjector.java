/*
 * Fills the four DAO fields of a Cleanup from providers. injectMembers() pulls one value from each
 * provider per call, in the order event, scanning pause, Sentry log entry, time log, and assigns
 * each through its own static setter. Those setters also let a caller assign a single field with a
 * value it already holds. The direct field writes work because the fields are package-private and
 * this class shares Cleanup's package.
 */
package com.zaldevik.android.jobservices;

import com.zaldevik.android.db.LoggedEventDao;
import com.zaldevik.android.db.ScanningPauseDao;
import com.zaldevik.android.db.SentryLogEntryDao;
import com.zaldevik.android.db.TimeLogDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Cleanup_MembersInjector implements MembersInjector<Cleanup> {
  private final Provider<LoggedEventDao> eventDaoProvider;

  private final Provider<ScanningPauseDao> scanningPauseDaoProvider;

  private final Provider<SentryLogEntryDao> sentryLogEntryDaoProvider;

  private final Provider<TimeLogDao> timeLogDaoProvider;

  public Cleanup_MembersInjector(Provider<LoggedEventDao> eventDaoProvider,
      Provider<ScanningPauseDao> scanningPauseDaoProvider,
      Provider<SentryLogEntryDao> sentryLogEntryDaoProvider,
      Provider<TimeLogDao> timeLogDaoProvider) {
    this.eventDaoProvider = eventDaoProvider;
    this.scanningPauseDaoProvider = scanningPauseDaoProvider;
    this.sentryLogEntryDaoProvider = sentryLogEntryDaoProvider;
    this.timeLogDaoProvider = timeLogDaoProvider;
  }

  /**
   * Must run before Cleanup.onStartJob, whose background task reads all four fields; provider
   * results are assigned as given, with no null check.
   */
  @Override
  public void injectMembers(Cleanup instance) {
    injectEventDao(instance, eventDaoProvider.get());
    injectScanningPauseDao(instance, scanningPauseDaoProvider.get());
    injectSentryLogEntryDao(instance, sentryLogEntryDaoProvider.get());
    injectTimeLogDao(instance, timeLogDaoProvider.get());
  }

  public static void injectEventDao(Cleanup instance, LoggedEventDao eventDao) {
    instance.eventDao = eventDao;
  }

  public static void injectScanningPauseDao(Cleanup instance,
      ScanningPauseDao scanningPauseDao) {
    instance.scanningPauseDao = scanningPauseDao;
  }

  public static void injectSentryLogEntryDao(Cleanup instance,
      SentryLogEntryDao sentryLogEntryDao) {
    instance.sentryLogEntryDao = sentryLogEntryDao;
  }

  public static void injectTimeLogDao(Cleanup instance, TimeLogDao timeLogDao) {
    instance.timeLogDao = timeLogDao;
  }
}
