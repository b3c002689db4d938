/*
 * Dagger members injector for the application object. injectMembers asks the provider for a value
 * on each call and passes it to the static setter, which other generated code can also call
 * directly.
 */
package com.zaldevik.android;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Sets ZaldeVikApp.dispatchingAndroidInjector from a Provider.
 */
public final class ZaldeVikApp_MembersInjector implements MembersInjector<ZaldeVikApp> {
  private final Provider<DispatchingAndroidInjector<Object>> dispatchingAndroidInjectorProvider;

  public ZaldeVikApp_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> dispatchingAndroidInjectorProvider) {
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
  }

  public static MembersInjector<ZaldeVikApp> create(
      Provider<DispatchingAndroidInjector<Object>> dispatchingAndroidInjectorProvider) {
    return new ZaldeVikApp_MembersInjector(dispatchingAndroidInjectorProvider);
  }

  @Override
  public void injectMembers(ZaldeVikApp instance) {
    // Provider.get runs at injection time, not at construction, so the dependency is resolved only
    // when members are injected.
    injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
  }

  /**
   * Assigns the field directly, so that field must be accessible from this class in the same
   * package.
   */
  public static void injectDispatchingAndroidInjector(ZaldeVikApp instance,
      DispatchingAndroidInjector<Object> dispatchingAndroidInjector) {
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }
}
