/*
 * Adapts one annotation to the note editor's state contract. The constructor looks up color and
 * icon palettes for the NOTE tool and the given variant, and falls back to the tool color when no
 * color configuration exists. Read methods combine feature checks, the PDF configuration and the
 * annotation's lock state into flags, and map annotations into AnnotationNoteItem models. Write
 * methods go through the annotation data source: content, color and icon edits are wrapped in edit
 * transactions on the undo callback, and created or removed notes are reported as add or remove
 * edits.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.configuration.AnnotationNoteIconConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.configuration.sharing.ShareFeatures;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.Preconditions;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Presenter backing the note editor.
 *
 * This presenter:
 *   - Saves changes of the edited annotation and its replies.
 *   - Creates and deletes replies.
 *   - Provides the state of the edited annotation to the view.
 */
public final class NoteEditorPresenter implements NoteEditorContract.NoteEditorState {

    /**
     * The edited annotation; getNote() maps it and getRootNote() attaches its new note to it as a
     * reply.
     */
    @NonNull private final Annotation annotation;
    @NonNull private final PdfConfiguration pdfConfiguration;
    @NonNull private final AnnotationPreferencesManager annotationPreferences;
    @NonNull private final AnnotationDataSource annotationDataSource;
    @NonNull private final EditCallback undoManager;
    @NonNull private final AnnotationToolVariant variant;
    /**
     * Null when the registry has nothing for the NOTE tool and this variant; isAnyReplySelected()
     * and isStyleBoxExpanded() then return false and the matching palette stays empty.
     */
    @Nullable private final AnnotationColorConfiguration colorConfiguration;
    @Nullable private final AnnotationNoteIconConfiguration iconConfiguration;

    /**
     * Filled once in the constructor and returned as is by getColorPalette(), so every caller gets
     * this same list.
     */
    @NonNull private final List<Integer> availableColors;
    @ColorInt private final int defaultColor;

    /**
     * Filled once in the constructor and returned as is by getIconPalette(); it stays empty when
     * there is no icon configuration.
     */
    @NonNull private List<String> availableIconNames; // cached for getIconPalette()

    // Cache the current model.
    private AnnotationNoteItem cachedModel;



    /**
     * Checks every reference except undoManager and variant, then resolves both configurations
     * from the registry with the same (NOTE, variant) key.
     */
    public NoteEditorPresenter(@NonNull Context context, @NonNull Annotation annotation, @NonNull AnnotationToolVariant variant,
                               @NonNull PdfConfiguration pdfConfiguration,
                               @NonNull AnnotationPreferencesManager annotationPreferences,
                               @NonNull AnnotationDataSource annotationDataSource,
                               EditCallback undoManager,
                               @NonNull AnnotationConfigurationRegistry annotationRegistry) {
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(annotation, "editedAnnotation");
        Preconditions.checkNotNull(pdfConfiguration, "pdfConfiguration");
        Preconditions.checkNotNull(annotationPreferences, "annotationPreferences");
        Preconditions.checkNotNull(annotationDataSource, "annotationProvider");
        Preconditions.checkNotNull(annotationRegistry, "annotationConfiguration");

        this.annotation = annotation;
        this.pdfConfiguration = pdfConfiguration;
        this.annotationPreferences = annotationPreferences;
        this.annotationDataSource = annotationDataSource;
        this.undoManager = undoManager;
        this.variant = variant;
        this.colorConfiguration = annotationRegistry.get(AnnotationTool.NOTE, variant, AnnotationColorConfiguration.class);
        this.iconConfiguration = annotationRegistry.get(AnnotationTool.NOTE, variant, AnnotationNoteIconConfiguration.class);

        this.availableColors = new ArrayList<>();
        if (colorConfiguration != null) {
            availableColors.addAll(colorConfiguration.getAvailableColors());
            // With a color configuration, the default comes from it; otherwise it comes from
            // AnnotationUtils for the tool and variant.
            defaultColor = colorConfiguration.getDefaultColor();
        } else {
            defaultColor = AnnotationUtils.getToolColorForVariant(context, AnnotationTool.NOTE, variant); // fallback color
        }

        this.availableIconNames = new ArrayList<>();
        if (iconConfiguration != null) {
            availableIconNames.addAll(iconConfiguration.getAvailableIconNames());
        }
    }

    /**
     * True only when the features module supports both this annotation type and notes for the
     * configuration, and AnnotationUtils reports the annotation editable; several flags below
     * build on it.
     */
    private boolean isEditable() {
        return Modules.getFeatures().isAnnotationTypeSupported(pdfConfiguration, annotation.getType())
            && Modules.getFeatures().isNoteSupported(pdfConfiguration)
            && AnnotationUtils.isEditable(annotation);
    }

    // region NoteEditorState

