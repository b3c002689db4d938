/*
 * Binds an agent link-preview row: the title and description text, then a bubble background chosen
 * by whether the row is grouped with the previous message. bind sets only these two texts and the
 * bubble background, so any other view in the row keeps whatever state the layout or an earlier
 * bind left it in.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.attachment

import android.view.View
import androidx.core.content.ContextCompat
import com.melvinia.beacon.internal.presentation.ui.chat.model.LinkPreviewEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_item_chat_agent_unfurled_link.*

class LinkPreviewViewHolder(
    override val containerView: View
) : BaseChatViewHolder<LinkPreviewEvent>(containerView), LayoutContainer {

    fun bind(event: LinkPreviewEvent) {
        chatItemUnfurledTitle.text = event.title
        chatItemUnfurledDescription.text = event.description

        bindBubbleState(
            shouldUseMiddleBubble = event.isGroupedWithPrevious,
            isTypingMessage = event.isTypingMessage
        )
    }

    private fun bindBubbleState(shouldUseMiddleBubble: Boolean, isTypingMessage: Boolean) {
        // The ungrouped fallback always uses the initial bubble drawable, even for non-typing
        // events, unlike ChatMessageViewHolder's setInitialBubble.
        chatItemRootContainer.setupViewDependingOnPreviousMessage(
            forcePreviousRules = shouldUseMiddleBubble,
            forceCurrentRules = {
                setMiddleBubble(isTypingMessage = isTypingMessage)
            },
            fallbackRule = {
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_initial_bubble_bg
                )
            }
        )
    }

    private fun setMiddleBubble(isTypingMessage: Boolean) {
        // Example: a grouped typing event gets the middle drawable, and a grouped ordinary event
        // gets the normal drawable.
        val bubbleBg = when {
            isTypingMessage -> ContextCompat.getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_agent_chat_middle_bubble_bg)

            else -> ContextCompat.getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_agent_chat_normal_bubble_bg)
        }
        chatItemBubble.background = bubbleBg
    }
}
