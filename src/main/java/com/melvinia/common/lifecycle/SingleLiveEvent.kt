/*
 * Publishes each value as a new Event wrapper through a MutableLiveData that is exposed only as
 * read-only LiveData.
 */
package com.melvinia.common.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class SingleLiveEvent<T> {

    private val internalEvent = MutableLiveData<Event<T>>()
    val event: LiveData<Event<T>> = internalEvent

    /**
     * Can be called from any thread, while setValue needs the main thread.
     */
    fun postValue(value: T) {
        internalEvent.postValue(Event(value))
    }

    fun setValue(value: T) {
        internalEvent.value = Event(value)
    }
}
