/*
 * Builds the chat header view model by wrapping a ChatHeaderReducer in an MviViewModel. It has a
 * (Scope, DefinitionParameters) shape so a Koin factory lambda can call it directly.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderReducer
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderState
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderViewState
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderViewStateUpdate
import com.melvinia.common.mvi.MviViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ChatHeaderViewModelDefinition :
    (Scope, DefinitionParameters) -> MviViewModel<ChatHeaderState, ChatHeaderViewState, ChatHeaderViewStateUpdate> {

    /**
     * The reducer's single dependency is resolved from the scope by the inferred parameter type,
     * and Koin throws if nothing is bound for it.
     */
    operator override fun invoke(
        scope: Scope,
        params: DefinitionParameters
    ) = MviViewModel(
        ChatHeaderReducer(scope.get())
    )
}
