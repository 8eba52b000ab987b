/*
 * Draws a StyleBoxState onto the style box card. bind clears and redraws the icon preview, sets
 * the style text, refills the icon and color pickers, and shows or hides the details with an
 * animated chevron. Header taps and picker selections go to the NoteEditorCallbacks passed to
 * bind. The holder keeps no reference to the state, so bind must run again after the state changes
 * for the card to show it.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.framework.annotations.note.ui.NoteEditorStyleBoxDetailsView;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.DimensionUtils;

public final class StyleBoxViewHolder extends CardViewHolder<StyleBoxState> {

    private final LinearLayout styleBoxCard;
    private final View styleBoxHeader;
    private final LinearLayout detailViewRoot;
    private final ImageView previewImage;
    private final TextView currentStyle;
    private final ImageView chevron;
    private final NoteEditorStyleBoxDetailsView details;

    /**
     * All views are looked up once here, and bind uses them without null checks, so each id must
     * exist in the layout.
     */
    public StyleBoxViewHolder(@NonNull View view) {
        super(view);
        styleBoxCard = view.findViewById(R.id.pspdf__style_box_card);
        styleBoxHeader = view.findViewById(R.id.pspdf__note_item_style_box_header);
        detailViewRoot = view.findViewById(R.id.pspdf__note_item_style_box_detail_view_root);
        previewImage = view.findViewById(R.id.pspdf__note_item_style_box_preview_image);
        currentStyle = view.findViewById(R.id.pspdf__note_item_style_box_current_style);
        chevron = view.findViewById(R.id.pspdf__note_item_style_box_chevron);
        details = view.findViewById(R.id.pspdf__note_item_style_box_details);
    }

    public final void bind(@NonNull final StyleBoxState styleBoxState, final NoteEditorContract.NoteEditorCallbacks callbacks) {
        // The listener is replaced on every bind, and null callbacks make header taps do nothing.
        // A tap reports onStyleBoxClosed whatever the current expanded state is.
        styleBoxHeader.setOnClickListener(v -> {
            if (callbacks != null) {
                callbacks.onStyleBoxClosed();
            }
        });

        String icon = styleBoxState.getSelectedIcon();
        // Cleared first so that an icon or background from an earlier bind does not linger when
        // this state lacks an icon or color.
        previewImage.setImageDrawable(null);
        ViewCompat.setBackground(previewImage, null);
        if (icon != null) {
            Context context = previewImage.getContext();
            int iconResId = AnnotationUtils.getNoteIconResource(icon);
            @Nullable Drawable previewIcon = DimensionUtils.getDrawable(context, iconResId);
            @Nullable Integer color = styleBoxState.getSelectedColor();
            // The preview is updated only when both the icon drawable and the selected color are
            // known. Otherwise the image and background stay cleared.
            if (previewIcon != null && color != null) {
                //Make sure that icon can be viewed on every background color, also on black.
                ColorDrawable background = new ColorDrawable(color);
                // The tint color is composited over the selected color, so a translucent tint
                // gives a shade derived from the note color. SRC_ATOP then paints only the icon's
                // opaque pixels in that shade, over a background filled with the selected color
                // itself.
                @ColorInt int iconsTintColor = ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_icon_tint);
                previewIcon.setColorFilter(ColorUtils.compositeColors(iconsTintColor, color), PorterDuff.Mode.SRC_ATOP);
                previewImage.setImageDrawable(previewIcon);
                DimensionUtils.setBackground(previewImage, background);
            }
        }
        currentStyle.setText(styleBoxState.getStyleText());
        // Removes the previous views before setPalettes adds the current palettes.
        details.removeAllViews();

        //Add new icons and colors to details view.
        details.setPalettes(styleBoxState.getIconPalette(), styleBoxState.getColorPalette());
        // The same callbacks as the header receive icon and color picks from the details view.
        details.setAdapterCallbacks(callbacks);
        // icon may be null here when no icon is selected.
        details.setSelectedIconItem(icon);

        //Update chevron state.
        ViewCompat.animate(chevron).rotation(styleBoxState.isExpanded() ? 180 : 0);
        //Show / hide content view.
        TransitionManager.beginDelayedTransition(styleBoxCard);
        // The transition begun just above captures the layout before this change, so showing or
        // hiding the details animates. The chevron above turns to 180 degrees when expanded and
        // back to 0 when collapsed.
        if (styleBoxState.isExpanded()) {
            detailViewRoot.setVisibility(View.VISIBLE);
        } else {
            detailViewRoot.setVisibility(View.GONE);
        }
    }
}
