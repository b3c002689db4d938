/*
 * Fills a Koin module with app-wide presentation bindings. Each binding hands its definition
 * function the resolving Scope as this and the call's DefinitionParameters as it. Types bound with
 * single resolve to one shared instance per container. Types bound with factory are rebuilt on
 * every lookup, so state inside a factory product is never shared between consumers.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import com.melvinia.beacon.internal.core.util.DeviceTime
import com.melvinia.beacon.internal.presentation.common.AttachmentHelper
import com.melvinia.beacon.internal.presentation.common.ChatItemStatus
import com.melvinia.beacon.internal.presentation.common.CommonEventBus
import com.melvinia.beacon.internal.presentation.common.CommonNavigator
import com.melvinia.beacon.internal.presentation.common.CommonPresenter
import com.melvinia.beacon.internal.presentation.common.CommonStateHolder
import com.melvinia.beacon.internal.presentation.common.links.CommonLinkHandler
import com.melvinia.beacon.shared.data.config.AppConfigStore
import com.melvinia.beacon.shared.data.device.DeviceInfoProvider
import com.melvinia.common.mvi.MviCoroutineConfig
import org.koin.core.module.Module

/**
 * As a (Module) -> Unit, the object can be passed wherever a module-configuration function is
 * expected.
 */
internal object AppModuleDefinitions : (Module) -> Unit {

    override fun invoke(module: Module) {
        module.single<ChatItemStatus> { chatItemStatusDefinition(this, it) }
        module.single<CommonStateHolder> { commonStateHolderDefinition(this, it) }
        module.single<DeviceTime> { deviceTimeDefinition(this, it) }
        module.single<AppConfigStore> { appConfigStoreDefinition(this, it) }
        module.single<DeviceInfoProvider> { deviceInfoProviderDefinition(this, it) }

        // Each of these five bindings returns a new instance per request.
        module.factory<CommonEventBus> { commonEventBusDefinition(this, it) }
        module.factory<CommonPresenter> { commonPresenterDefinition(this, it) }
        module.factory<CommonNavigator> { commonNavigatorDefinition(this, it) }
        module.factory<AttachmentHelper> { attachmentHelperDefinition(this, it) }
        module.factory<CommonLinkHandler> { commonLinkHandlerDefinition(this, it) }

        module.single<MviCoroutineConfig> { mviCoroutineConfigDefinition(this, it) }
    }

}
