/*
 * Declares the member injector for GoalsFragment and the Factory that creates one for each
 * fragment instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.ui.GoalsFragment;

import dagger.android.AndroidInjector;

public interface FragmentBuildersModule_ContributeGoalsFragment$GoalsFragmentSubcomponent extends AndroidInjector<GoalsFragment> {
  interface Factory extends AndroidInjector.Factory<GoalsFragment> {}
}
