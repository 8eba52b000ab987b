/*
 * Loads the undo, redo and delete icons once from the theme's editing-toolbar icon style, falling
 * back to built-in drawables for any attribute that is not set, and tints each one white.
 * NoteEditorToolbar reads them through the getters to set its menu icons.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.pspdfkit.R;
import com.pspdfkit.framework.utilities.DimensionUtils;

final class AnnotationToolbarIcons {
    private final Drawable undoIcon;
    private final Drawable redoIcon;
    private final Drawable deleteIcon;

    AnnotationToolbarIcons(final Context context) {
        // No AttributeSet is passed, so values come only from the style named by the theme
        // attribute and from the theme itself.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__AnnotationEditingToolbarIcons, R.attr.pspdf__annotationEditingToolbarIconsStyle, 0);
        final int undoIconId = typedArray.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__undoIcon, R.drawable.pspdf__ic_undo);
        final int redoIconId = typedArray.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__redoIcon, R.drawable.pspdf__ic_redo);
        final int deleteIconId = typedArray.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__deleteIcon, R.drawable.pspdf__ic_delete);
        //Done with loading attributes.
        typedArray.recycle();

        // The resource ids are plain ints, so the TypedArray can be recycled before the drawables
        // are loaded and tinted.
        undoIcon = DimensionUtils.getTintedDrawable(context, undoIconId, Color.WHITE);
        redoIcon = DimensionUtils.getTintedDrawable(context, redoIconId, Color.WHITE);
        deleteIcon = DimensionUtils.getTintedDrawable(context, deleteIconId, Color.WHITE);
    }

    final Drawable getUndoIcon() {
        return undoIcon;
    }

    final Drawable getRedoIcon() {
        return redoIcon;
    }

    final Drawable getDeleteIcon() {
        return deleteIcon;
    }
}
