/*
 * Maps chat events to layout resource ids and turns those ids back into view holders for a
 * RecyclerView adapter. getViewType picks a layout from the event type and, for messages,
 * attachments and unfurled media, from whether the author is the customer. createViewHolder then
 * inflates that same layout id and chooses the holder class from it. The layout id is therefore
 * both the adapter's view type and the key shared by the two methods, so every layout getViewType
 * can return needs a matching branch in createViewHolder or creation throws.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.attachment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentEvent
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatEventUi
import com.melvinia.beacon.ui.R

internal class ChatItemViewHolderFactory {
    /**
     * Customer authors get the customer unfurled-media layout; any other author gets the agent
     * one.
     */
    private fun getUnfurledMediaLayout(agent: AssignedAgent): Int {
        return when (agent.isCustomer()) {
            true -> R.layout.hs_beacon_chat_item_customer_unfurled_media
            else -> R.layout.hs_beacon_chat_item_agent_unfurled_media
        }
    }

    /**
     * Two checks give four layouts, author side crossed with image or generic. For example, a
     * customer-sent image picks the customer image layout, while a non-image file from an agent
     * picks the agent generic layout.
     */
    private fun getAttachmentLayout(event: AttachmentEvent): Int {
        val author = event.author()
        val isImage = event.isImage()

        return when (author.isCustomer()) {
            true -> {
                when (isImage) {
                    true -> R.layout.hs_beacon_chat_item_customer_attachment_image
                    else -> R.layout.hs_beacon_chat_item_customer_attachment_generic
                }
            }
            else -> {
                when (isImage) {
                    true -> R.layout.hs_beacon_chat_item_agent_attachment_image
                    else -> R.layout.hs_beacon_chat_item_agent_attachment_generic
                }
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the holder's view itself; passing parent
     * still lets the inflater apply the layout params declared in the XML.
     */
    private fun inflateView(
        @LayoutRes viewType: Int,
        parent: ViewGroup
    ): View =
        LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)

    fun getViewType(event: ChatEventUi): Int {
        return when (event.type()) {
            // Messages split only by author side; no other property of the event affects the
            // layout.
            ChatEventType.message -> {
                when (event.author().isCustomer()) {
                    true -> R.layout.hs_beacon_chat_item_customer_message
                    else -> R.layout.hs_beacon_chat_item_agent_message
                }
            }
            ChatEventType.isTypingMessage -> {
                /**
                 * Display the "is agent typing" as a regular Agent message.
                 */
                R.layout.hs_beacon_chat_item_agent_message
            }
            ChatEventType.lineItem -> R.layout.hs_beacon_chat_item_line
            // Relies on attachment-typed events being AttachmentEvent instances; any other class
            // makes this cast throw ClassCastException.
            ChatEventType.attachment -> getAttachmentLayout(event as AttachmentEvent)
            ChatEventType.unfurledMedia -> getUnfurledMediaLayout(event.author())
            else -> {
                // Event types not listed above are rejected rather than given a fallback layout,
                // so adding a type needs a branch here and in createViewHolder.
                throw IllegalArgumentException("Cannot find a view type of this event: ${event.type()}")
            }
        }
    }

    /**
     * viewType must be a layout id returned by getViewType. Each branch passes only the callbacks
     * its holder takes: customer text messages get the delivery-failure callback, agent images get
     * onTap, agent generic attachments get onOpenAttachment, and customer attachments also get the
     * upload-failure listener.
     */
    fun createViewHolder(
        parent: ViewGroup,
        @LayoutRes viewType: Int,
        messageFailToDeliverCallback: (ChatEventUi) -> Unit,
        onOpenAttachment: (AttachmentEvent) -> Unit,
        attachmentUploadFailsListener: (AttachmentEvent) -> Unit,
        onTap: (String, View) -> Unit
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            // Also reached for typing indicators, since getViewType maps them to this layout.
            R.layout.hs_beacon_chat_item_agent_message -> {
                val view = inflateView(viewType, parent)
                ChatMessageViewHolder(view)
            }
            R.layout.hs_beacon_chat_item_customer_message -> {
                val view = inflateView(viewType, parent)
                TextMessageViewHolder(view, messageFailToDeliverCallback)
            }
            R.layout.hs_beacon_chat_item_line -> {
                val view = inflateView(viewType, parent)
                SystemMessageViewHolder(view)
            }
            R.layout.hs_beacon_chat_item_agent_attachment_image -> {
                val view = inflateView(viewType, parent)
                ImageAttachmentViewHolder(view, onTap)
            }
            R.layout.hs_beacon_chat_item_agent_attachment_generic -> {
                val view = inflateView(viewType, parent)
                ChatAttachmentViewHolder(view, onOpenAttachment)
            }
            R.layout.hs_beacon_chat_item_agent_unfurled_media -> {
                val view = inflateView(viewType, parent)
                LinkPreviewViewHolder(view)
            }
            R.layout.hs_beacon_chat_item_customer_attachment_image -> {
                val view = inflateView(viewType, parent)
                CustomerImageViewHolder(view, attachmentUploadFailsListener, onTap)
            }
            R.layout.hs_beacon_chat_item_customer_attachment_generic -> {
                val view = inflateView(viewType, parent)
                CustomerAttachmentViewHolder(view, onOpenAttachment, attachmentUploadFailsListener)
            }
            R.layout.hs_beacon_chat_item_customer_unfurled_media -> {
                val view = inflateView(viewType, parent)
                UnfurledLinkViewHolder(view)
            }
            else -> {
                throw IllegalArgumentException("Unsupported View type")
            }
        }
    }
}
