package com.melvinia.beacon.internal.presentation.ui.chat.attachment

import androidx.recyclerview.widget.DiffUtil
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatEventUi

internal val diffCallback = object : DiffUtil.ItemCallback<ChatEventUi>() {

    // An item also counts as the same when the old one can be replaced by the new one
    override fun areItemsTheSame(
        oldChatEventUi: ChatEventUi,
        newChatEventUi: ChatEventUi
    ): Boolean = (oldChatEventUi.id() == newChatEventUi.id()) ||
        (oldChatEventUi.isReplaceable() && newChatEventUi.canReplace())

    // Only asked for pairs already matched by areItemsTheSame; returning false makes DiffUtil
    // rebind that row with the new event.
    override fun areContentsTheSame(
        oldEvent: ChatEventUi,
        newEvent: ChatEventUi
    ): Boolean = oldEvent.isContentTheSame(newEvent)
}
