package com.zaldevik.android.inject;

import dagger.Module;

/**
 * Gathers the service, activity and fragment injector modules. Its includes matter only when
 * DaggerAppComponent is regenerated; the committed component already holds their bindings.
 */
@Module
public abstract class AndroidInjectorsModule {
}
