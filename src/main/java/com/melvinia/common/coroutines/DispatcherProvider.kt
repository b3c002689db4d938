/*
 * Supplies the coroutine dispatchers for background IO work and for main-thread work, and
 * implementations may override either default.
 */
package com.melvinia.common.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

interface DispatcherProvider {

    fun io(): CoroutineDispatcher = Dispatchers.IO

    fun main(): CoroutineDispatcher = Dispatchers.Main
}
