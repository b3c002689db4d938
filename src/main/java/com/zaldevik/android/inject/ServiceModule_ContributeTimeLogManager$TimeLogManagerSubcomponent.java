/*
 * Declares the member injector for TimeLogManager and the Factory that creates one for each
 * service instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.jobservices.TimeLogManager;

import dagger.android.AndroidInjector;

public interface ServiceModule_ContributeTimeLogManager$TimeLogManagerSubcomponent extends AndroidInjector<TimeLogManager> {
  interface Factory extends AndroidInjector.Factory<TimeLogManager> {}
}
