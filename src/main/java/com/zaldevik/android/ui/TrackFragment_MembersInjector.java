/*
 * Sets TrackFragment's two injected fields, eventDao and executor. Each injectMembers call pulls
 * one value from each Provider and hands it to the matching static setter.
 */
package com.zaldevik.android.ui;

import com.zaldevik.android.db.LoggedEventDao;
import com.zaldevik.android.util.AppExecutors;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackFragment_MembersInjector
        implements MembersInjector<TrackFragment>
{
   private final Provider<LoggedEventDao> eventDaoProvider;

   private final Provider<AppExecutors> executorProvider;

   public TrackFragment_MembersInjector(Provider<LoggedEventDao> eventDaoProvider,
         Provider<AppExecutors> executorProvider)
   {
      this.eventDaoProvider = eventDaoProvider;
      this.executorProvider = executorProvider;
   }

   @Override
   public void injectMembers(TrackFragment instance)
   {
      injectEventDao(instance, eventDaoProvider.get());
      injectExecutor(instance, executorProvider.get());
   }

   /**
    * The static setters write the package-private fields directly, so one dependency can be set
    * without providers.
    */
   public static void injectEventDao(TrackFragment instance, LoggedEventDao eventDao)
   {
      instance.eventDao = eventDao;
   }

   public static void injectExecutor(TrackFragment instance, AppExecutors executor)
   {
      instance.executor = executor;
   }
}
