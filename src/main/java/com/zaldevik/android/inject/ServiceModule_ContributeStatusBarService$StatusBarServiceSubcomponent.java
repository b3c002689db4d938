/*
 * Declares the member injector for StatusBarService and the Factory that creates one for each
 * service instance.
 */
package com.zaldevik.android.inject;

import com.zaldevik.android.StatusBarService;

import dagger.android.AndroidInjector;

public interface ServiceModule_ContributeStatusBarService$StatusBarServiceSubcomponent extends AndroidInjector<StatusBarService> {
  interface Factory extends AndroidInjector.Factory<StatusBarService> {}
}
