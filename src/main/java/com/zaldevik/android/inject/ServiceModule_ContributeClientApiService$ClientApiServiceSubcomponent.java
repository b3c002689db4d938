/*
 * Declares the member injector for ClientApiService and the Factory that creates one for each
 * service instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.jobservices.ClientApiService;

import dagger.android.AndroidInjector;

public interface ServiceModule_ContributeClientApiService$ClientApiServiceSubcomponent extends AndroidInjector<ClientApiService> {
  interface Factory extends AndroidInjector.Factory<ClientApiService> {}
}
