/*
 * Static setters that write TimeLogManager's three package-private dao fields directly from the
 * same package.
 */
package com.zaldevik.android.jobservices;

import com.zaldevik.android.db.LoggedEventDao;
import com.zaldevik.android.db.ScanningPauseDao;
import com.zaldevik.android.db.TimeLogDao;

public final class TimeLogManager_MembersInjector {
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
