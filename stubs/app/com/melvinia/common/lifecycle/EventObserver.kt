// Stand-in for the help-desk SDK's com.melvinia.common.lifecycle.EventObserver, which is not in
// the tree; MviView observes view events with it.
package com.melvinia.common.lifecycle

import androidx.lifecycle.Observer

/**
 * Passes each event's content to the callback once; events already handled are skipped.
 */
class EventObserver<T>(private val onEvent: (T) -> Unit) : Observer<Event<T>> {

    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let(onEvent)
    }
}
