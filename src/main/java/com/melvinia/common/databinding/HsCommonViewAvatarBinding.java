/*
 * Binds the avatar layout's image view and initials view. inflate adds the layout into a required
 * parent and binds from that parent. bind finds both views by id and throws naming the first one
 * missing.
 */
package com.melvinia.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.imageview.ShapeableImageView;
import com.zaldevik.android.R;

public final class HsCommonViewAvatarBinding {

    private final View rootView;

    public final ShapeableImageView avatarImage;

    public final AppCompatTextView avatarInitials;

    private HsCommonViewAvatarBinding(
            View rootView,
            ShapeableImageView avatarImage,
            AppCompatTextView avatarInitials
    ) {
        this.rootView = rootView;
        this.avatarImage = avatarImage;
        this.avatarInitials = avatarInitials;
    }

    /**
     * The parent is required because the views are attached to it and it becomes the binding's
     * root.
     */
    public static HsCommonViewAvatarBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null root, this two-argument inflate attaches the new views to parent.
        inflater.inflate(R.layout.hs_common_view_avatar, parent);
        return bind(parent);
    }

    public static HsCommonViewAvatarBinding bind(View rootView) {
        // The id of the view being looked up is kept so the first missing one can be reported
        int id;
        // Breaking out of this labelled block skips the return and reaches the error path, with id
        // still set to the lookup that failed.
        missingId:
        {
            id = R.id.avatarImage;
            ShapeableImageView avatarImage = rootView.findViewById(id);
            if (avatarImage == null) break missingId;
            id = R.id.avatarInitials;
            AppCompatTextView avatarInitials = rootView.findViewById(id);
            if (avatarInitials == null) break missingId;
            return new HsCommonViewAvatarBinding(rootView, avatarImage, avatarInitials);
        }
        // Gives the full name in "package:type/entry" form, which is more useful in the message
        // than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
