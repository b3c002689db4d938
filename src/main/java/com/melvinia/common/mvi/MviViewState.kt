package com.melvinia.common.mvi

/**
 * Wraps a view state together with whether the UI should be updated for it.
 */
data class MviViewState<S : Any>(val viewState: S, val updateUi: Boolean = true)
