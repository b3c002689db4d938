// Stand-in for the help-desk SDK's com.melvinia.common.mvi.MviViewStateStore, which is not in the
// tree; DefaultMviViewStateStore implements it and MviReducer uses it.
package com.melvinia.common.mvi

import android.os.Bundle

interface MviViewStateStore<S : Any> {

    fun restore(bundle: Bundle): S?

    fun save(bundle: Bundle, viewState: S)
}
