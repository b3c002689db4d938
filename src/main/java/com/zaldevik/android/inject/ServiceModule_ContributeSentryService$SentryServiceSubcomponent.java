/*
 * Declares the member injector for SentryService and the Factory that creates one for each service
 * instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.jobservices.SentryService;

import dagger.android.AndroidInjector;

public interface ServiceModule_ContributeSentryService$SentryServiceSubcomponent extends AndroidInjector<SentryService> {
  interface Factory extends AndroidInjector.Factory<SentryService> {}
}
