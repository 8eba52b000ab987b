/*
 * Drives a note editor screen: the presenter owns one note-editor model and at most one attached
 * view. On attach it pushes model state into the view, and view callbacks such as status, icon,
 * color, reply options and clicks are routed back into model updates and view refreshes. Replies
 * may load asynchronously and are delivered on the Android main thread, where they are appended
 * after the note card. Callbacks skip their view updates while no view is attached, and
 * getViewState throws then. detach writes the view's cards back to the model unless a reply
 * request already set the commit flag, disposes the pending load and resets that flag.
 */
package com.pspdfkit.framework;

import android.text.TextUtils;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorContentView.ReplyOption;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorContentView.ReplyStatus;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.ColorUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Controls behavior of the note editor and updates its view state.
 */
public final class NoteEditorPresenterImpl implements NoteEditorContract.NoteEditorPresenter {

    /**
     * Null while detached; view calls made outside attach and onCardsLoaded are guarded by a null
     * check on this field.
     */
    private NoteEditorContract.NoteEditorView noteView;
    private final NoteEditorContract.NoteEditorState model;
    /**
     * Subscription for the reply load started in attach, kept so detach can dispose it before the
     * view reference is cleared.
     */
    private Disposable repliesDisposable;

    /**
     * Set by onAddReplyRequested; while true, detach skips writing the view's cards into the
     * model, and detach resets it to false.
     */
    private boolean editCommitted = false;

    public NoteEditorPresenterImpl(final NoteEditorContract.NoteEditorState model) {
        this.model = model;
    }

    /**
     * Delegates to getViewState, so it throws IllegalStateException while no view is attached.
     */
    @Override
    public final PresenterState getState() {
        return getViewState();
    }

    @Override
    public final void attach(final NoteEditorContract.NoteEditorView noteView, NoteEditorContract.NoteEditorFlags initialState) {
        // The field is stored first because applyThemeColor further down only reaches the view
        // through this field.
        this.noteView = noteView;
        noteView.setPresenter(this);

        final AnnotationNoteItem note = model.getNote();

        // Initial options for the root note are SHARE when the model is dirty and SET_STATUS when
        // the reply box is hidden; unlike getReplyCardSelectedActions, DELETE is never added here.
        final Set<ReplyOption> checkedOptions = new HashSet<>();
        if (model.isDirty()) {
            checkedOptions.add(ReplyOption.SHARE);
        }
        if (!model.isReplyBoxVisible()) {
            checkedOptions.add(ReplyOption.SET_STATUS);
        }
        note.setCheckedStates(checkedOptions);

        final String annotationSubject = note.getSubject();

        // A null or empty subject falls back to the generic note-type string resource.
        if (TextUtils.isEmpty(annotationSubject)) {
            noteView.setToolbarTitle(R.string.pspdf__annotation_type_note);
        } else {
            noteView.setToolbarTitle(annotationSubject);
        }

        noteView.setToolbarItemActivated(NoteEditorContract.NoteEditorView.ToolbarItem.DELETE, model.isReadOnly());

        noteView.setToolbarItemDisplayed(NoteEditorContract.NoteEditorView.ToolbarItem.UNDO);
        noteView.setToolbarItemDisplayed(NoteEditorContract.NoteEditorView.ToolbarItem.REDO);

        // Restore style box display state.
        noteView.setStyleBoxDisplayed(model.hasReplies());
        // Pickers get an empty list rather than null when their palette is not to be shown.
        noteView.setStyleBoxPickerColors(model.isAnyReplySelected() ? model.getColorPalette() : new ArrayList<>());
        noteView.setStyleBoxPickerIcons(model.isStyleBoxExpanded() ? model.getIconPalette() : new ArrayList<>());
        noteView.setAddNewReplyBoxDisplayed(!model.isReplyBoxVisible());
        // The selected icon, its color and its label text are restored only when the note has an
        // icon name.
        final String icon = note.getIconName();
        if (icon != null) {
            final int iconName = AnnotationUtils.getNoteIconTextResource(icon);
            noteView.setStyleBoxSelectedIcon(icon);
            noteView.setStyleBoxSelectedColor(note.getColor());
            noteView.setStyleBoxText(iconName);
        }

        applyThemeColor(model.getPageIndex(), false);

        // The list starts with the root note, so the note is always the first card and any loaded
        // replies follow it.
        final List<NoteContentCard> total = new ArrayList<>();
        total.add(note);

        if (model.isStatusSet()) {
            // Load replies and append them after the note card.
            repliesDisposable = model.loadReplies()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cards -> onCardsLoaded(total, noteView, note, cards));
        } else {
            // Without a reply load the view gets just the note card at once; the flag is true when
            // the note contents are null or empty.
            noteView.setContentCards(total, TextUtils.isEmpty(note.getContents()));
        }

