/*
 * Lists the commands for the chat header. Only AnimateAgentLeft carries data, and toString prints
 * just the class name, which leaves out hasAgents.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.header

internal sealed class ChatHeaderEvent {
    object Reset : ChatHeaderEvent()
    object ShowAgents : ChatHeaderEvent()
    object HideAgents : ChatHeaderEvent()
    object ShowAssignedAgent : ChatHeaderEvent()
    object AnimateAgentRight : ChatHeaderEvent()
    data class AnimateAgentLeft(val hasAgents: Boolean) : ChatHeaderEvent()

    override fun toString(): String {
        return javaClass.simpleName
    }
}
