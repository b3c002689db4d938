/*
 * Binds a customer's non-image attachment into a bubble whose look and click target depend on
 * upload status. A FAILED event shows the status text from the injected ChatItemStatus, makes the
 * whole item report the failure on tap, and uses failed bubble drawables. Any other status makes
 * the file name a throttled link that opens the attachment. Each path clears the listener the
 * other sets, because a recycled holder may have bound the other kind of event before.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.attachment

import android.view.View
import androidx.core.content.ContextCompat
import com.melvinia.beacon.core.di.component.ContainerViewOwner
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.common.ChatItemStatus
import com.melvinia.beacon.internal.presentation.common.ClickThrottle
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_chat_item_customer_attachment_generic.*
import org.koin.core.component.inject

/**
 * View holder for a non-image attachment sent by the customer, shown as its file name.
 */
internal class CustomerAttachmentViewHolder(
    override val containerView: View,
    private val onOpenAttachment: (AttachmentEvent) -> Unit,
    private val attachmentUploadFailsListener: (AttachmentEvent) -> Unit,
    private val throttler: ClickThrottle = ClickThrottle()
) : BaseChatViewHolder<AttachmentEvent>(containerView), ContainerViewOwner, LayoutContainer {

    /**
     * Resolved lazily through Koin on first access, so ChatItemStatus is only fetched once a
     * failed event is bound.
     */
    private val presenter by inject<ChatItemStatus>()

    private fun bindStatusText() {
        chatItemStatusText.text = presenter.failedStatusText()
        // Shown here and hidden in bindAttachmentLink, so a recycled holder does not keep a stale
        // failure label.
        chatItemStatusText.show()
    }

    private fun bindFailedBubbleStyle(event: AttachmentEvent) {
        // Same author as the previous message gives the normal failed bubble with the small gap; a
        // new author gives the initial failed bubble with the large gap.
        setupViewDependingOnPreviousMessage(
            container = chatItemRootContainer,
            isSameAuthorAsPrevious = event.isSameAuthorAsPrevious(),
            onSameAuthor = {
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
                )
            },
            onDifferentAuthor = {
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
                )
            }
        )
    }

    private fun bindFailedMessage(event: AttachmentEvent) {
        chatItemRootContainer.setOnClickListener {
            attachmentUploadFailsListener(event)
        }
        // A recycled holder may still hold an earlier event's open listener.
        attachmentName.setOnClickListener(null)

        attachmentName.setTextColor(
            ContextCompat.getColor(
                chatItemRootContainer.context,
                R.color.hs_beacon_chat_end_text_header_color
            )
        )

        bindStatusText()
        bindFailedBubbleStyle(event)
    }

    private fun bindNormalMessage(event: AttachmentEvent) {
        setupViewDependingOnPreviousMessage(
            container = chatItemRootContainer,
            isSameAuthorAsPrevious = event.isSameAuthorAsPrevious(),
            onSameAuthor = {
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_customer_chat_normal_bubble_bg
                )
            },
            onDifferentAuthor = {
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_customer_chat_initial_bubble_bg
                )
            }
        )
    }

    private fun bindAttachmentLink(event: AttachmentEvent) {
        chatItemStatusText.hide()
        // A recycled holder may still hold a failed event's listener on the whole item.
        chatItemRootContainer.setOnClickListener(null)

        attachmentName.setOnClickListener {
            // Taps pass through this holder's ClickThrottle, which is kept across every bind of
            // the holder, before the attachment is opened.
            throttler.throttle {
                onOpenAttachment(event)
            }
        }

        attachmentName.setTextColor(
            ContextCompat.getColor(
                chatItemRootContainer.context,
                R.color.hs_beacon_text_link_color
            )
        )

        // Non-failed bubbles use the same spacing rule but the regular normal or initial
        // drawables.
        bindNormalMessage(event)
    }

    override fun bind(event: AttachmentEvent) {
        attachmentName.text = event.fileName()

        // Only FAILED takes the failure path; any other status is shown as an openable link.
        when (event.status()) {
            ChatEventStatus.FAILED -> bindFailedMessage(event)
            else -> bindAttachmentLink(event)
        }
    }
}
