package com.pspdfkit.framework;

import com.pspdfkit.annotations.note.AnnotationReviewSummary;

import java.util.HashSet;
import java.util.Set;

/**
 * Placeholder card for writing a new comment. NoteEditorViewHolder.bind treats any card whose
 * isPlaceholder is true this way: it hides the header and options and shows a hint.
 */
public final class EmptyNoteEditorItem
        implements NoteContentCard {
    @Override
    public final int getObjectNumber() {
        return 0;
    }

    @Override
    public final String getCreatedDateText() {
        return "";
    }

    @Override
    public final String getCreator() {
        return "";
    }

    @Override
    public final String getContents() {
        return "";
    }

    @Override
    public final void setText(String text) {
    }

    @Override
    public final Set<NoteEditorContract.NoteEditorContentView.ReplyOption> getOptions() {
        // A new empty set on each call, so the options button is never shown for this card.
        return new HashSet<>();
    }

    @Override
    public final boolean isSelected() {
        return false;
    }

    @Override
    public final boolean isPlaceholder() {
        return true;
    }

    @Override
    public final boolean isEditable() {
        // True keeps the content editor enabled when this card is bound.
        return true;
    }

    @Override
    public final void setSelected(boolean selected) {
    }

    @Override
    public final AnnotationReviewSummary getReviewSummary() {
        return null;
    }
}
