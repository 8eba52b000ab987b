package com.pspdfkit.framework;

import com.pspdfkit.annotations.note.AnnotationReviewSummary;

import java.util.Set;

/**
 * One card in the note editor: the root note or a reply.
 */
public interface NoteContentCard {

    AnnotationReviewSummary getReviewSummary();

    String getContents();

    String getCreatedDateText();

    String getCreator();

    int getObjectNumber();

    boolean isSelected();

    boolean isPlaceholder();

    boolean isEditable();

    Set<NoteEditorContract.NoteEditorContentView.ReplyOption> getOptions();

    void setText(String text);

    void setSelected(boolean selected);
}
