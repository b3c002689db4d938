/*
 * Declares the member injector for TroubleFragment and the Factory that creates one for each
 * fragment instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.ui.TroubleFragment;

import dagger.android.AndroidInjector;

public interface FragmentBuildersModule_ContributeTroubleFragment$TroubleFragmentSubcomponent extends AndroidInjector<TroubleFragment> {
  interface Factory extends AndroidInjector.Factory<TroubleFragment> {}
}
