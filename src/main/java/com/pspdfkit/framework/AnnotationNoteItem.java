/*
 * Wraps one annotation as a note card by copying its object number, subject, creator, contents,
 * color, type and, for note annotations, its icon name, plus a formatted creation date, all at
 * construction. Later reads come from these copies, so setText, setColor, setIconName,
 * setReviewSummary, setCheckedStates and setSelected change only this item and never the
 * annotation. NoteEditorViewHolder reads the card through its interface and writes typed text back
 * with setText. Equality and hashing use the copied and current field values, not the annotation
 * reference.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;

import java.text.DateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

public final class AnnotationNoteItem implements NoteContentCard {

    private final Annotation annotation;

    private final int objectNumber;

    private final String subject;

    private final String creator;

    private final String createdDateText;

    private String contents;

    private AnnotationReviewSummary reviewSummary;

    /**
     * Starts as an empty set. NoteEditorViewHolder hides the options button while getOptions
     * returns an empty set.
     */
    private Set<NoteEditorContract.NoteEditorContentView.ReplyOption> checkedStates = EnumSet.noneOf(NoteEditorContract.NoteEditorContentView.ReplyOption.class);

    private int color;

    private final AnnotationType type;

    /**
     * Stays null unless the annotation is a NoteAnnotation or setIconName is called.
     */
    private String iconName = null;

    private boolean selected = false;
    private final boolean editable;

    /**
     * reviewSummary may be null; NoteEditorViewHolder then hides the reviews row. annotation is
     * dereferenced at once, so it must not be null.
     */
    public AnnotationNoteItem(Annotation annotation, AnnotationReviewSummary reviewSummary, boolean editable) {
        this.annotation = annotation;
        objectNumber = annotation.getObjectNumber();
        subject = annotation.getSubject();
        creator = annotation.getCreator();
        contents = annotation.getContents();
        color = annotation.getColor();
        type = annotation.getType();
        // Only NoteAnnotation supplies an icon name here.
        if (annotation instanceof NoteAnnotation)
            iconName = ((NoteAnnotation) annotation).getIconName();
        final Date createdDate = annotation.getCreatedDate();
        if (createdDate != null) {
            // Formatted once, with a medium date and short time in the default locale. A null
            // created date leaves the date text null.
            createdDateText = DateFormat
                    .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(createdDate);
        } else {
            createdDateText = null;
        }
        this.reviewSummary = reviewSummary;
        // This value is returned by isEditable, which the view holder uses to enable the content
        // editor.
        this.editable = editable;
    }

    @Override
    public final int getObjectNumber() {
        // The annotation color is stored separately and read through getColor.
        return objectNumber;
    }

    @Override
    public final boolean isPlaceholder() {
        return false;
    }

    public final Annotation getAnnotation() {
        return annotation;
    }

    public final String getSubject() {
        return subject;
    }

    @Override
    public final String getCreator() {
        // getCreator gives the creator, getCreatedDateText the formatted date and getContents the
        // contents.
        // NoteEditorViewHolder.bind puts them into the author name view, the date view and the
        // editor.
        return creator;
    }

    @Override
    public final String getCreatedDateText() {
        return createdDateText;
    }

    @Override
    public final String getContents() {
        return contents;
    }

    @Override
    public final void setText(String text) {
        contents = text;
    }

    public final void setCheckedStates(Set<NoteEditorContract.NoteEditorContentView.ReplyOption> checkedStates) {
        // Keeps the caller's set itself rather than a copy, so getOptions returns that same set
        // and later changes to it show through.
        this.checkedStates = checkedStates;
    }

    @Override
    public final Set<NoteEditorContract.NoteEditorContentView.ReplyOption> getOptions() {
        return checkedStates;
    }

    @Override
    public final boolean isSelected() {
        // The view holder shows the status details only while it is true.
        return selected;
    }

    @Override
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public final AnnotationReviewSummary getReviewSummary() {
        return reviewSummary;
    }

    public final void setReviewSummary(AnnotationReviewSummary annotationReviewSummary) {
        this.reviewSummary = annotationReviewSummary;
    }

    public final int getColor() {
        return color;
    }

    public final void setColor(int color){
        this.color = color;
    }

    public final AnnotationType getType() {
        return type;
    }

    public final String getIconName() {
        return iconName;
    }

    public final void setIconName(String iconName) {
        this.iconName = iconName;
    }

    @Override
    public final boolean isEditable() {
        return editable;
    }

    /**
     * The wrapped annotation is not compared. Two items built from the same annotation are equal
     * only while their edited fields, such as contents or selection, still match.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnnotationNoteItem)) {
            return false;
        }

        AnnotationNoteItem that = (AnnotationNoteItem) obj;
        return objectNumber == that.objectNumber &&
                color == that.color &&
                selected == that.selected &&
                editable == that.editable &&
                Objects.equals(subject, that.subject) &&
                Objects.equals(creator, that.creator) &&
                Objects.equals(createdDateText, that.createdDateText) &&
                Objects.equals(contents, that.contents) &&
                Objects.equals(reviewSummary, that.reviewSummary) &&
                Objects.equals(checkedStates, that.checkedStates) &&
                type == that.type &&
                Objects.equals(iconName, that.iconName);
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the fields that equals compares, so equal items give equal hashes.
        return Objects.hash(objectNumber, subject, creator, createdDateText, contents,
                reviewSummary, checkedStates, color, type, iconName, selected, editable);
    }
}