        // Check if we need to restore state.
        if (initialState != null) {
            // A non-null saved flag object means state is being restored: the style box is shown
            // and its expansion follows the saved unsaved-changes value.
            noteView.showStyleBox();
            noteView.setStyleBoxExpanded(initialState.hasUnsavedChanges());
        }
    }

    /**
     * Gives every loaded reply the same option set from getReplyCardSelectedActions, then appends
     * the replies to the list that already holds the note. The empty flag is true only when the
     * note has no contents and no replies arrived; for example an empty note with two replies
     * yields false.
     */
    private void onCardsLoaded(final List<NoteContentCard> total, final NoteEditorContract.NoteEditorView noteView, final AnnotationNoteItem note, final List<AnnotationNoteItem> cards) throws Exception {
        final Set<ReplyOption> checkedOptions = getReplyCardSelectedActions();
        for (final AnnotationNoteItem card : cards) {
            card.setCheckedStates(checkedOptions);
        }
        total.addAll(cards);
        noteView.setContentCards(total, TextUtils.isEmpty(note.getContents()) && cards.size() == 0);
    }

    @Override
    public final void detach() {
        // Does nothing when not attached, so a repeated detach call has no effect.
        if (noteView != null) {
            // Persist the edited cards unless the note was already committed.
            if (!editCommitted) {
                final List<AnnotationNoteItem> replies = new ArrayList<>();
                // Only AnnotationNoteItem cards are collected; other card types in the view are
                // left out of the list passed to setReplies.
                for (final NoteContentCard contentCard : noteView.getNoteEditorContentCards()) {
                    if (contentCard instanceof AnnotationNoteItem) {
                        replies.add((AnnotationNoteItem) contentCard);
                    }
                }
                model.setReplies(replies);
            }

            if (repliesDisposable != null) {
                repliesDisposable.dispose();
                repliesDisposable = null;
            }
            // The presenter is unregistered from the view before the reference is dropped.
            noteView.setPresenter(null);
            noteView = null;
            editCommitted = false;
        }
    }

    public final boolean isAttached() {
        return noteView != null;
    }

    /**
     * Toolbar background uses the color adjusted by 0.2 through ColorUtils, and the foreground
     * uses the contrasting color ColorUtils computes for it; nothing happens while detached.
     */
    private void applyThemeColor(int color, boolean animated) {
        if (noteView != null) {
            noteView.setToolbarBackground(ColorUtils.adjustColor(color, 0.2f), animated);
            noteView.setToolbarItemEnabled(color, animated);
            noteView.setToolbarForegroundColor(ColorUtils.getContrastingColor(color));
            noteView.setStatusBarColor(color);
        }
    }

    /**
     * Wraps the view's current edit mode in a ParcelableFlag; requires an attached view.
     */
    public final NoteEditorContract.NoteEditorFlags getViewState() {
        if (noteView == null) {
            throw new IllegalStateException("Trying to fetch the presenter state while not subscribed to the view.");
        }
        return new ParcelableFlag(noteView.isInEditMode());
    }

    @Override
    public final void onDeleteRequested() {
        if (noteView != null) {
            noteView.showAddReplyBox();
        }
    }

    @Override
    public final void onPageSelected(final int item) {
        if (item == NoteEditorContract.NoteEditorView.ToolbarItem.DELETE && noteView != null) {
            noteView.hideStyleBox();
        }
    }

    @Override
    public final void onStatusChanged(final NoteContentCard statusChangedItem, final ReplyStatus newStatus) {
        // Maps each view status to the AuthorState of the same name; any other value yields a null
        // state, which is still passed to the model inside a change stamped with the model's
        // author name and the current time.
        final AuthorState authorState;

        switch (newStatus) {
            case NONE:
                authorState = AuthorState.NONE;
                break;
            case ACCEPTED:
                authorState = AuthorState.ACCEPTED;
                break;
            case REJECTED:
                authorState = AuthorState.REJECTED;
                break;
            case CANCELLED:
                authorState = AuthorState.CANCELLED;
                break;
            case COMPLETED:
                authorState = AuthorState.COMPLETED;
                break;
            default:
                authorState = null;
        }

        // 1. Update model implementation.
        model.applyStateChange((AnnotationNoteItem) statusChangedItem, new AnnotationStateChange(model.getAuthorName(), authorState, Calendar.getInstance().getTime()));
        // 2. Notify view implementation.
        if (noteView != null) {
            noteView.showContentCard(statusChangedItem);
        }
    }

    @Override
    public final void onEditorDismissed() {
        if (noteView != null) {
            // Outside edit mode the keyboard is hidden and a data change is signalled before
            // clearing; in edit mode only the cards are cleared.
            if (!noteView.isInEditMode()) {
                noteView.hideKeyboard();
                noteView.notifyDataChanged();
            }
            noteView.clearContentCards();
        }
    }

    @Override
    public final void onIconSelected(final String icon) {
        if (noteView != null) {
            noteView.setStyleBoxSelectedIcon(icon);
            noteView.setStyleBoxText(AnnotationUtils.getNoteIconTextResource(icon));
            noteView.notifyDataChanged();
            noteView.hideKeyboard();
        }

        model.setContents(icon);
        // The note is read, given the icon name and written back, so the model holds the change
        // even when no view is attached.
        final AnnotationNoteItem updatedNote = model.getNote();
        updatedNote.setIconName(icon);
        model.setNote(updatedNote);
    }

    @Override
    public final void onColorSelected(final int color) {
        // Unlike most callbacks, this returns before touching the model when no view is attached.
        if (noteView == null) {
            return;
        }

        noteView.notifyDataChanged();
        noteView.hideKeyboard();
        noteView.setStyleBoxSelectedColor(color);
        // Applied with animation here, whereas attach applies its theme color without animation.
        applyThemeColor(color, true);

        model.setPageIndex(color);
        final AnnotationNoteItem updatedNote = model.getNote();
        updatedNote.setColor(color);
        model.setNote(updatedNote);
    }

    @Override
    public final void onAddReplyRequested() {
        // FREETEXT annotations are ignored entirely: the commit flag stays unchanged and the view
        // is not updated.
        final AnnotationNoteItem item = model.getNote();
        if (item.getType() == AnnotationType.FREETEXT) {
            return;
        }
        // Set before the model changes so that a later detach does not overwrite them with the
        // view's cards.
        editCommitted = true;
        // NOTE items are removed as replies; other types have their text set to null, are cleared
        // in the model and then stored back as the note.
        if (item.getType() == AnnotationType.NOTE) {
            model.removeReply(item);
        } else {
            item.setText(null);
            model.clearNote(item);
            model.setNote(item);
        }

        if (noteView != null) {
            noteView.showAddReplyBox();
        }
    }

    @Override
    public final void onOptionSelected(NoteContentCard selectedReply, final ReplyOption option) {
        // DELETE updates the model even when detached, SHARE and SET_STATUS act only on an
        // attached view, and any other option does nothing.
        if (option == ReplyOption.DELETE) {
            model.removeReply((AnnotationNoteItem) selectedReply);
            if (noteView != null) {
                noteView.removeContentCard(selectedReply);
            }
        } else if (option == ReplyOption.SHARE) {
            if (noteView != null) {
                final String contents = selectedReply.getContents();
                // Null contents are shown as an empty string.
                noteView.showErrorMessage(contents == null ? "" : contents);
            }
        } else if (option == ReplyOption.SET_STATUS) {
            if (noteView != null) {
                noteView.showNoteEditor(selectedReply);
            }
        }
    }

    @Override
    public final void onReplyClicked(NoteContentCard item) {
        // Each click toggles the selection.
        item.setSelected(!item.isSelected());
        if (noteView != null) {
            noteView.showContentCard(item);
        }
    }

    @Override
    public final void onStyleBoxClosed() {
        if (noteView != null) {
            // While the model has no author name, the same check is re-queued to run after the
            // view's animation and repeats until a name is present; only then are the root note's
            // options refreshed and its card updated.
            if (TextUtils.isEmpty(model.getAuthorName())) {
                noteView.runAfterAnimation(this::onStyleBoxClosed);
            } else {
                final AnnotationNoteItem rootNote = model.getRootNote();
                rootNote.setCheckedStates(getReplyCardSelectedActions());
                noteView.updateContentCard(rootNote, true);
            }
        }
    }

    /**
     * Options for reply cards are SHARE when the model is dirty, plus DELETE and SET_STATUS when
     * the reply box is hidden; for example dirty with a visible box gives only SHARE, and clean
     * with a hidden box gives DELETE and SET_STATUS.
     */
    private Set<ReplyOption> getReplyCardSelectedActions() {
        final Set<ReplyOption> checkedOptions = new HashSet<>();
        if (model.isDirty()) {
            checkedOptions.add(ReplyOption.SHARE);
        }
        if (!model.isReplyBoxVisible()) {
            checkedOptions.add(ReplyOption.DELETE);
            checkedOptions.add(ReplyOption.SET_STATUS);
        }
        return checkedOptions;
    }

}
