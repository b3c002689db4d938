/*
 * Binds a customer's text message into a recycled chat row. The body is linkified, and a link
 * movement method is set so the links respond to taps. The row container is set up through
 * setupViewDependingOnPreviousMessage from isNormalBubble, which acts as the same-author flag. A
 * FAILED message then shows failure text from the injected ChatItemStatus, turns the row into a
 * throttled retry target and uses the failed bubble drawables. Any other status clears the row
 * listener, hides the status text and uses the normal drawables.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.attachment

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melvinia.beacon.core.di.koin.ContainerViewOwner
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.common.ChatItemStatus
import com.melvinia.beacon.internal.presentation.common.ClickThrottle
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatMessageEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import org.koin.core.component.inject

internal class TextMessageViewHolder(
    override val containerView: View,
    private val failsListener: (ChatMessageEvent) -> Unit
) : BaseChatViewHolder<ChatMessageEvent>(containerView),
    ContainerViewOwner, LayoutContainer {

    /**
     * Lazily resolved through Koin; only the failed path reads the failure text from it.
     */
    private val presenter by inject<ChatItemStatus>()

    // Ignores repeated retry taps within one second
    private val clickThrottle = ClickThrottle(1000L)

    /**
     * The movement method has to be set, or the spans added by the linkify step show but do not
     * react to taps.
     */
    override fun bind(event: ChatMessageEvent) {
        itemView
            .findViewById<AppCompatTextView>(R.id.chatItemMessage)
            .apply {
                text = event.getMessageBody().linkifyWithoutFromHtml()
                movementMethod = LinkMovementMethod.getInstance()
            }
        bindEventState(event)
    }

    /**
     * Container setup runs before the status branch, so both the failed and delivered paths start
     * from the same author-based layout.
     */
    private fun bindEventState(event: ChatMessageEvent) {
        setupViewDependingOnPreviousMessage(
            container = containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer),
            isSameAuthorAsPrevious = event.isNormalBubble()
        )

        // Only FAILED gets the retry listener and failure text; any other status is bound as
        // delivered.
        when (event.getStatus()) {
            ChatEventStatus.FAILED -> {
                bindFailedState(event)
            }

            else -> {
                // A recycled row may still hold the retry listener of a failed message.
                containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener(null)
                setBubbleBackground(event.isNormalBubble())
            }
        }
    }

    /**
     * Hiding the status text here clears failure text left behind by a failed message that was
     * bound to this row earlier.
     */
    private fun setBubbleBackground(isNormalBubble: Boolean) {
        containerView.findViewById<TextView>(R.id.chatItemStatusText).hide()
        containerView.findViewById<FrameLayout>(R.id.chatItemBubble).apply {
            // True (same author as the previous message) gives the normal bubble; false gives the
            // initial bubble.
            background = if (isNormalBubble) {
                ContextCompat.getDrawable(
                    containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                    R.drawable.hs_beacon_customer_chat_normal_bubble_bg
                )
            } else {
                ContextCompat.getDrawable(
                    containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                    R.drawable.hs_beacon_customer_chat_initial_bubble_bg
                )
            }
        }
    }

    /**
     * Sets the listener, status text and failed bubble together, so the delivered branch must undo
     * each of the three.
     */
    private fun bindFailedState(event: ChatMessageEvent) {
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener {
            // The throttle is a field shared by every bind of this holder, so the window also
            // covers taps on a different message bound to this row later.
            clickThrottle.throttle { failsListener(event) }
        }
        // The text is set after show(), inside the same apply block.
        containerView.findViewById<TextView>(R.id.chatItemStatusText).apply {
            show()
            text = presenter.chatMessageFailedStatus()
        }
        containerView.findViewById<FrameLayout>(R.id.chatItemBubble).apply {
            // Same normal-or-initial choice as setBubbleBackground, but with the failed drawables.
            background = if (event.isNormalBubble()) {
                ContextCompat.getDrawable(
                    containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                    R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
                )
            } else {
                ContextCompat.getDrawable(
                    containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                    R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
                )
            }
        }
    }
}
