package com.zaldevik.android.jobservices;

import com.zaldevik.android.util.AppExecutors;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger injector for the executor field of JobIntentServiceBase. Subclass injectors set only
 * their own fields.
 */
public final class JobIntentServiceBase_MembersInjector implements MembersInjector<JobIntentServiceBase> {
  @Override
  public void injectMembers(JobIntentServiceBase instance) {
    // The executor is taken from its provider each time injection runs.
    injectExecutor(instance, executorProvider.get());
  }

  public static void injectExecutor(JobIntentServiceBase instance, AppExecutors executor) {
    instance.executor = executor;
  }

  private final Provider<AppExecutors> executorProvider;

  public JobIntentServiceBase_MembersInjector(Provider<AppExecutors> executorProvider) {
    this.executorProvider = executorProvider;
  }

  public static MembersInjector<JobIntentServiceBase> create(
      Provider<AppExecutors> executorProvider) {
    return new JobIntentServiceBase_MembersInjector(executorProvider);
  }
}
