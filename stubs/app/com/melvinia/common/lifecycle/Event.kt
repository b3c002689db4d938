// Stand-in for the help-desk SDK's com.melvinia.common.lifecycle.Event, which is not in the tree;
// SingleLiveEvent, EventObserver and the Mvi* classes use it.
package com.melvinia.common.lifecycle

/**
 * Wraps one event; its content is handed out once.
 */
open class Event<out T>(private val content: T) {

    private var handled = false

    fun getContentIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return content
    }
}
