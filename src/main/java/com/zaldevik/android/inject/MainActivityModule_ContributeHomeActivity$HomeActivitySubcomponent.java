/*
 * Declares the member injector for HomeActivity and the Factory that creates one per activity
 * instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.HomeActivity;

import dagger.android.AndroidInjector;

public interface MainActivityModule_ContributeHomeActivity$HomeActivitySubcomponent extends AndroidInjector<HomeActivity> {
  interface Factory extends AndroidInjector.Factory<HomeActivity> {}
}
