package com.pspdfkit.framework;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pspdfkit.R;
import com.pspdfkit.annotations.note.AnnotationStateChange;

import io.reactivex.Single;

import java.util.List;

/**
 * The note editor follows a "Model-View-Presenter" architecture.
 * This is the contract for the note editor, it declares the communication between the three different components:
 *
 * {@link NoteEditorView} defines the view interface, it is responsible for displaying data and forwarding user input to the presenter.
 * {@link NoteEditorState} holds all stateful data for the note editor and provides an interface to modify the state.
 * {@link NoteEditorPresenter} implements the business logic / behavior of the note editor. It glues the state to the view.
 *
 */
public interface NoteEditorContract {

    /**
     * The stateful side of the editor: the current note, its replies, the page and the style box.
     * The presenter reads and changes it.
     */
    interface NoteEditorState {

        @NonNull
        String getAuthorName();

        @Nullable
        AnnotationNoteItem getNote();

        void setNote(@Nullable AnnotationNoteItem note);

        /**
         * Empties the note's own text on its annotation, before the note is saved again.
         */
        void clearNote(@NonNull AnnotationNoteItem note);

        int getPageIndex();

        void setPageIndex(int pageIndex);

        boolean hasReplies();

        boolean isAnyReplySelected();

        void setReplies(List<AnnotationNoteItem> replies);

        void addReply(@NonNull AnnotationNoteItem newReply);

        void removeReply(@NonNull AnnotationNoteItem deletedReply);

        boolean isReadOnly();

        boolean isDirty();

        /**
         * Unlike getNote(), this never returns null, so it can be called before a note has been
         * set.
         */
        @NonNull
        AnnotationNoteItem getRootNote();

        /**
         * Replies arrive through a Single, so they are loaded asynchronously. Callers receive them
         * only once they subscribe.
         */
        @NonNull
        Single<List<AnnotationNoteItem>> loadReplies();

        /**
         * Content is always passed as a string; a null value is not part of this contract.
         */
        void setContents(@NonNull String newContent);

        boolean isStatusSet();

        void applyStateChange(@NonNull AnnotationNoteItem note, @NonNull AnnotationStateChange stateChange);

        boolean isReplyBoxVisible();

        boolean isStyleBoxExpanded();

        @NonNull
        List<String> getIconPalette();

        @NonNull
        List<Integer> getColorPalette();
    }

    /**
     * Flags saved as view state. They report whether the editor holds edits that have not been
     * saved yet.
     */
    @SuppressWarnings("WeakerAccess")
    interface NoteEditorFlags extends ViewState {
        boolean hasUnsavedChanges();
    }

    /**
     * Presenters implementing this interface will handle the business logic for the note editor.
     * @see NoteEditorCallbacks
     */
    interface NoteEditorPresenter extends NoteEditorCallbacks, BasePresenter<NoteEditorView, NoteEditorFlags> {
        /**
         * Called when another page of the document has been selected.
         *
         * @param pageIndex The new page index.
         */
        void onPageSelected(int pageIndex);

        /**
         * Called when a new reply status is chosen for a card. NONE clears the status.
         */
        void onStatusChanged(@NonNull NoteContentCard card, @NonNull NoteEditorContentView.ReplyStatus status);

        /**
         * Called when deletion is requested from the toolbar's delete item.
         */
        void onDeleteRequested();

        /**
         * Called when the user asks to start writing a new reply.
         */
        void onAddReplyRequested();
    }

    /**
     * Defines the callbacks that can be issued from users of the note editor.
     */
    interface NoteEditorCallbacks {
        /**
         * Called when the user has clicked on the given card.
         */
        void onReplyClicked(@NonNull NoteContentCard card);

        /**
         * Called when the user has selected an option for the given card.
         *
         * @param card The card that the option is related to.
         * @param option The selected option.
         */
        void onOptionSelected(@NonNull NoteContentCard card, NoteEditorContentView.ReplyOption option);

        /**
         * Called if the user selects a new color for a reply.
         */
        void onColorSelected(@ColorInt int color);

        /**
         * Called if the user selects a new icon for a reply.
         */
        void onIconSelected(@NonNull String icon);

        /**
         * Called if the user has dismissed the style box preview view.
         */
        void onStyleBoxClosed();

        /**
         * Called after the entire note editor view has been dismissed.
         */
        void onEditorDismissed();
    }

    /**
     * Defines the View/UI related methods.
     */
    interface NoteEditorView extends NoteEditorContentView, ViewContract {

        /**
         * Toolbar items are plain int constants, not an enum. NoteEditorToolbar maps 1, 2 and 3 to
         * menu ids. Any other value matches no menu item and is ignored.
         */
        @SuppressWarnings("WeakerAccess")
        final class ToolbarItem {
            public static final int UNDO = 1;
            public static final int REDO = 2;
            public static final int DELETE = 3;

            /**
             * Returns a copy, so callers can't change the shared VALUES array.
             */
            public static int[] copyValues() {
                return VALUES.clone();
            }

            /**
             * Holds the constants in the order UNDO, REDO, DELETE. Any new constant has to be
             * added here too, or copyValues() won't include it.
             */
            private static final int[] VALUES = new int[] { UNDO, REDO, DELETE };

            protected ToolbarItem() { }
        }

        /**
         * Notifies the view that the displayed data has changed.
         */
        void notifyDataChanged();

