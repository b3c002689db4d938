/*
 * Binds one agent chat message row in three steps: the typing indicator or linkified text, then
 * the author's name and avatar, then the bubble drawable and spacing. bind runs these steps in
 * that order so the bubble step can hide the author views that the author step may have shown.
 * ChatAdapter calls resetTypingIndicator when the row is recycled.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.attachment

import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.content.ContextCompat
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.invisible
import com.melvinia.beacon.internal.presentation.extensions.view.setLoadingDots
import com.melvinia.beacon.internal.presentation.extensions.view.setMargins
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatMessageEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_item_chat_agent_message.*

class ChatMessageViewHolder(
    override val containerView: View
) : BaseChatViewHolder<ChatMessageEvent>(containerView), LayoutContainer {

    fun bind(event: ChatMessageEvent) {
        // A typing event shows loading dots in place of text, and every other type shows the
        // message with clickable links.
        when (event.type) {
            ChatEventType.isTypingMessage -> showTypingIndicator()
            else -> bindLinkifiedText(text = event.message)
        }

        // bindMessage must run last, so setMiddleBubble's hiding of the name and avatar overrides
        // what bindAuthor showed for a grouped message.
        bindAuthor(author = event.author)
        bindMessage(event = event)
    }

    // Puts the dots back into their loading state. bindLinkifiedText turns them off and hides them
    // if the next event bound here is not a typing event.
    fun resetTypingIndicator() {
        chatItemLoadingDots.setLoadingDots(isInLoadingState = true)
    }

    private fun showTypingIndicator() {
        chatItemMessage.hide()
        chatItemLoadingDots.let {
            it.show()
            it.setLoadingDots(
                drawableId = R.drawable.hs_beacon_loading_dots,
                isInLoadingState = true
            )
        }
    }

    private fun bindAuthor(author: AssignedAgent) {
        // When showName is false, the name label is hidden and the avatar is rendered from both
        // the initials and the photo.
        if (author.showName) {
            bindAuthorName(author = author)
        } else {
            chatItemAuthorName.hide()
            chatItemAuthorAvatar.renderAvatarOrInitials(author.initials, author.photo)
        }
    }

    private fun bindMessage(event: ChatMessageEvent) {
        // The first message always shows the avatar and drops the top margin. Later messages pass
        // isGroupedWithPrevious and both bubble rules to setupViewDependingOnPreviousMessage.
        if (event.isFirstMessage) {
            chatItemAuthorAvatar.show()
            chatItemRootContainer.setMargins(top = 0)
        } else {
            chatItemRootContainer.setupViewDependingOnPreviousMessage(
                forcePreviousRules = event.isGroupedWithPrevious,
                forceCurrentRules = {
                    setMiddleBubble(isTypingMessage = event.isTypingMessage)
                },
                fallbackRule = {
                    setInitialBubble(isTypingMessage = event.isTypingMessage)
                }
            )
        }
    }

    private fun bindAuthorName(author: AssignedAgent) {
        // A null or empty name hides the label. Initials are rendered either way, without the
        // photo used in bindAuthor's other branch.
        if (author.name.isNullOrEmpty()) {
            chatItemAuthorName.hide()
        } else {
            chatItemAuthorName.let {
                it.show()
                it.text = author.name
            }
        }

        chatItemAuthorAvatar.renderInitials(author.initials)
    }

    // A recycled row may still show a typing event's dots, so they are stopped and hidden.
    private fun bindLinkifiedText(text: String) {
        chatItemLoadingDots.setLoadingDots(isInLoadingState = false)
        chatItemLoadingDots.hide()

        chatItemMessage.let {
            it.show()
            it.text = text.linkifyWithoutFromHtml()
            it.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun setInitialBubble(isTypingMessage: Boolean) {
        // Example: a typing event that starts a group gets the initial bubble drawable, while a
        // text message that starts a group gets the normal one. The avatar is shown in both cases.
        val bubbleBg = when {
            isTypingMessage -> ContextCompat.getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_agent_chat_initial_bubble_bg)

            else -> ContextCompat.getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_agent_chat_normal_bubble_bg)
        }

        chatItemBubble.background = bubbleBg
        chatItemAuthorAvatar.show()
    }

    // A grouped row hides the author name and makes the avatar invisible. Typing rows get the
    // middle drawable and all others the normal one.
    private fun setMiddleBubble(isTypingMessage: Boolean) {
        val bubbleBg = when {
            isTypingMessage -> ContextCompat.getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_agent_chat_middle_bubble_bg)

            else -> ContextCompat.getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_agent_chat_normal_bubble_bg)
        }

        chatItemAuthorName.hide()
        chatItemAuthorAvatar.invisible()
        chatItemBubble.background = bubbleBg
    }
}
