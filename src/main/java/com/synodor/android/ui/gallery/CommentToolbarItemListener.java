/*
 * Handles clicks on the text selection popup toolbar and reacts only to its comment item, which
 * asks the gallery fragment to build a text annotation snippet.
 */
package com.synodor.android.ui.gallery;

import com.synodor.android.R;
import com.pspdfkit.ui.PopupToolbar;
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem;

class CommentToolbarItemListener implements PopupToolbar.OnPopupToolbarItemClickedListener {
    final GalleryFragment galleryFragment;

    CommentToolbarItemListener(GalleryFragment galleryFragment) {
        this.galleryFragment = galleryFragment;
    }

    @Override
    public boolean onItemClicked(PopupToolbarMenuItem item) {
        // Any other item returns false, so the click is left unconsumed and the toolbar's own
        // handling still applies.
        if (item.getId() != R.id.pspdf__text_selection_toolbar_item_comment) {
            return false;
        }
        this.galleryFragment.createTextAnnotationSnippet();
        return true;
    }
}
