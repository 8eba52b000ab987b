package com.synodor.android.ui.gallery;

import com.synodor.android.R;
import com.pspdfkit.ui.PopupToolbar;
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem;

class GalleryFragment$31 implements PopupToolbar.OnPopupToolbarItemClickedListener {
    final GalleryFragment this$0;

    GalleryFragment$31(GalleryFragment galleryFragment) {
        this.this$0 = galleryFragment;
    }

    @Override
    public boolean onItemClicked(PopupToolbarMenuItem item) {
        // Only the comment item is handled; returning false reports any other item as not
        // consumed, leaving its usual handling intact.
        if (item.getId() != R.id.pspdf__text_selection_toolbar_item_comment) {
            return false;
        }
        this.this$0.createTextAnnotationSnippet();
        return true;
    }
}
