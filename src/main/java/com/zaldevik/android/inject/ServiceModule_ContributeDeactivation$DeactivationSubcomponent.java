/*
 * Declares the member injector for Deactivation and the Factory that creates one for each service
 * instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.jobservices.Deactivation;

import dagger.android.AndroidInjector;

public interface ServiceModule_ContributeDeactivation$DeactivationSubcomponent extends AndroidInjector<Deactivation> {
  interface Factory extends AndroidInjector.Factory<Deactivation> {}
}
