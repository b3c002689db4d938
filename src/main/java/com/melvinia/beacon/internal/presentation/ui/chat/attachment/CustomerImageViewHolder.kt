/*
 * Binds a customer-sent image attachment into a recycled chat row. The image view gets a tap
 * handler, outline clipping and the file name as its description. The picture loads from the
 * event's local file URI when there is one, otherwise from its URL, and compression picks which
 * loader call runs. The event status then picks one of two paths. A failed upload shows failure
 * text from the injected ChatItemStatus, makes the whole row a retry target and uses the failed
 * bubble drawables; any other status hides that text, clears the row listener and uses the normal
 * drawables.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.attachment

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melvinia.beacon.core.di.koin.ContainerViewOwner
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.common.ChatItemStatus
import com.melvinia.beacon.internal.presentation.common.ImageLoader
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import org.koin.core.component.inject

internal class CustomerImageViewHolder(
    override val containerView: View,
    val attachmentUploadFailsListener: (AttachmentEvent) -> Unit,
    val onImageTap: (String, View) -> Unit
) : BaseChatViewHolder<AttachmentEvent>(containerView),
    ContainerViewOwner, LayoutContainer {

    /**
     * Resolved lazily through Koin on first use, so only the failed path, which reads the failure
     * text, touches it.
     */
    private val presenter by inject<ChatItemStatus>()

    /**
     * Listeners, image and bubble are all reset on every call because the row may still carry
     * state from the event it showed before.
     */
    override fun bind(event: AttachmentEvent) {
        // The tap passes the event's URL even when the picture was loaded from a local file URI,
        // together with the image view itself.
        containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).setOnClickListener {
            onImageTap(
                event.getImageUrl(),
                containerView.findViewById<ImageView>(R.id.chatItemImageCustomer)
            )
        }

        containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).apply {
            // Clips the drawn image to the view's outline, so the picture follows the shape its
            // background gives the view.
            clipToOutline = true
            contentDescription = event.getFileName()
        }
        bindImage(event)

        // Only FAILED takes the retry path; every other status value is bound as delivered.
        when (event.getStatus()) {
            ChatEventStatus.FAILED -> {
                bindClickAndEvent(event)
            }
            else -> {
                bindDeliveredStatus(event)
            }
        }
    }

    /**
     * A non-null file URI means a local copy exists and is loaded instead of the remote URL; with
     * a null URI the URL is the only source.
     */
    private fun bindImage(event: AttachmentEvent) {
        val fileUri = event.getFileUri()
        if (fileUri != null) {
            loadCustomerImage(event, fileUri)
        } else {
            loadRemoteImage(event)
        }
    }

    private fun loadRemoteImage(event: AttachmentEvent) {
        // The same compression test as in loadCustomerImage chooses between the two loader
        // methods, and both report success to the same callback.
        if (event.isFileCompressed()) {
            ImageLoader(
                containerView.findViewById<ImageView>(
                    R.id.chatItemImageCustomer
                )
            )
                .loadImageFromUrl(event.getImageUrl(), ::onSuccessLoadingImage)
        } else {
            ImageLoader(
                containerView.findViewById<ImageView>(
                    R.id.chatItemImageCustomer
                )
            )
                .loadImageFromUrlAlt(event.getImageUrl(), ::onSuccessLoadingImage)
        }
    }

    private fun loadCustomerImage(event: AttachmentEvent, fileUri: Uri) {
        if (event.isFileCompressed()) {
            ImageLoader(
                containerView.findViewById<ImageView>(
                    R.id.chatItemImageCustomer
                )
            )
                .loadImage(fileUri, ::onSuccessLoadingImage)
        } else {
            ImageLoader(
                containerView.findViewById<ImageView>(
                    R.id.chatItemImageCustomer
                )
            )
                .loadImageAlt(fileUri, ::onSuccessLoadingImage)
        }
    }

    /**
     * Mirrors bindClickAndEvent in reverse: the failure text is hidden and the bubble goes back to
     * the normal drawables.
     */
    private fun bindDeliveredStatus(event: AttachmentEvent) {
        containerView.findViewById<TextView>(R.id.chatItemStatusText).hide()
        // Nor may the failed bind's retry listener stay.
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener(null)

        bindBubbleState(event)
    }

    /**
     * Tapping anywhere on the row container hands the whole event to
     * attachmentUploadFailsListener, which is left to handle the retry.
     */
    private fun bindClickAndEvent(event: AttachmentEvent) {
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener {
            attachmentUploadFailsListener(event)
        }
        bindStatusText()
        bindBubbleBackground(event)
    }

    /**
     * isNormalBubble is passed as the same-author flag, so true selects the normal bubble drawable
     * and false selects the initial one.
     */
    private fun bindBubbleState(event: AttachmentEvent) {
        setupViewDependingOnPreviousMessage(
            containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer),
            event.isNormalBubble(),
            onSameAuthor = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble)
                    .background = ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_normal_bubble_bg
                    )
            },
            onDifferentAuthor = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble)
                    .background = ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_initial_bubble_bg
                    )
            }
        )
    }

    /**
     * The text is set before the view is shown, so the row never appears with text left over from
     * an earlier bind.
     */
    private fun bindStatusText() {
        containerView.findViewById<TextView>(R.id.chatItemStatusText).text =
            presenter.chatAttachmentFailedStatus()
        containerView.findViewById<TextView>(R.id.chatItemStatusText).show()
    }

    /**
     * Same author choice as bindBubbleState but with the failed drawables, so a failed attachment
     * keeps its bubble shape.
     */
    private fun bindBubbleBackground(event: AttachmentEvent) {
        setupViewDependingOnPreviousMessage(
            containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer),
            event.isNormalBubble(),
            onSameAuthor = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble)
                    .background = ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
                    )
            },
            onDifferentAuthor = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble)
                    .background = ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
                    )
            }
        )
    }

    /**
     * The row is made visible from the loader's success callback, so whether it shows depends on
     * the loader calling this back.
     */
    private fun onSuccessLoadingImage() {
        itemView.show()
    }
}
