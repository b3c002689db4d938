/*
 * Adapts an MviReducer to a ViewModel: init gives the reducer the viewModelScope, seeds viewStates
 * with its initialState, then forwards its state and event streams into the two MediatorLiveData
 * fields. UI actions enter through interpret, which hands the reducer the current state, and
 * results come back only through those forwarded streams.
 */
package com.melvinia.common.mvi

import android.os.Bundle
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melvinia.common.lifecycle.Event

/**
 * A class that will be used to interpret incoming actions
 * and reduce them into new UI states.
 */
class MviViewModel<A : Any, S : Any, E : Any>(
    private val reducer: MviReducer<A, S, E>
) : ViewModel() {

    /*
     * Holds the latest state of the UI.
     */
    val viewStates = MediatorLiveData<MviViewState<S>>()

    /*
     * Holds the event states.
     */
    val viewEvents = MediatorLiveData<Event<E>>()

    init {
        reducer.setUiScope(viewModelScope)
        viewStates.value = MviViewState(reducer.initialState)
        // Seeding viewStates before adding the source lets interpret read a state even before the
        // reducer emits anything.
        viewStates.addSource(reducer.subscribeToViewStates(), viewStates::setValue)
        viewEvents.addSource(reducer.subscribeToEvents(), Observer { event ->
            if (event is MviError && event.shouldRethrow()) {
                throw event.exception
            }

            viewEvents.value = event
        })
    }

    fun bindLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(reducer)
    }

    @MainThread
    fun interpret(action: A) {
        reducer.reduce(action, viewStates.value?.viewState!!)
    }

    fun restoreViewState(bundle: Bundle) {
        reducer.restoreViewState(bundle)
    }

    fun saveViewState(bundle: Bundle) {
        reducer.saveViewState(bundle)
    }
}
