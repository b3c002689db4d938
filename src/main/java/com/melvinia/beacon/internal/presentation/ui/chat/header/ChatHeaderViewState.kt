/*
 * Serializable snapshot of the chat header built around the latest update. assignedAgentName falls
 * back to an empty string, and hasAgentDetails holds only when the title is empty and both agents
 * and assignedAgent are set.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.header

import com.melvinia.beacon.core.shared.model.agent.Agents
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import java.io.Serializable

internal data class ChatHeaderViewState(
    val chatHeaderViewStateUpdate: ChatHeaderViewStateUpdate,
    val title: String = "",
    val subtitle1: String = "",
    val agents: Agents? = null,
    val assignedAgent: AssignedAgent? = null
) : Serializable {
    val assignedAgentName: String
        get() {
            return assignedAgent?.name ?: ""
        }

    val hasAgentDetails: Boolean
        get() {
            return title.isEmpty() && agents != null && assignedAgent != null
        }
}
