/*
 * A Dagger factory that builds a new AppExecutors on every get(), while create() returns one
 * shared factory that InstanceHolder creates lazily.
 */
package com.zaldevik.android.util;

import dagger.internal.Factory;

public final class AppExecutors_Factory implements Factory<AppExecutors> {
  @Override
  public AppExecutors get() {
    return newInstance();
  }

  public static AppExecutors_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppExecutors newInstance() {
    return new AppExecutors();
  }

  public static final class InstanceHolder {
    private static final AppExecutors_Factory INSTANCE = new AppExecutors_Factory();
  }
}
