/*
 * Spaces each chat item from the item below it based on who wrote the previous message: a 6 dp
 * bottom margin when it is the same author and 16 dp otherwise. It then runs an optional callback
 * for that case so subclasses can swap their bubble styling.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.attachment

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.extensions.view.applyMargins
import com.melvinia.beacon.internal.presentation.extensions.view.dpToPx

internal abstract class BaseChatViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * Converted to pixels once, when the companion is first used, and shared by every holder.
         */
        private val largeSpacing = dpToPx(16)
        private val smallSpacing = dpToPx(6)
    }

    fun setupViewDependingOnPreviousMessage(
        container: ViewGroup,
        isSameAuthorAsPrevious: Boolean,
        onSameAuthor: (() -> Unit)? = null,
        onDifferentAuthor: (() -> Unit)? = null
    ) {
        when (isSameAuthorAsPrevious) {
            true -> {
                container.applyMargins(
                    bottom = smallSpacing
                )
                onSameAuthor?.invoke()
            }
            else -> {
                container.applyMargins(
                    bottom = largeSpacing
                )
                onDifferentAuthor?.invoke()
            }
        }
    }
}
