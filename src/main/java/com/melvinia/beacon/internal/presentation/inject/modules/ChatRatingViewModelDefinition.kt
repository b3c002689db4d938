/*
 * Builds the chat rating view model by wrapping a ChatRatingReducer in an MviViewModel, taking the
 * reducer's two dependencies from the Koin scope.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import com.melvinia.beacon.internal.presentation.ui.chat.rating.ChatRatingAction
import com.melvinia.beacon.internal.presentation.ui.chat.rating.ChatRatingEffect
import com.melvinia.beacon.internal.presentation.ui.chat.rating.ChatRatingReducer
import com.melvinia.beacon.internal.presentation.ui.chat.rating.ChatRatingState
import com.melvinia.common.mvi.MviViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ChatRatingViewModelDefinition :
    (Scope, DefinitionParameters) -> MviViewModel<ChatRatingAction, ChatRatingState, ChatRatingEffect> {

    /**
     * Each scope.get() resolves by the type Kotlin infers from the matching constructor parameter.
     * Reordering or retyping those parameters therefore changes what is fetched.
     */
    operator override fun invoke(
        scope: Scope,
        params: DefinitionParameters
    ) = MviViewModel(
        ChatRatingReducer(
            scope.get(),
            scope.get()
        )
    )
}
