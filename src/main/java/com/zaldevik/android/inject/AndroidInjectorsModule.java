package com.zaldevik.android.inject;

import dagger.Module;

/**
 * The component's module for the service, activity and fragment injectors. It declares nothing:
 * the committed DaggerAppComponent already holds their bindings.
 */
@Module
public abstract class AndroidInjectorsModule {
}
