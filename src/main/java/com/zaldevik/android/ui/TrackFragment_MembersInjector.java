package com.zaldevik.android.ui;

import com.zaldevik.android.db.LoggedEventDao;
import com.zaldevik.android.util.AppExecutors;

import dagger.MembersInjector;

/**
 * Sets the two injected fields directly, which is why they are package-private in TrackFragment.
 */
public final class TrackFragment_MembersInjector
        implements MembersInjector<TrackFragment>
{

   public static void injectEventDao(TrackFragment instance, LoggedEventDao eventDao)
   {
      instance.eventDao = eventDao;
   }

   public static void injectExecutor(TrackFragment instance, AppExecutors executor)
   {
      instance.executor = executor;
   }
}
