/*
 * Declares the member injector for FeedFragment and the Factory that creates one for each fragment
 * instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.ui.FeedFragment;

import dagger.android.AndroidInjector;

public interface FragmentBuildersModule_ContributeFeedFragment$FeedFragmentSubcomponent extends AndroidInjector<FeedFragment> {
  interface Factory extends AndroidInjector.Factory<FeedFragment> {}
}
