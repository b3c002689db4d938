/*
 * Base for the managers in this package, holding the Context, its default SharedPreferences and
 * one Editor created up front.
 */
package com.zaldevik.android.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

abstract class ManagerBase {
    Context context;
    SharedPreferences.Editor edit;
    SharedPreferences prefs;

    @SuppressLint("CommitPrefEdits")
    public ManagerBase(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Subclasses stage every write on this single editor, so changes persist only after some
        // apply or commit call.
        this.edit = prefs.edit();
    }
}