        /**
         * Sets the activity's status bar color.
         *
         * @param color The status bar color as an integer color.
         */
        void setStatusBarColor(@ColorInt int color);

        /**
         * Sets the activity's toolbar background color.
         *
         * @param color The toolbar background color.
         * @param forceElevation Whether an elevation effect should be forced.
         */
        void setToolbarBackground(@ColorInt int color, boolean forceElevation);

        /**
         * Sets the title from a string resource. The overload below takes literal text.
         */
        void setToolbarTitle(@StringRes int title);

        void setToolbarTitle(@NonNull String title);

        /**
         * Sets the toolbar menu and navigation icon tint color.
         *
         * @param tintColor The color to tint the toolbar icons with
         */
        void setToolbarForegroundColor(@ColorInt int tintColor);

        /**
         * Used to switch on the the display of a particular toolbar menu item.
         *
         * @param menuItem The menu item we want to enable.
         */
        void setToolbarItemDisplayed(int menuItem);

        /**
         * Controls the enabled state of a particular toolbar menu item.
         *
         * @param menuItem The menu item we want to enable/disable.
         * @param enabled If set to true, the menu item will be enabled.
         */
        void setToolbarItemEnabled(int menuItem, boolean enabled);

        /**
         * Controls the selected state of a particular toolbar menu item.
         *
         * @param menuItem The menu item we want to select/deselect.
         * @param selected If set to true, the menu item will be selected.
         */
        void setToolbarItemActivated(int menuItem, boolean selected);

        /**
         * Sets the {@link NoteEditorPresenter} attached to this note editor view.
         *
         * @param presenter Note editor presenter, containing interface to react on user views.
         */
        void setPresenter(@Nullable NoteEditorPresenter presenter);

        /**
         * Shows the editor for the given card.
         */
        void showNoteEditor(@NonNull NoteContentCard editingCard);

        /**
         * Show box for editing new reply.
         */
        void showAddReplyBox();

        /**
         * Hides the keyboard.
         */
        void hideKeyboard();

        /**
         * Show style box for editing a reply.
         */
        void showStyleBox();

        /**
         * Hide style box for editing a reply.
         */
        void hideStyleBox();

        /**
         * Run a runnable after the current animation ends.
         */
        void runAfterAnimation(@NonNull final Runnable afterAction);

        /**
         * Shows an error message to the user.
         *
         * @param errorMessage The error message to show.
         */
        void showErrorMessage(@NonNull String errorMessage);
    }

    /**
     * Defines the View/UI related methods used to manipulate the content card binding within {@link NoteEditorView}.
     */
    interface NoteEditorContentView {

        /**
         * Each reply status pairs the icon and the label shown for it. NONE uses the clear icon
         * and stands for "no status".
         */
        enum ReplyStatus {
            ACCEPTED(R.drawable.pspdf__ic_status_accepted, R.string.pspdf__reply_status_accepted),
            REJECTED(R.drawable.pspdf__ic_status_rejected, R.string.pspdf__reply_status_rejected),
            CANCELLED(R.drawable.pspdf__ic_status_cancelled, R.string.pspdf__reply_status_cancelled),
            COMPLETED(R.drawable.pspdf__ic_status_completed, R.string.pspdf__reply_status_completed),
            NONE(R.drawable.pspdf__ic_status_clear, R.string.pspdf__reply_status_none);

            private final int iconRes;
            private final int labelRes;

            ReplyStatus(@DrawableRes int iconRes, @StringRes int labelRes) {
                this.iconRes = iconRes;
                this.labelRes = labelRes;
            }

            @DrawableRes
            public final int getIconRes() {
                return iconRes;
            }

            @StringRes
            public final int getLabelRes() {
                return labelRes;
            }
        }

        /**
         * Each option is tied to the menu id of its entry in the reply options menu.
         */
        enum ReplyOption {
            SHARE(R.id.pspdf__note_editor_option_share),
            SET_STATUS(R.id.pspdf__note_editor_option_set_reply_status),
            DELETE(R.id.pspdf__note_editor_option_delete_reply);

            private final int optionId;

            ReplyOption(int optionId) {
                this.optionId = optionId;
            }

            @IdRes
            public final int getOptionId() {
                return optionId;
            }
        }

        /**
         * Replaces all displayed cards. animateInsertion controls whether the new cards animate
         * in.
         */
        void setContentCards(final List<NoteContentCard> cards, final boolean animateInsertion);

        void showContentCard(@NonNull final NoteContentCard contentCard);

        boolean isInEditMode();

        void removeContentCard(@NonNull final NoteContentCard contentCard);

        void updateContentCard(@NonNull NoteContentCard contentCard, boolean animate);

        void clearContentCards();

        List<NoteContentCard> getNoteEditorContentCards();

        void setAddNewReplyBoxDisplayed(boolean show);

        void setStyleBoxDisplayed(boolean show);

        void setStyleBoxSelectedColor(@ColorInt int selectedColor);

        void setStyleBoxPickerColors(List<Integer> colors);

        void setStyleBoxSelectedIcon(String icon);

        void setStyleBoxPickerIcons(List<String> icons);

        /**
         * Takes a string resource id, whereas StyleBoxState holds the style text as a String.
         */
        void setStyleBoxText(@StringRes int text);

        /**
         * Expands or collapses the style box details. The view holder also rotates the chevron 180
         * degrees when expanded.
         */
        void setStyleBoxExpanded(boolean toggle);
    }
}
