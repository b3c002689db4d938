/*
 * Groups the dispatcher source with an optional handler for uncaught coroutine failures.
 */
package com.melvinia.common.mvi

import com.melvinia.common.coroutines.DispatcherProvider

data class MviCoroutineConfig(
    val dispatcherProvider: DispatcherProvider,
    val coroutineExceptionHandler: MviCoroutineExceptionHandler?
)
