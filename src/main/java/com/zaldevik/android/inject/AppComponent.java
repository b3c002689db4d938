/*
 * Declares the app's singleton Dagger graph, built from AppModule, the Android support injection
 * module and AndroidInjectorsModule; the builder takes the Application, and the graph injects
 * ZaldeVikApp.
 */
package com.zaldevik.android.inject;

import android.app.Application;

import com.zaldevik.android.ZaldeVikApp;

import dagger.BindsInstance;
import dagger.android.support.AndroidSupportInjectionModule;

import javax.inject.Singleton;

@Singleton
@dagger.Component(modules = {
    AppModule.class,
    AndroidSupportInjectionModule.class,
    AndroidInjectorsModule.class
})
public interface AppComponent {
    @dagger.Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(Application application);
        AppComponent build();
    }

    void inject(ZaldeVikApp injectee);
}
