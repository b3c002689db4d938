package com.melvinia.common.mvi

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.melvinia.common.lifecycle.EventObserver

/**
 * Contract that a class must adhere to in order to be able to display UI updates from a
 * [MviReducer] with state [S] and event [E].
 */
interface MviView<A : Any, S : Any, E : Any> {

    val viewModel: MviViewModel<A, S, E>

    /**
     * Binds the view model to the given lifecycle owner and observes its view states and
     * events with it.
     */
    fun bindLifecycleOwner(
        lifecycleOwner: LifecycleOwner
    ) {

        // Bind the view's lifecycle owner to the view model.
        viewModel.bindLifecycleOwner(lifecycleOwner)

        // A state with updateUi false is delivered but not rendered.
        viewModel.viewStates.observe(lifecycleOwner, Observer { viewState ->
            if (viewState.updateUi) {
                render(viewState.viewState)
            }
        })

        // Both observers are removed when lifecycleOwner is destroyed; on restart the view states
        // observer gets the latest state.
        viewModel.viewEvents.observe(lifecycleOwner,
            EventObserver {
                reactTo(it)
            })
    }

    fun render(state: S)

    fun reactTo(event: E)
}
