/*
 * Declares the member injector for HomeFragment and the Factory that creates one for each fragment
 * instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.ui.HomeFragment;

import dagger.android.AndroidInjector;

public interface FragmentBuildersModule_ContributeHomeFragment$HomeFragmentSubcomponent extends AndroidInjector<HomeFragment> {
  interface Factory extends AndroidInjector.Factory<HomeFragment> {}
}
