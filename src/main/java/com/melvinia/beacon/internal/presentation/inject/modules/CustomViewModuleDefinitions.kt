/*
 * Registers the chat header and chat rating view models as factories keyed by string qualifiers,
 * so each lookup builds a new view model.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import com.melvinia.common.mvi.MviViewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object CustomViewModuleDefinitions : (Module) -> Unit {

    override fun invoke(module: Module) {
        // Both bindings declare the same star-projected type, so only the qualifier tells them
        // apart and lookups must use these exact names.
        module.factory<MviViewModel<*,*,*>>(named("CV_CHAT_HEADER")) {
            ChatHeaderViewModelDefinition.invoke(this,it)
        }

        module.factory<MviViewModel<*,*,*>>(named("CV_CHAT_RATING")) {
            ChatRatingViewModelDefinition.invoke(this,it)
        }
    }
}