    @Override
    public final boolean isReadOnly() {
        // True for an editable annotation that is neither free text nor locked; a locked or
        // free-text annotation gives false.
        return isEditable() && annotation.getType() != AnnotationType.FREETEXT && !annotation.isLocked();
    }

    @Override
    public final boolean isReplyBoxVisible() {
        // Any one condition is enough: replies not ENABLED in the configuration, locked contents,
        // status disabled or a non-editable annotation.
        return pdfConfiguration.getAnnotationReplyFeatures() != AnnotationReplyFeatures.ENABLED
            || annotation.hasLockedContents()
            || !isStatusSet()
            || !isEditable();
    }

    @Override
    public final boolean hasReplies() {
        // Needs an editable NOTE annotation with unlocked contents, and at least one of the COLOR
        // or NOTE_ICON properties supported by its configuration.
        return isEditable()
            && annotation.getType() == AnnotationType.NOTE
            && !annotation.hasLockedContents()
            && (isAnyReplySelected() || isStyleBoxExpanded());
    }

    @Override
    public final boolean isStatusSet() {
        return Modules.getFeatures().isStatusEnabled(pdfConfiguration);
    }

    @Override
    public final boolean isDirty() {
        // True only when the configuration enables NOTE_EDITOR_CONTENT_SHARING.
        return pdfConfiguration.getEnabledShareFeatures().contains(ShareFeatures.NOTE_EDITOR_CONTENT_SHARING);
    }

    @Override
    public final boolean isAnyReplySelected() {
        // False when there is no color configuration, so a missing configuration counts as no
        // color support.
        return colorConfiguration != null && colorConfiguration.getSupportedProperties().contains(AnnotationProperty.COLOR);
    }

    @Override
    public final boolean isStyleBoxExpanded() {
        return iconConfiguration != null && iconConfiguration.getSupportedProperties().contains(AnnotationProperty.NOTE_ICON);
    }

    @Override
    public final String getAuthorName() {
        // Falls back to an empty string, so callers, getRootNote() among them, never get a null
        // creator.
        final String stored = annotationPreferences.getAnnotationCreator();
        return stored != null ? stored : "";
    }

    @Override
    public final AnnotationNoteItem getNote() {
        // Mapped on the first call and reused after that, so its review summary and editable flag
        // keep the values from that first mapping.
        if (cachedModel == null) {
            cachedModel = toModel(annotation); // map the annotation to a view object
        }
        return cachedModel;
    }

    @ColorInt
    @Override
    public final int getPageIndex() {
        // use annotation color, or if transparent set to default instead
        int color = AnnotationUtils.getAnnotationColor(annotation);
        // Example: a transparent annotation color returns defaultColor; any other color is
        // returned unchanged.
        return color != Color.TRANSPARENT ? color : defaultColor;
    }

    /**
     * Only the preferred NOTE color for this variant is stored; the annotation itself is not
     * changed here.
     */
    @Override
    public final void setPageIndex(@ColorInt int color) {
        // store as the preferred note color
        annotationPreferences.setColor(AnnotationTool.NOTE, variant, color);
    }

    /**
     * Only the preferred NOTE icon for this variant is stored; the annotation itself is not
     * changed.
     */
    @Override
    public final void setContents(String iconName) {
        // store as the preferred note icon
        annotationPreferences.setNoteAnnotationIcon(AnnotationTool.NOTE, variant, iconName);
    }

    @Override
    public final Single<List<AnnotationNoteItem>> loadReplies() {
        // Not cached: each load maps the replies again with toModel(), so each gets its own review
        // summary and editable flag.
        return annotationDataSource.getFlattenedAnnotationRepliesAsync(annotation).map(NoteEditorPresenter.this::toModels);
    }

