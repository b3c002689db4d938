/*
 * Concrete DispatcherProvider that keeps the interface's default IO and Main dispatchers.
 */
package com.melvinia.common.coroutines

class DefaultDispatcherProvider : DispatcherProvider
