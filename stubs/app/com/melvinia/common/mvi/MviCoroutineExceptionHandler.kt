// Stand-in for the help-desk SDK's com.melvinia.common.mvi.MviCoroutineExceptionHandler, which is
// not in the tree; MviCoroutineConfig holds one and MviReducer forwards coroutine failures to it.
package com.melvinia.common.mvi

interface MviCoroutineExceptionHandler {

    fun handleException(reducer: MviReducer<*, *, *>, throwable: Throwable)
}