    @NonNull
    private List<AnnotationNoteItem> toModels(@NonNull List<Annotation> annotations) throws Exception {
        List<AnnotationNoteItem> models = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            models.add(toModel(annotation));
        }
        return models;
    }

    @Override
    public final List<Integer> getColorPalette() {
        return availableColors;
    }

    @Override
    public final List<String> getIconPalette() {
        return availableIconNames;
    }

    @Override
    public final void applyStateChange(@NonNull final AnnotationNoteItem model, @NonNull final AnnotationStateChange stateChange) {
        // The state goes onto the model's own annotation, which may be a reply, and the summary is
        // read back at once so the view sees it without reloading.
        final Annotation annotation = model.getAnnotation();
        annotationDataSource.appendAnnotationState(annotation, stateChange);
        // Refresh the review summary of the model.
        model.setReviewSummary(annotationDataSource.getReviewSummary(annotation, annotationPreferences.getAnnotationCreator()));
    }

    @Override
    public final AnnotationNoteItem getRootNote() {
        // A new note at the edited annotation's page and bounds, with empty contents, authored by
        // the current author and dated now; the HIDDEN flag keeps it from being displayed on the
        // page.
        final Annotation rootNote = new NoteAnnotation(annotation.getPageIndex(), annotation.getBoundingBox(), "", null);
        rootNote.setInReplyTo(annotation);
        rootNote.setCreator(getAuthorName());
        rootNote.setCreatedDate(Calendar.getInstance().getTime());
        EnumSet<AnnotationFlags> flags = rootNote.getFlags();
        flags.add(AnnotationFlags.HIDDEN);
        rootNote.setFlags(flags);

        // It is added to the page before the addition edit is recorded, so undo acts on an
        // annotation that exists.
        annotationDataSource.addAnnotationToPage(rootNote);

        undoManager.onEdit(AnnotationAddRemoveEdit.createAddition(rootNote));
        return toModel(rootNote);
    }

    @Override
    public final void setNote(AnnotationNoteItem model) {
        // A single model takes the same path as a list, so it gets its own transaction and a save.
        setReplies(Collections.singletonList(model));
    }

    @Override
    public final void clearNote(AnnotationNoteItem model) {
        // One undoable edit, like each model in setReplies().
        AnnotationEditTransaction transaction = AnnotationEditTransaction.of(model.getAnnotation(), undoManager);
        // Clearing the contents between begin and end makes it one undoable edit; unlike
        // setReplies(), no saveChanges() follows.
        transaction.begin();
        model.getAnnotation().setContents(null);
        transaction.end();
    }

    @Override
    public final void setReplies(List<AnnotationNoteItem> models) {
        // Each model gets its own transaction, so N models record N edits, and saveChanges() runs
        // once after the loop, even for an empty list.
        for (AnnotationNoteItem model : models) {
            final Annotation annotation = model.getAnnotation();

            AnnotationEditTransaction transaction = AnnotationEditTransaction.of(annotation, undoManager);
            transaction.begin();
            annotation.setContents(model.getContents());
            // Every saved note takes the editor's variant, whatever variant it had before.
            annotation.getInternal().setVariant(variant);
            // An unchanged color is not written again.
            if (annotation.getColor() != model.getColor()) {
                annotation.setColor(model.getColor());
            }
            // Only note annotations carry an icon name; other types get contents, variant and
            // color only.
            if (annotation instanceof NoteAnnotation) {
                ((NoteAnnotation) annotation).setIconName(model.getIconName());
            }
            transaction.end();
        }

        annotationDataSource.saveChanges();
    }

    @Override
    public final void addReply(AnnotationNoteItem model) {
        Annotation annotation = model.getAnnotation();
        // The model's annotation is taken off its page and then recorded as a removal, so undo can
        // put it back.
        annotationDataSource.removeAnnotationFromPage(annotation);
        undoManager.onEdit(AnnotationAddRemoveEdit.createRemoval(annotation));
    }

    @Override
    public final void removeReply(AnnotationNoteItem model) {
        final Annotation annotation = model.getAnnotation();

        // Without a scheduler the callable runs on the calling thread during subscribe; each
        // annotation returned for the model is removed, and no undo edit is recorded, unlike the
        // removal above.
        Single.fromCallable(() -> getFlattenedReplies(annotation))
              .subscribe(NoteEditorPresenter.this::removeAnnotations);
    }

    /**
     * Returns the replies of the given annotation.
     *
     * @return The List of replies
     */
    private List getFlattenedReplies(final Annotation annotation) throws Exception {
        return annotationDataSource.getAnnotationReplies(annotation, true);
    }

    /**
     * Removes list of annotations from the document.
     *
     * @param replies The list of annotations to be removed.
     */
    private void removeAnnotations(List replies) throws Exception {
        // The raw list's elements are each cast to Annotation and taken off their page one at a
        // time.
        for (Object o : replies) {
            final Annotation reply = (Annotation) o;
            annotationDataSource.removeAnnotationFromPage(reply);
        }
    }

    // endregion

    // region private helpers

    /**
     * Creates a review summary for the given annotation.
     */
    private AnnotationReviewSummary getReviewSummary(final Annotation annotation) {
        // Uses the creator stored in preferences, the same one applyStateChange() passes.
        return annotationDataSource.getReviewSummary(annotation, annotationPreferences.getAnnotationCreator());
    }

    private AnnotationNoteItem toModel(final Annotation annotation) {
        // The summary is built only when status is enabled, otherwise null. The editable flag
        // mixes isEditable(), which checks the edited annotation, with the mapped annotation's own
        // type and lock; a reply with locked contents maps to false even when the edited
        // annotation is editable.
        return new AnnotationNoteItem(annotation, isStatusSet() ? getReviewSummary(annotation) : null,
                                      isEditable() && annotation.getType() != AnnotationType.FREETEXT && !annotation.hasLockedContents());
    }

    // endregion
}
