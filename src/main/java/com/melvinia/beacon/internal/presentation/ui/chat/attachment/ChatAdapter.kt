/*
 * Shows chat events in a RecyclerView, with ChatItemViewHolderFactory choosing each row's view
 * type and building the holder for it. A row goes from getItemViewType to onCreateViewHolder,
 * which passes the four callbacks to the factory, and then to onBindViewHolder. That method sorts
 * the event into message, attachment or link-preview binding and checks the holder against the
 * types each helper accepts. The factory's type mapping and these helpers must agree, because a
 * message or attachment event bound to an unlisted holder throws.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.attachment

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentEvent
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatEventUi
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatMessageEvent
import com.melvinia.beacon.internal.presentation.ui.chat.model.LinkPreviewEvent

internal class ChatAdapter(
    private val viewHolderFactory: ChatItemViewHolderFactory = ChatItemViewHolderFactory(),
    private val messageFailToDeliverCallback: (ChatEventUi) -> Unit,
    private val onOpenAttachment: (AttachmentEvent) -> Unit,
    private val attachmentUploadFailsListener: (AttachmentEvent) -> Unit,
    private val onImageTap: (String, View) -> Unit
) : ListAdapter<ChatEventUi, RecyclerView.ViewHolder>(ChatEventDiffUtil.getDiffCallback()) {

    override fun getItemCount(): Int = currentList.size

    /**
     * Holders are reused only among events that the factory maps to the same number, so each
     * holder stays paired with an event kind its bind helper accepts.
     */
    override fun getItemViewType(position: Int): Int = viewHolderFactory.getViewType(currentList[position])

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val event = currentList[position]

        when (event) {
            is ChatMessageEvent -> bindMessageHolder(holder, event)
            is AttachmentEvent -> bindAttachmentHolder(holder, event)
            is LinkPreviewEvent -> bindLinkPreviewHolder(holder, event)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return viewHolderFactory.createViewHolder(
            parent = parent,
            viewType = viewType,
            messageFailToDeliverCallback = messageFailToDeliverCallback,
            onOpenAttachment = onOpenAttachment,
            attachmentUploadFailsListener = attachmentUploadFailsListener,
            onTap = onImageTap
        )
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        // Only agent message holders are reset here, so a recycled typing row does not carry its
        // dots state into the next event it shows.
        if (holder is ChatMessageViewHolder) {
            holder.resetTypingIndicator()
        }
    }

    fun submitEvents(events: List<ChatEventUi>) {
        // The copy gives ListAdapter a new list instance each time, because resubmitting the same
        // instance is ignored and a mutated caller list would show no update.
        submitList(events.toList())
    }

    private fun bindMessageHolder(holder: RecyclerView.ViewHolder, event: ChatMessageEvent) {
        when (holder) {
            is ChatMessageViewHolder -> holder.bind(event)
            is TextMessageViewHolder -> holder.bind(event)
            is SystemMessageViewHolder -> holder.bind(event)
            else -> throw IllegalArgumentException("Unsupported View Holder")
        }
    }

    private fun bindAttachmentHolder(holder: RecyclerView.ViewHolder, event: AttachmentEvent) {
        when (holder) {
            is ChatAttachmentViewHolder -> holder.bind(event)
            is CustomerAttachmentViewHolder -> holder.bind(event)
            is CustomerImageViewHolder -> holder.bind(event)
            is ImageAttachmentViewHolder -> holder.bind(event)
            else -> throw IllegalArgumentException("Unsupported View Holder")
        }
    }

    private fun bindLinkPreviewHolder(holder: RecyclerView.ViewHolder, event: LinkPreviewEvent) {
        // Link previews reaching any other holder are left unbound without an error, unlike the
        // two helpers above.
        when (holder) {
            is LinkPreviewViewHolder -> holder.bind(event)
            is UnfurledLinkViewHolder -> holder.bind(event)
        }
    }
}
