/*
 * Dependency-injection member injector for StatusBarService. It holds a provider for the remote
 * activities loader and, on each injectMembers call, takes one instance from it and writes it into
 * the service's package-visible field. The static create and inject methods let generated
 * components build the injector or set the field directly without one.
 */
package com.zaldevik.android;

import com.zaldevik.android.remote.BucketedActivitiesForDayRemote;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class StatusBarService_MembersInjector implements MembersInjector<StatusBarService> {
  // Queried once per injectMembers call, so the provider's scope decides whether services share
  // one remote instance.
  private final Provider<BucketedActivitiesForDayRemote> bucketedActivitiesForDayRemoteProvider;

  public StatusBarService_MembersInjector(
      Provider<BucketedActivitiesForDayRemote> bucketedActivitiesForDayRemoteProvider) {
    this.bucketedActivitiesForDayRemoteProvider = bucketedActivitiesForDayRemoteProvider;
  }

  public static MembersInjector<StatusBarService> create(
      Provider<BucketedActivitiesForDayRemote> bucketedActivitiesForDayRemoteProvider) {
    return new StatusBarService_MembersInjector(bucketedActivitiesForDayRemoteProvider);
  }

  @Override
  public void injectMembers(StatusBarService instance) {
    injectBucketedActivitiesForDayRemote(instance, bucketedActivitiesForDayRemoteProvider.get());
  }

  public static void injectBucketedActivitiesForDayRemote(StatusBarService instance,
      BucketedActivitiesForDayRemote bucketedActivitiesForDayRemote) {
    // Direct field write; this works because the field is package-visible and both classes share a
    // package.
    instance.bucketedActivitiesForDayRemote = bucketedActivitiesForDayRemote;
  }
}
