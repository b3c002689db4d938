package com.melvinia.common.mvi

import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

interface ViewStateReducer<A, S : Any, E : Any> : ViewEventReducer<E> {

    /**
     * The initial state that will be applied when
     * initializing the UI.
     */
    val initialState: S

    /**
     * Returns the last state of the UI.
     */
    val lastViewState: S

    fun reduce(action: A, previousState: S)

    /**
     * Restored state is pushed with updateUi true, so the UI redraws from it.
     */
    fun onRestoreViewState(viewState: S) {
        viewState.postState()
    }

    fun onSaveViewState(): S {
        return this.lastViewState
    }

    suspend fun S.postState(
        uiContext: CoroutineContext,
        updateUi: Boolean = true
    ) {
        // Suspends the caller until the push has run on uiContext.
        withContext(uiContext) {
            pushStateImmediate(this@postState, updateUi)
        }
    }

    fun S.postState(updateUi: Boolean = true) {
        pushStateImmediate(this, updateUi)
    }

    fun pushStateImmediate(viewState: S, updateUi: Boolean)
}
