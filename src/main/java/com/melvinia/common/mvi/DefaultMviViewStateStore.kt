/*
 * Saves one view state into a Bundle and reads it back under a key built from the class id. Only
 * Parcelable or Serializable states are stored: save throws for any other, and restore returns
 * null when the key holds anything else or nothing.
 */
package com.melvinia.common.mvi

import android.os.Bundle
import android.os.Parcelable

import java.io.Serializable

class DefaultMviViewStateStore<S : Any>(classId: String) : MviViewStateStore<S> {

    /**
     * For example, classId "Login" gives the key "MVI_SAVED_STATE_Login".
     */
    private val savedStateKey = "MVI_SAVED_STATE_$classId"

    override fun restore(bundle: Bundle): S? {
        val savedState = bundle.get(savedStateKey)
        return if (savedState is Parcelable || savedState is Serializable) {
            savedState as? S
        } else {
            null
        }
    }

    override fun save(bundle: Bundle, viewState: S) {
        when (viewState) {
            is Parcelable -> bundle.putParcelable(savedStateKey, viewState)
            is Serializable -> bundle.putSerializable(savedStateKey, viewState)
            else -> throw IllegalStateException("put() called with a non Serializable ViewState")
        }
    }
}
