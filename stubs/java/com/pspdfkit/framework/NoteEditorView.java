// Stand-in for the PDF SDK's com.pspdfkit.framework.NoteEditorView: the note editor's screen (cards, toolbar, style box), kept as plain state.
package com.pspdfkit.framework;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The view NoteEditorFragment shows. The stand-in keeps the cards and settings the presenter hands
 * it and draws nothing of its own; closing asks the dismiss listener.
 */
public class NoteEditorView extends FrameLayout implements NoteEditorContract.NoteEditorView {

    /** Asked to close the editor (NoteEditorFragment answers with DialogFragment.dismiss()). */
    public interface OnDismissViewListener {
        void dismiss();
    }

    /** Sets the colour of the status bar of the window the editor is shown in. */
    public interface StatusBarColorCallback {
        void setStatusBarColor(@ColorInt int color);
    }

    private final List<NoteContentCard> cards = new ArrayList<>();
    @Nullable private OnDismissViewListener dismissListener;
    @Nullable private StatusBarColorCallback statusBarColorCallback;
    @Nullable private FragmentManager fragmentManager;
    @Nullable private NoteEditorContract.NoteEditorPresenter presenter;

    public NoteEditorView(Context context) {
        super(context);
    }

    public void setOnDismissViewListener(@Nullable OnDismissViewListener listener) { this.dismissListener = listener; }

    public void setStatusBarColorCallback(@Nullable StatusBarColorCallback callback) { this.statusBarColorCallback = callback; }

    public void setFragmentManager(@Nullable FragmentManager fragmentManager) { this.fragmentManager = fragmentManager; }

    /** Closes the editor through the dismiss listener. */
    public void dismiss() {
        if (dismissListener != null) dismissListener.dismiss();
    }

    // NoteEditorContract.NoteEditorView

    @Override public void notifyDataChanged() { }

    @Override public void setStatusBarColor(@ColorInt int color) {
        if (statusBarColorCallback != null) statusBarColorCallback.setStatusBarColor(color);
    }

    @Override public void setToolbarBackground(@ColorInt int color, boolean forceElevation) { }

    @Override public void setToolbarTitle(int title) { }

    @Override public void setToolbarTitle(@NonNull String title) { }

    @Override public void setToolbarForegroundColor(@ColorInt int tintColor) { }

    @Override public void setToolbarItemDisplayed(int menuItem) { }

    @Override public void setToolbarItemEnabled(int menuItem, boolean enabled) { }

    @Override public void setToolbarItemActivated(int menuItem, boolean selected) { }

    @Override public void setPresenter(@Nullable NoteEditorContract.NoteEditorPresenter presenter) { this.presenter = presenter; }

    @Override public void showNoteEditor(@NonNull NoteContentCard editingCard) { }

    @Override public void showAddReplyBox() { }

    @Override public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override public void showStyleBox() { }

    @Override public void hideStyleBox() { }

    @Override public void runAfterAnimation(@NonNull Runnable afterAction) { post(afterAction); }

    @Override public void showErrorMessage(@NonNull String errorMessage) { }

    // NoteEditorContract.NoteEditorContentView

    @Override public void setContentCards(List<NoteContentCard> cards, boolean animateInsertion) {
        this.cards.clear();
        this.cards.addAll(cards);
    }

    @Override public void showContentCard(@NonNull NoteContentCard contentCard) { }

    @Override public boolean isInEditMode() { return false; }

    @Override public void removeContentCard(@NonNull NoteContentCard contentCard) { cards.remove(contentCard); }

    @Override public void updateContentCard(@NonNull NoteContentCard contentCard, boolean animate) { }

    @Override public void clearContentCards() { cards.clear(); }

    @Override public List<NoteContentCard> getNoteEditorContentCards() { return new ArrayList<>(cards); }

    @Override public void setAddNewReplyBoxDisplayed(boolean show) { }

    @Override public void setStyleBoxDisplayed(boolean show) { }

    @Override public void setStyleBoxSelectedColor(@ColorInt int selectedColor) { }

    @Override public void setStyleBoxPickerColors(List<Integer> colors) { }

    @Override public void setStyleBoxSelectedIcon(String icon) { }

    @Override public void setStyleBoxPickerIcons(List<String> icons) { }

    @Override public void setStyleBoxText(int text) { }

    @Override public void setStyleBoxExpanded(boolean toggle) { }
}
