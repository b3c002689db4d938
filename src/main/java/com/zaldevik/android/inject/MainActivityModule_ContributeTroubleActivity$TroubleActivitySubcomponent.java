/*
 * Declares the member injector for TroubleActivity and the Factory that creates one for each
 * activity instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.TroubleActivity;

import dagger.android.AndroidInjector;

public interface MainActivityModule_ContributeTroubleActivity$TroubleActivitySubcomponent extends AndroidInjector<TroubleActivity> {
  interface Factory extends AndroidInjector.Factory<TroubleActivity> {}
}
