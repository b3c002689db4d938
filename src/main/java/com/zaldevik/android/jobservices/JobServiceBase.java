package com.zaldevik.android.jobservices;

import android.annotation.SuppressLint;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaldevik.android.managers.Config;
import com.zaldevik.android.util.AppExecutors;

import dagger.android.AndroidInjection;

/**
 * Base for JobService subclasses, with the same setup as JobIntentServiceBase.
 */
public abstract class JobServiceBase extends JobService {
    Context context;

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onCreate() {
        AndroidInjection.inject(this);
        context = getBaseContext();
        config = new Config(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        edit = prefs.edit();
        // The executor is built directly here, not injected, so each service gets its own
        // instance.
        executor = new AppExecutors();
        super.onCreate();  // Call the parent's onCreate method
    }

    Config config;
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    AppExecutors executor;
}
