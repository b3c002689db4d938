// Stand-in for the help-desk SDK's com.melvinia.common.mvi.MviError, which is not in the tree;
// MviViewModel rethrows the exception of an event that is an MviError asking for it.
package com.melvinia.common.mvi

interface MviError {

    val exception: Throwable

    fun shouldRethrow(): Boolean
}
