/*
 * Builds one form configuration and one initial message-screen view state when the class loads,
 * and the two getters return those same instances on every call. The view state embeds the
 * configuration, so both getters hand out linked defaults rather than fresh objects. The
 * configuration has all four flags false and an empty list. The view state starts from empty
 * collections and placeholder objects in place of nulls.
 */
package com.melvinia.beacon.defaults;

import com.melvinia.beacon.internal.core.model.ApiModelsKt;
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi;
import com.melvinia.beacon.internal.presentation.ui.message.MessageState;
import com.melvinia.beacon.model.ModelsKt;
import com.melvinia.beacon.model.PreFilledForm;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class MessageDefaults {

    /**
     * Also passed into defaultViewState, so the view state holds this exact instance.
     */
    private static final MessageFormConfig defaultConfig;

    private static final MessageState.ViewState defaultViewState;

    static {
        // Four false flags and an empty list.
        defaultConfig = new MessageFormConfig(false, false, false, false, CollectionsKt.emptyList());
        // Kotlin default-argument constructors: bit mask of defaulted parameters, then a marker
        MessageHeader header = new MessageHeader(null, 1, null);
        List messages = CollectionsKt.emptyList();
        // Uses the invalid contact-form config and an empty colour map as placeholders rather than
        // null.
        ContactFormConfigApi beaconConfig = ApiModelsKt.getInvalidContactFormConfig();
        Map beaconColors = MapsKt.emptyMap();
        PreFilledForm latestSentMessage = ModelsKt.getEMPTY_PREFILLED_FORM();
        // Mask 128 is bit 7, so the eighth argument, given as null, takes its declared default.
        defaultViewState = new MessageState.ViewState(header, messages, beaconConfig, beaconColors,
                defaultConfig, false, latestSentMessage, null, true, 128, null);
    }

    public static final MessageState.ViewState getDefaultViewState() {
        return defaultViewState;
    }

    public static final MessageFormConfig getDefaultConfig() {
        return defaultConfig;
    }

}
