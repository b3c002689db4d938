/*
 * Declares the member injector for WebReportFragment and the Factory that creates one for each
 * fragment instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.ui.WebReportFragment;

import dagger.android.AndroidInjector;

public interface FragmentBuildersModule_ContributeWebFragment$WebReportFragmentSubcomponent extends AndroidInjector<WebReportFragment> {
  interface Factory extends AndroidInjector.Factory<WebReportFragment> {}
}
