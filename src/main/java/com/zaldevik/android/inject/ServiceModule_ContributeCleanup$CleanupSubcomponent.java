/*
 * Declares the injector that fills Cleanup's fields, plus its Factory for each service instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.jobservices.Cleanup;

import dagger.android.AndroidInjector;

public interface ServiceModule_ContributeCleanup$CleanupSubcomponent extends AndroidInjector<Cleanup> {
  interface Factory extends AndroidInjector.Factory<Cleanup> {}
}
