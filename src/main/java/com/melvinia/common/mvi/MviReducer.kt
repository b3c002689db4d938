/*
 * Base reducer that keeps the current view state and one-shot events in LiveData and observes a
 * lifecycle with empty callbacks that subclasses may override. Pushed states feed a
 * MediatorLiveData that views read through subscribeToViewStates, while events go through
 * SingleLiveEvent. Saving and restoring go through a view state store keyed by the reducer name.
 * setUiScope must be called before runAsync, which launches on that scope and runs the action on
 * the IO dispatcher.
 */
package com.melvinia.common.mvi

import android.os.Bundle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.distinctUntilChanged

import com.melvinia.common.coroutines.DispatcherProvider
import com.melvinia.common.lifecycle.Event
import com.melvinia.common.lifecycle.SingleLiveEvent

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

abstract class MviReducer<A, S : Any, E : Any>(
    coroutineConfig: MviCoroutineConfig? = null,
    viewStateStore: MviViewStateStore<S>? = null
) : ViewStateReducer<A, S, E>, DefaultLifecycleObserver {

    /**
     * This is null when no config is given, and runAsync then throws.
     */
    val dispatcherProvider: DispatcherProvider? = coroutineConfig?.dispatcherProvider

    // Wraps the configured handler so uncaught coroutine failures are forwarded to it
    private val coroutineExceptionHandler: CoroutineExceptionHandler? =
        coroutineConfig?.coroutineExceptionHandler?.let { handler ->
            CoroutineExceptionHandler { _, throwable ->
                handler.handleException(this, throwable)
            }
        }

    /**
     * This is lazy so that the abstract getReducerName is not called during construction, before
     * subclass fields are set.
     */
    private val mviViewStateStore: MviViewStateStore<S> by lazy {
        viewStateStore ?: DefaultMviViewStateStore(getReducerName())
    }

    private val stateStream = MediatorLiveData<MviViewState<S>>()
    private val eventStream = SingleLiveEvent<E>()

    /**
     * This is set through setUiScope, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var uiScope: CoroutineScope

    // Interface
    override val lastViewState: S get() {
        // Falls back to initialState until a state has been pushed.
        return stateStream.value?.viewState ?: initialState
    }

    override fun pushEventImmediate(viewEvent: E) {
        eventStream.setValue(viewEvent)
    }

    /**
     * Assigning value requires the main thread. With updateUi false, the state is stored but
     * MviView does not render it.
     */
    override fun pushStateImmediate(viewState: S, updateUi: Boolean) {
        stateStream.value = MviViewState(viewState, updateUi)
    }

    // Lifecycle aware screen
    override fun onCreate(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    /**
     * Each call builds a new LiveData that skips a value equal to the previous one.
     */
    open fun subscribeToViewStates(): LiveData<MviViewState<S>> =
        stateStream.distinctUntilChanged()

    open fun subscribeToEvents(): LiveData<Event<E>> = eventStream.event

    /**
     * Nothing happens when the bundle holds no usable saved state.
     */
    fun restoreViewState(bundle: Bundle) {
        mviViewStateStore.restore(bundle)?.also {
            onRestoreViewState(it)
        }
    }

    fun saveViewState(bundle: Bundle) {
        mviViewStateStore.save(bundle, onSaveViewState())
    }

    abstract fun getReducerName(): String

    internal fun setUiScope(scope: CoroutineScope) {
        // Adding the handler to the scope's context routes uncaught failures of coroutines
        // launched there to the configured handler.
        uiScope = if (coroutineExceptionHandler != null) {
            scope + coroutineExceptionHandler
        } else {
            scope
        }
    }

    fun <T> runAsync(action: suspend () -> T) {
        if (dispatcherProvider != null) {
            // The coroutine starts on uiScope's dispatcher, only the action runs on IO, and its
            // result is discarded.
            uiScope.launch {
                withContext(dispatcherProvider.io()) {
                    action()
                }
            }
        } else {
            throw IllegalStateException(
                "No DispatcherProvider set. " +
                        "Please, use the appropriate constructor to provide it."
            )
        }
    }

    private companion object
}
