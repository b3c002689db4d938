/*
 * Declares the member injector for ActivitiesFragment, and the Factory type that creates one for
 * each fragment instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.ui.ActivitiesFragment;

import dagger.android.AndroidInjector;

public interface FragmentBuildersModule_ContributeActivitiesFragment$ActivitiesFragmentSubcomponent extends AndroidInjector<ActivitiesFragment> {
  interface Factory extends AndroidInjector.Factory<ActivitiesFragment> {}
}
