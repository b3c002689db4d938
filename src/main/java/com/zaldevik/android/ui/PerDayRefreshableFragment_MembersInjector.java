/*
 * Provides PerDayRefreshableFragment's view model factory. injectMembers takes a factory from the
 * provider on each call and assigns it straight to the package-private field, which has to happen
 * before onActivityCreated uses it.
 */
package com.zaldevik.android.ui;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PerDayRefreshableFragment_MembersInjector implements MembersInjector<PerDayRefreshableFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public PerDayRefreshableFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public void injectMembers(PerDayRefreshableFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(PerDayRefreshableFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

}
