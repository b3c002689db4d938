/*
 * Declares the member injector for TrackFragment and the Factory that creates one for each
 * fragment instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.ui.TrackFragment;

import dagger.android.AndroidInjector;

public interface FragmentBuildersModule_ContributeTrackFragment$TrackFragmentSubcomponent extends AndroidInjector<TrackFragment> {
  interface Factory extends AndroidInjector.Factory<TrackFragment> {}
}
