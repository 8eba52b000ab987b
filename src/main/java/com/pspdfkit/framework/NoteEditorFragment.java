package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Note editor dialog. Its presenter is created once both an annotation and a context exist, and it
 * is attached to the view only between onStart() and onStop().
 */
public class NoteEditorFragment extends AnnotationEditorFragment implements NoteEditorView.OnDismissViewListener, NoteEditorView.StatusBarColorCallback {

    /** The {@link Annotation} that is being edited. */
    private Annotation annotation;

    private NoteEditorPresenterImpl presenterController;

    /** The internal state, this is only stored on detach and attached on attach. */
    @Nullable
    private NoteEditorContract.NoteEditorFlags presenterState;

    /** View displaying the Annotation and replies and the note editor. */
    private NoteEditorView noteEditorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        noteEditorView = new NoteEditorView(getContext());
        noteEditorView.setOnDismissViewListener(this);
        noteEditorView.setStatusBarColorCallback(this);
        noteEditorView.setFragmentManager(requireFragmentManager());

        if (savedInstanceState != null) {
            // The instanceof check also covers a missing key, for which getParcelable returns
            // null.
            Parcelable p = savedInstanceState.getParcelable("NoteEditorFragment.PresenterState");
            if (p instanceof ParcelableFlag) {
                presenterState = (ParcelableFlag) p;
            }
        }

        return noteEditorView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Close the keyboard before the state is saved.
        Context context = getContext();
        Dialog dialog = getDialog();
        if (context != null && dialog != null) {
            View focusedView = dialog.getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }

        // If the presenter is still attached, take its current state.
        if (presenterState == null && presenterController != null && presenterController.isAttached()) {
            presenterState = presenterController.getViewState();
        }

        // Only the parcelable form can be written into the bundle. The field keeps it, so a
        // presenter attached in onStart() without recreation still gets the saved state.
        if (presenterState instanceof ParcelableFlag) {
            outState.putParcelable("NoteEditorFragment.PresenterState", (ParcelableFlag) presenterState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // attachPresenter() covers a presenter created in onAttach() or onAnnotationSet() before
        // the view existed. createPresenter() rebuilds the one dropped in onStop().
        attachPresenter();

        createPresenter();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detach any presenter that might have been attached.
        if (presenterController != null && presenterController.isAttached()) {
            // Save the last state.
            presenterState = presenterController.getViewState();

            // The controller is dropped so that onStart() builds a new one. The last state is
            // passed on to it through presenterState.
            presenterController.detach();
            presenterController = null;
        }
    }

    @Override
    public final void setStatusBarColor(final @ColorInt int color) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // setStatusBarColor exists from API 21. It only takes effect when the window draws the
            // system bar backgrounds and the status bar is not translucent.
            if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(color);
            }
        }
    }

    /**
     * Attaches the presenter to the view, handing over any saved presenter state.
     */
    private void attachPresenter() {
        if (presenterController != null && !presenterController.isAttached() && noteEditorView != null) {
            presenterController.attach(noteEditorView, presenterState);
            presenterState = null; // this has been consumed
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The presenter needs a context, so try creating it once attached.
        createPresenter();
    }

    @Override
    protected void onAnnotationSet(@NonNull Annotation annotation) {
        this.annotation = annotation;
        createPresenter();
    }

    private void createPresenter() {
        // This check keeps the method idempotent, since it is called from onAttach(),
        // onAnnotationSet() and onStart().
        if (presenterController != null || annotation == null) {
            return;
        }

        // Prefer the variant of the active tool, otherwise use the annotation's own variant.
        AnnotationToolVariant variant = null;
        if (fragment != null) {
            variant = fragment.getActiveAnnotationToolVariant();
        }
        if (variant == null) {
            variant = annotation.getInternal().getVariant();
        }

        Context context = getContext();
        // Before onAttach() there is no context, so creation is deferred until then. getDocument()
        // must be non-null at this point, which means attach() must have found a document.
        if (annotation != null && context != null) {
            NoteEditorPresenter presenter =
                new NoteEditorPresenter(context, annotation, variant, getConfiguration(), getAnnotationPreferences(), getDocument().getAnnotationDataSource(),
                                        undoManager, getAnnotationConfiguration());

            presenterController = new NoteEditorPresenterImpl(presenter);

            // Attaching only happens if the view already exists. Otherwise onStart() attaches the
            // presenter.
            attachPresenter();
        }
    }
}
