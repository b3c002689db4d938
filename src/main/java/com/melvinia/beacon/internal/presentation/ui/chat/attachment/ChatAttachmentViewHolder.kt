/*
 * Renders one agent attachment row in the chat. bind sets the file name and wires a throttled
 * click that passes the whole event to onOpenAttachment. It then switches the row between a
 * disabled downloading look and an enabled ready look according to status. Finally it styles the
 * bubble by passing two callbacks to setupViewDependingOnPreviousMessage. Views are looked up by
 * id on every call, so no view references are kept between binds.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.attachment

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.melvinia.beacon.core.shared.di.ContainerViewOwner
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.presentation.common.ClickThrottle
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.extensions.view.gone
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal class ChatAttachmentViewHolder(
    override val containerView: View,
    private val onOpenAttachment: (AttachmentEvent) -> Unit,
    private val throttler: ClickThrottle = ClickThrottle()
) : BaseChatViewHolder<AttachmentEvent>(containerView), ContainerViewOwner,
    LayoutContainer {

    override fun bind(data: AttachmentEvent) {
        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).text = data.name
        // setOnClickListener replaces any earlier listener, so a recycled row opens only the event
        // from its latest bind.
        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).setOnClickListener {
            throttler.throttle(onClick = {
                onOpenAttachment(
                    data
                )
            })
        }
        // Each status branch sets the name, icon and loader together, so nothing from a previous
        // bind is left behind.
        updateStatus(data.status)
        bindAgentMessage(data)
    }

    private fun updateStatus(status: ChatAttachmentStatus) {
        // Only Downloading gives the busy look; every other status is treated as ready.
        when (status) {
            ChatAttachmentStatus.Downloading -> showDownloadingState()
            else -> showReadyState()
        }
    }

    private fun showDownloadingState() {
        // A disabled view does not perform clicks, so the file cannot be opened while it is still
        // downloading.
        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).isEnabled = false
        containerView.findViewById<ImageView>(R.id.attachmentIcon).hide()
        containerView.findViewById<ProgressBar>(R.id.downloadingAttachmentLoader).show()
    }

    private fun showReadyState() {
        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).isEnabled = true
        containerView.findViewById<ImageView>(R.id.attachmentIcon).show()
        containerView.findViewById<ProgressBar>(R.id.downloadingAttachmentLoader).gone()
    }

    private fun bindAgentMessage(data: AttachmentEvent) {
        // On the onSameAuthor path with isMiddleBubble false, for example, the avatar is hidden
        // and the normal bubble is drawn. The onDifferentAuthor path draws the initial bubble and
        // shows the avatar built from the author's first and last names.
        setupViewDependingOnPreviousMessage(
            container = containerView.findViewById<RelativeLayout>(R.id.chatItemRootContainer),
            isSameAuthorAsPrevious = data.isPreviousFromSameAuthor,
            onSameAuthor = {
                applyBubbleBackground(data.isMiddleBubble)
            },
            onDifferentAuthor = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background = ContextCompat.getDrawable(
                    containerView.findViewById<RelativeLayout>(R.id.chatItemRootContainer).context,
                    R.drawable.hs_beacon_agent_chat_initial_bubble_bg
                )
                containerView.findViewById<AvatarView>(R.id.chatItemAuthorAvatar).renderAvatarOrInitials(
                    data.author.firstName,
                    data.author.lastName
                )
                containerView.findViewById<AvatarView>(R.id.chatItemAuthorAvatar).show()
            }
        )
    }

    private fun applyBubbleBackground(isMiddleBubble: Boolean) {
        // The avatar is hidden on both branches, so a recycled row that last showed it does not
        // keep it.
        containerView.findViewById<AvatarView>(R.id.chatItemAuthorAvatar).hide()
        if (isMiddleBubble) {
            containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background = ContextCompat.getDrawable(
                containerView.findViewById<RelativeLayout>(R.id.chatItemRootContainer).context,
                R.drawable.hs_beacon_agent_chat_middle_bubble_bg
            )
        } else {
            containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background = ContextCompat.getDrawable(
                containerView.findViewById<RelativeLayout>(R.id.chatItemRootContainer).context,
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
    }
}
