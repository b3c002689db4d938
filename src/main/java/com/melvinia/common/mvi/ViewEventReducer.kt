/*
 * Reducers emit one-off view events through these helpers, and both postEvent forms end in
 * pushEventImmediate, the suspending one after switching to the given context.
 */
package com.melvinia.common.mvi

import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

interface ViewEventReducer<E : Any> {

    suspend fun postEvent(event: E, context: CoroutineContext) {
        withContext(context) {
            pushEventImmediate(event)
        }
    }

    fun E.postEvent() {
        pushEventImmediate(this)
    }

    fun pushEventImmediate(viewEvent: E)
}
