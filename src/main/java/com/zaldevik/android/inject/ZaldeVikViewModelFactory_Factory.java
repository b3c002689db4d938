/*
 * Builds ZaldeVikViewModelFactory objects from a provider of the class-to-provider map: create()
 * wraps that provider, get() resolves it, and the static newInstance() takes a map that is already
 * resolved.
 */
package com.zaldevik.android.inject;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

/**
 * Reads the creators map from creatorsProvider on each get(), and each call constructs a new
 * ZaldeVikViewModelFactory.
 */
public final class ZaldeVikViewModelFactory_Factory implements Factory<ZaldeVikViewModelFactory> {
  /**
   * Kept unresolved, so the map is fetched when get() runs rather than when this object is built.
   */
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

  public ZaldeVikViewModelFactory_Factory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public ZaldeVikViewModelFactory get() {
    return newInstance(creatorsProvider.get());
  }

  public static ZaldeVikViewModelFactory_Factory create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    return new ZaldeVikViewModelFactory_Factory(creatorsProvider);
  }

  /**
   * The new factory stores this map by reference, as its constructor shows.
   */
  public static ZaldeVikViewModelFactory newInstance(
      Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
    return new ZaldeVikViewModelFactory(creators);
  }
}
