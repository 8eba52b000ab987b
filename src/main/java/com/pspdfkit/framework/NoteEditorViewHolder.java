/*
 * Fills one reusable card view from a NoteContentCard and wires its interactions to
 * NoteEditorCallbacks. bind runs on every reuse. It first clears what the previous card left
 * behind: the text watcher, the review-row click listener and every review count, label and author
 * view. Only then does it apply the new card. For a comment card, typed text flows back into the
 * card through EditorTextWatcher, and a pending bind queues a focus request that opens the
 * keyboard. Taps on the review row and menu choices are forwarded to the callbacks, and
 * clearEditorFocus lets outside code drop focus and the keyboard.
 */
package com.pspdfkit.framework;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.framework.utilities.DateFormatUtils;
import com.pspdfkit.framework.utilities.KeyboardUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Binds one card. A card whose isPlaceholder is true becomes the placeholder input row. Any other
 * card shows an existing comment with author, date, text, review counts and an options menu.
 */
public final class NoteEditorViewHolder
        extends CardViewHolder<NoteContentCard> {

    private final TextView authorNameView;

    private final TextView createdDateView;

    private final EditText contentEditor;

    private final ImageView optionsButton;

    private final LinearLayout reviewsLayout;

    private final LinearLayout reviewStateListLayout;
    /**
     * Copied from bind's argument. It is cleared once the focus request has been handled for a
     * comment card.
     */
    private boolean bindingPending = false;

    private final LinearLayout statusDetailsLayout;

    private final TextView acceptedCountView;

    private final TextView completedCountView;

    private final TextView cancelledCountView;

    private final TextView rejectedCountView;

    private final TextView acceptedAuthorsLabel;

    private final TextView completedAuthorsLabel;

    private final TextView cancelledAuthorsLabel;

    private final TextView rejectedAuthorsLabel;

    private final TextView acceptedAuthorsView;

    private final TextView completedAuthorsView;

    private final TextView cancelledAuthorsView;

    private final TextView rejectedAuthorsView;

    /**
     * The watcher attached for the current card, kept so the next bind can detach it.
     */
    private EditorTextWatcher textWatcher;

    public NoteEditorViewHolder(View view) {
        super(view);

        authorNameView = view.findViewById(R.id.pspdf__note_editor_item_author_name);
        createdDateView = view.findViewById(R.id.pspdf__note_editor_item_created_date);

        optionsButton = view.findViewById(R.id.pspdf__note_editor_item_options_item);

        contentEditor = view.findViewById(R.id.pspdf__note_editor_item_content);

        reviewsLayout = view.findViewById(R.id.pspdf__note_item_reviews_layout);
        reviewStateListLayout = view.findViewById(R.id.pspdf__note_item_review_state_list_layout);

        statusDetailsLayout = view.findViewById(R.id.pspdf__note_item_status_details);

        acceptedCountView = view.findViewById(R.id.pspdf__note_status_accepted_text_view);
        completedCountView = view.findViewById(R.id.pspdf__note_status_completed_text_view);
        cancelledCountView = view.findViewById(R.id.pspdf__note_status_cancelled_text_view);
        rejectedCountView = view.findViewById(R.id.pspdf__note_status_rejected_text_view);

        acceptedAuthorsLabel = view.findViewById(R.id.pspdf__accepted_authors_label);
        completedAuthorsLabel = view.findViewById(R.id.pspdf__completed_authors_label);
        cancelledAuthorsLabel = view.findViewById(R.id.pspdf__cancelled_authors_label);
        rejectedAuthorsLabel = view.findViewById(R.id.pspdf__rejected_authors_label);

        acceptedAuthorsView = view.findViewById(R.id.pspdf__accepted_authors_text_box);
        completedAuthorsView = view.findViewById(R.id.pspdf__completed_authors_text_box);
        cancelledAuthorsView = view.findViewById(R.id.pspdf__cancelled_authors_text_box);
        rejectedAuthorsView = view.findViewById(R.id.pspdf__rejected_authors_text_box);

    }

    /**
     * pendingBinding asks for the editor to take focus after this bind. It is honoured only for a
     * card that is not a placeholder and is editable. callbacks may be null, and every handler
     * checks for that.
     */
    public final void bind(final NoteContentCard item, final NoteEditorContract.NoteEditorCallbacks callbacks, boolean pendingBinding) {
        bindingPending = pendingBinding;
        // isPlaceholder marks the placeholder: EmptyNoteEditorItem returns true and
        // AnnotationNoteItem returns false.
        final boolean emptyEditorItem = item.isPlaceholder();

        authorNameView.setVisibility(emptyEditorItem ? View.GONE : View.VISIBLE);
        createdDateView.setVisibility(emptyEditorItem ? View.GONE : View.VISIBLE);
        optionsButton.setVisibility(emptyEditorItem ? View.GONE : View.VISIBLE);

        // Detach the watcher of a previously bound item so it doesn't receive this item's text.
        if (textWatcher != null) {
            contentEditor.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }

        // isEditable decides whether the text can be edited at all.
        contentEditor.setEnabled(item.isEditable());
        if (emptyEditorItem) {
            contentEditor.setHint(DateFormatUtils.getString(contentEditor.getContext(), R.string.pspdf__hint_add_your_comment));
        } else {
            contentEditor.setHint("");
        }
        // The old watcher is already detached and the new one is attached only later, so loading
        // this text calls setText on neither card.
        contentEditor.setText(emptyEditorItem ? "" : item.getContents());

        // Cleared on every bind and set again only when a review summary exists, so a stale
        // listener cannot fire for another card.
        reviewStateListLayout.setOnClickListener(null);

        if (!emptyEditorItem) {
            final AnnotationReviewSummary reviewSummary = item.getReviewSummary();
            if (reviewSummary == null) {
                reviewsLayout.setVisibility(View.GONE);
            } else {
                // All four states start hidden and unselected because the view may still show a
                // previous card's reviews. Only states that have names are shown again below.
                acceptedCountView.setVisibility(View.GONE);
                completedCountView.setVisibility(View.GONE);
                cancelledCountView.setVisibility(View.GONE);
                rejectedCountView.setVisibility(View.GONE);

                acceptedCountView.setSelected(false);
                completedCountView.setSelected(false);
                cancelledCountView.setSelected(false);
                rejectedCountView.setSelected(false);

                acceptedAuthorsLabel.setVisibility(View.GONE);
                completedAuthorsLabel.setVisibility(View.GONE);
                cancelledAuthorsLabel.setVisibility(View.GONE);
                rejectedAuthorsLabel.setVisibility(View.GONE);

                acceptedAuthorsView.setVisibility(View.GONE);
                completedAuthorsView.setVisibility(View.GONE);
                cancelledAuthorsView.setVisibility(View.GONE);
                rejectedAuthorsView.setVisibility(View.GONE);

                reviewsLayout.setVisibility(View.VISIBLE);

                reviewStateListLayout.setClickable(true);
                // Tapping the review row calls onReplyClicked with this card.
                reviewStateListLayout.setOnClickListener(v -> onEditClicked(callbacks, item, v));

                Map<AuthorState, List<String>> authorStateListMap = reviewSummary.getReviewNames();
                // The row is hidden when the map is empty or holds only AuthorState.NONE. For
                // example, {NONE: [A]} hides it, while {NONE: [A], ACCEPTED: [B]} shows it with an
                // accepted count of 1.
                final boolean isEmpty = authorStateListMap.isEmpty()
                        || (authorStateListMap.size() == 1 && authorStateListMap.containsKey(AuthorState.NONE));
                reviewsLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                List<String> list;

                // Each state shows its name count, is marked selected when it matches the current
                // user's state, and lists its names. For example, ACCEPTED [A, B] with the current
                // user ACCEPTED gives the text "2", selected, and the authors "A, B".
                list = authorStateListMap.get(AuthorState.ACCEPTED);
                if (list != null && !list.isEmpty()) {
                    acceptedCountView.setVisibility(View.VISIBLE);
                    acceptedCountView.setText(Integer.toString(list.size()));
                    acceptedCountView.setSelected(reviewSummary.getCurrentUserState() == AuthorState.ACCEPTED);
                    acceptedAuthorsView.setVisibility(View.VISIBLE);
                    acceptedAuthorsView.setText(joinNames(list));
                    acceptedAuthorsLabel.setVisibility(View.VISIBLE);

                }

                list = authorStateListMap.get(AuthorState.COMPLETED);
                if (list != null && !list.isEmpty()) {
                    completedCountView.setVisibility(View.VISIBLE);
                    completedCountView.setText(Integer.toString(list.size()));
                    completedCountView.setSelected(reviewSummary.getCurrentUserState() == AuthorState.COMPLETED);
                    completedAuthorsView.setVisibility(View.VISIBLE);
                    completedAuthorsView.setText(joinNames(list));
                    completedAuthorsLabel.setVisibility(View.VISIBLE);
                }

                list = authorStateListMap.get(AuthorState.CANCELLED);
                if (list != null && !list.isEmpty()) {
                    cancelledCountView.setVisibility(View.VISIBLE);
                    cancelledCountView.setText(Integer.toString(list.size()));
                    cancelledCountView.setSelected(reviewSummary.getCurrentUserState() == AuthorState.CANCELLED);
                    cancelledAuthorsView.setVisibility(View.VISIBLE);
                    cancelledAuthorsView.setText(joinNames(list));
                    cancelledAuthorsLabel.setVisibility(View.VISIBLE);
                }

                list = authorStateListMap.get(AuthorState.REJECTED);
                if (list != null && !list.isEmpty()) {
                    rejectedCountView.setVisibility(View.VISIBLE);
                    rejectedCountView.setText(Integer.toString(list.size()));
                    rejectedCountView.setSelected(reviewSummary.getCurrentUserState() == AuthorState.REJECTED);
                    rejectedAuthorsView.setVisibility(View.VISIBLE);
                    rejectedAuthorsView.setText(joinNames(list));
                    rejectedAuthorsLabel.setVisibility(View.VISIBLE);
                }

                // Status details are shown only while the card reports isSelected.
                statusDetailsLayout.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            }

            authorNameView.setText(item.getCreator());

            createdDateView.setText(item.getCreatedDateText());

            // Removes the placeholder's focus listener, which may remain from an earlier bind of
            // this view.
            contentEditor.setOnFocusChangeListener(null);
            textWatcher = new EditorTextWatcher(item);
            contentEditor.addTextChangedListener(textWatcher);

            // listen to the options and show the appropriate menu item for the current selection
            final Set<NoteEditorContract.NoteEditorContentView.ReplyOption> replyOptions = item.getOptions();
            // With no options the button stays hidden. Otherwise its click listener is replaced
            // with one bound to this card and these options.
            if (replyOptions.isEmpty()) {
                optionsButton.setVisibility(View.GONE);
            } else {
                optionsButton.setOnClickListener(v -> showOptionsMenu(replyOptions, callbacks, item, v));
            }

        } else {

            reviewsLayout.setVisibility(View.GONE);
            // Focusing the placeholder editor calls onEditorDismissed and drops focus at once, so
            // that editor does not keep focus.
            contentEditor.setOnFocusChangeListener((v, hasFocus) -> onEditorFocusChanged(callbacks, v, hasFocus));
            optionsButton.setVisibility(View.GONE);
            // Returning here means a placeholder never takes the pending focus request, and
            // bindingPending keeps the value passed in.
            return;

        }

        if (bindingPending) {
            if (item.isEditable()) {
                // Queued on the view's message queue instead of running during bind. It is skipped
                // for a card that is not editable, but the pending flag is still cleared.
                contentEditor.post(this::requestEditorFocus);
            }
            bindingPending = false;
        }
    }

    /**
     * Only focus gains act. Focus losses and null callbacks do nothing.
     */
    private void onEditorFocusChanged(final NoteEditorContract.NoteEditorCallbacks callbacks, final View v, final boolean focus) {
        if (callbacks != null && focus) {
            callbacks.onEditorDismissed();
            contentEditor.clearFocus();
        }
    }

    private static void onEditClicked(final NoteEditorContract.NoteEditorCallbacks callbacks, final NoteContentCard item, final View v) {
        if (callbacks != null) {
            callbacks.onReplyClicked(item);
        }
    }

    private void showOptionsMenu(final Set<NoteEditorContract.NoteEditorContentView.ReplyOption> options, final NoteEditorContract.NoteEditorCallbacks callbacks, final NoteContentCard item, final View v) {
        // The popup is anchored to the options button.
        final PopupMenu popupMenu = new PopupMenu(itemView.getContext(), optionsButton);
        final MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.pspdf__menu_note_annotation_editor_options, popupMenu.getMenu());
        // Each given option's item in the inflated menu is made visible if it exists there. Other
        // items keep the state the menu resource gives them.
        for (final NoteEditorContract.NoteEditorContentView.ReplyOption option : options) {
            final MenuItem optionItem = popupMenu.getMenu().findItem(option.getOptionId());
            if (optionItem != null) {
                optionItem.setVisible(true);
            }
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> onOptionsItemSelected(callbacks, item, menuItem));
        popupMenu.show();
    }

    /**
     * Focus and the keyboard are dropped before the choice is forwarded. DELETE and SET_STATUS
     * return true. SHARE is forwarded but returns false, as do unknown items and null callbacks.
     */
    private boolean onOptionsItemSelected(final NoteEditorContract.NoteEditorCallbacks callbacks, final NoteContentCard item, final MenuItem opt) {
        contentEditor.clearFocus();
        KeyboardUtils.hideKeyboard(contentEditor);
        if (callbacks != null) {
            if (opt.getItemId() == R.id.pspdf__note_editor_option_delete_reply) {
                callbacks.onOptionSelected(item, NoteEditorContract.NoteEditorContentView.ReplyOption.DELETE);
                return true;
            } else if (opt.getItemId() == R.id.pspdf__note_editor_option_set_reply_status) {
                callbacks.onOptionSelected(item, NoteEditorContract.NoteEditorContentView.ReplyOption.SET_STATUS);
                return true;
            } else if (opt.getItemId() == R.id.pspdf__note_editor_option_share) {
                callbacks.onOptionSelected(item, NoteEditorContract.NoteEditorContentView.ReplyOption.SHARE);
            }

        }
        return false;
    }

    private void requestEditorFocus() {
        contentEditor.requestFocus();
        KeyboardUtils.showKeyboard(contentEditor, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Lets outside code drop focus and hide the keyboard without rebinding.
     */
    public final void clearEditorFocus() {
        contentEditor.clearFocus();
        KeyboardUtils.hideKeyboard(contentEditor);
    }

    /**
     * For example, [A, B, C] gives "A, B, C", one name gives that name alone, and an empty list
     * gives "".
     */
    private static String joinNames(List<String> names) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            builder.append(names.get(i));
            if (i < names.size() - 1) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }


    /**
     * Bound to one card until the next bind detaches it.
     */
    private static final class EditorTextWatcher
            implements TextWatcher {
        NoteContentCard item;

        EditorTextWatcher(NoteContentCard item) {
            this.item = item;
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Writes the editor's whole current text, not just the changed range.
            item.setText(s.toString());
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    }
}
