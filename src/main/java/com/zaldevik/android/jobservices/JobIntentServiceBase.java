package com.zaldevik.android.jobservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;

import com.zaldevik.android.managers.Config;
import com.zaldevik.android.util.AppExecutors;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

/**
 * Shared setup for job-intent services. After onCreate, subclasses can use context, config, prefs,
 * one shared editor and the injected executor.
 */
public abstract class JobIntentServiceBase extends JobIntentService {
    Context context;

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onCreate() {
        // Injection runs first, so executor and any subclass @Inject fields are set before the
        // subclass onCreate body runs.
        AndroidInjection.inject(this);
        context = getBaseContext();
        config = new Config(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor serves the whole service. Changes take effect only on apply or commit.
        edit = prefs.edit();
        super.onCreate();  // Call the parent's onCreate method
    }

    Config config;
    SharedPreferences prefs;
    SharedPreferences.Editor edit;

    @Inject
    AppExecutors executor;
}
