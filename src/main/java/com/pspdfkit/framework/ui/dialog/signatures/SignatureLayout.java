/*
 * Lists saved signatures and switches to an AddSignatureView for creating a new one, reporting
 * clicks, selection changes, deletions, orientation locks and dismissal to a
 * SignatureLayoutListener. initLayout builds the title bar, the list with its empty message, the
 * add panel and two floating buttons, and runs again after state restore. The addMode flag decides
 * which panel shows: enterAddMode and handleBackPress move between the panels with slide and fade
 * Completables. The adapter's selection decides whether the add or the delete button is visible,
 * and mode, signatures and selection survive recreation through SavedState.
 */
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pspdfkit.R;
import com.pspdfkit.configuration.forms.SignaturePickerOrientation;
import com.pspdfkit.configuration.signatures.SignatureCertificateSelectionMode;
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy;
import com.pspdfkit.framework.ActionMenuConfig;
import com.pspdfkit.framework.ActionMenuTitleView;
import com.pspdfkit.framework.FadeAnimation;
import com.pspdfkit.framework.ItemSpacingDecoration;
import com.pspdfkit.framework.SlideAnimation;
import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.framework.utilities.ThemeUtils;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.SignatureManager;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

public final class SignatureLayout extends RelativeLayout
        implements AddSignatureView.AddSignatureViewListener, SignatureAdapter.SignatureAdapterListener {

    /**
     * Read in enterAddMode to decide whether a portrait or landscape lock is requested.
     */
    @NonNull
    private final SignaturePickerOrientation orientation;
    @NonNull
    private final SignatureSavingStrategy savingStrategy;
    @NonNull
    private final SignatureCertificateSelectionMode certificateSelectionMode;
    @NonNull
    private final SignatureAdapter adapter = new SignatureAdapter();
    @Nullable
    private SignatureLayoutListener listener;
    @NonNull
    private ActionMenuTitleView titleView;
    /**
     * Set by setFullscreen; it decides whether the title takes the top system inset and whether
     * AUTOMATIC orientation asks for landscape.
     */
    private boolean fullscreen = false;
    @NonNull
    private FloatingActionButton addFab;
    @NonNull
    private FloatingActionButton deleteFab;
    /**
     * One listener serves the title back button and both floating buttons, telling them apart by
     * reference.
     */
    @NonNull
    private ButtonClickListener clickListener = new ButtonClickListener();
    @NonNull
    private AddSignatureView addSignatureView;
    /**
     * True while the add panel is shown instead of the list; initLayout reads it to pick the title
     * and panel visibilities.
     */
    private boolean addMode = false;
    @NonNull
    private View recyclerContainer;
    @Nullable
    private RecyclerView.AdapterDataObserver dataObserver;

    private int backgroundColor;
    private int cornerRadius;

    /**
     * itemsLoaded lets only the first setItems call force add mode; hasSignatures false makes back
     * from add mode dismiss instead of returning to an empty list.
     */
    private boolean itemsLoaded = false;
    private boolean hasSignatures = true;

    public SignatureLayout(
            @NonNull Context context,
            @NonNull SignaturePickerOrientation orientation,
            @NonNull SignatureSavingStrategy savingStrategy,
            @NonNull SignatureCertificateSelectionMode certificateSelectionMode) {
        // Wraps the context in the resolved signature layout theme, so getContext(), used by the
        // inflater in initLayout, carries that theme.
        super(new ContextThemeWrapper(context, ThemeUtils.resolveThemeStyle(context, Style.defStyleAttr, Style.defStyleRes)));
        this.orientation = orientation;
        this.savingStrategy = savingStrategy;
        this.certificateSelectionMode = certificateSelectionMode;
        initLayout(context);
    }

    public final void setListener(@Nullable SignatureLayoutListener listener) {
        this.listener = listener;
    }

    public final void clearListener() {
        listener = null;
    }

    public final void setItems(@NonNull List<Signature> items) {
        adapter.setSignatures(items);

        // Enter add mode if no items are set in the beginning.
        if (!itemsLoaded && items.isEmpty()) {
            hasSignatures = false;
            enterAddMode(false);
        }

        // Set after the check, so only the first call can switch modes: a first empty list opens
        // the add panel without animation, while deleting every signature later just leaves the
        // empty message.
        itemsLoaded = true;
    }


    private void initLayout(@NonNull Context context) {
        // Remove views from a previous initialization.
        removeAllViews();

        ActionMenuConfig config = new ActionMenuConfig(context);

        Style style = new Style(context);

        // The title, panels and buttons below all follow this value; onRestoreInstanceState sets
        // the field before calling here, so a restored add mode rebuilds as add mode.
        boolean addMode = this.addMode;

        backgroundColor = style.backgroundColor;
        cornerRadius = config.getCornerRadius();

        setBackgroundColor(backgroundColor);

        adapter.setListener(this);

        titleView = new ActionMenuTitleView(context, config);
        titleView.setId(R.id.pspdf__signature_layout_title_view);
        titleView.setTitle(addMode ? R.string.pspdf__add_signature : R.string.pspdf__signatures);
        titleView.setBackButtonOnClickListener(clickListener);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Place the recycler view or empty view below the title.
        LayoutParams recyclerViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerViewParams.addRule(RelativeLayout.BELOW, titleView.getId());

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // Inflated without attaching, so its layout params can be set to sit below the title
        // before addView.
        recyclerContainer = layoutInflater.inflate(R.layout.pspdf__recycler_view_with_empty_message, this, false);
        recyclerContainer.setLayoutParams(recyclerViewParams);
        recyclerContainer.setVisibility(addMode ? View.GONE : View.VISIBLE);
        addView(recyclerContainer);

        final TextView emptyTextView = recyclerContainer.findViewById(R.id.pspdf__empty_text);
        // Visibility follows the item count at build time; the observer below keeps it current
        // afterwards.
        emptyTextView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        emptyTextView.setText(R.string.pspdf__no_signatures);

        final RecyclerView recyclerView = recyclerContainer.findViewById(R.id.pspdf__recycler_view);
        recyclerView.setId(R.id.pspdf__signature_items_list);
        recyclerView.setAdapter(adapter);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getContext()));
        // Only show the recycler view when there are items to show.
        recyclerView.setVisibility(adapter.getItemCount() == 0 ? GONE : VISIBLE);

        // initLayout can run more than once, and removeAllViews detaches the old views, so the
        // previous observer is dropped rather than left toggling detached views.
        if (dataObserver != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (adapter.getItemCount() == 0) {
                    recyclerView.setVisibility(GONE);
                    emptyTextView.setVisibility(VISIBLE);
                } else {
                    recyclerView.setVisibility(VISIBLE);
                    emptyTextView.setVisibility(GONE);
                }
            }

            // Only full changes and removals refresh the list and empty message here; the other
            // range callbacks are not overridden.
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

        };
        adapter.registerAdapterDataObserver(dataObserver);

        addSignatureView = new AddSignatureView(context);
        // The store checkbox appears only with the SAVE_IF_SELECTED strategy.
        addSignatureView.setStoreSignatureCheckboxVisible(savingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED);
        addSignatureView.setSigners(SignatureManager.getSigners(), certificateSelectionMode);
        addSignatureView.setListener(this);
        addSignatureView.setId(R.id.pspdf__signature_layout_add_new_signature);
        // Shares recyclerViewParams with the list, so both panels fill the area under the title
        // and only visibility decides which one shows.
        addSignatureView.setLayoutParams(recyclerViewParams);
        addSignatureView.setVisibility(addMode ? VISIBLE : GONE);
        addView(addSignatureView);

        // Holding focus lets this layout receive key events, including the back key handled in
        // dispatchKeyEvent.
        setFocusableInTouchMode(true);
        requestFocus();

        // 56 dp matches the normal floating button size; both buttons share these params, so they
        // occupy the same bottom-end spot with 16 dp margins.
        final int fabSize = DimensionUtils.dpToPx(context, 56);
        final LayoutParams fabLayoutParams = new LayoutParams(fabSize, fabSize);
        fabLayoutParams.alignWithParent = true;
        fabLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        fabLayoutParams.addRule(ALIGN_PARENT_END);
        fabLayoutParams.setMarginEnd(DimensionUtils.dpToPx(context, 16));
        fabLayoutParams.bottomMargin = DimensionUtils.dpToPx(context, 16);

        addFab = new FloatingActionButton(context);
        addFab.setId(R.id.pspdf__signature_fab_add_new_signature);
        addFab.setCompatElevation(DimensionUtils.dpToPx(context, 4));
        addFab.setUseCompatPadding(true);
        addFab.setSize(FloatingActionButton.SIZE_NORMAL);
        addFab.setBackgroundTintList(ColorStateList.valueOf(style.addIconBackgroundColor));
        addFab.setImageResource(style.addIconRes);
        addFab.setColorFilter(style.addIconColor);
        addFab.setClickable(true);
        addFab.setOnClickListener(clickListener);
        addView(addFab, fabLayoutParams);

        deleteFab = new FloatingActionButton(context);
        deleteFab.setId(R.id.pspdf__signature_fab_delete_selected_signatures);
        deleteFab.setUseCompatPadding(true);
        deleteFab.setCompatElevation(DimensionUtils.dpToPx(context, 4));
        deleteFab.setBackgroundTintList(ColorStateList.valueOf(style.deleteIconBackgroundColor));
        deleteFab.setImageResource(style.deleteIconRes);
        deleteFab.setColorFilter(style.deleteIconColor);
        deleteFab.setClickable(true);
        deleteFab.setOnClickListener(clickListener);
        addView(deleteFab, fabLayoutParams);

        if (addMode) {
            this.addMode = true;
        }

        // Both buttons are first hidden and scaled to zero, then the one that fits the current
        // state is shown.
        updateFabVisibility();
    }

    /**
     * Sets the buttons directly, without animation. In the list with no selection the add button
     * shows; with any selection the delete button shows, in add mode too; in add mode with nothing
     * selected both stay hidden.
     */
    private void updateFabVisibility() {
        addFab.setVisibility(GONE);
        deleteFab.setVisibility(GONE);

        addFab.setScaleX(0f);
        addFab.setScaleY(0f);
        deleteFab.setScaleX(0f);
        deleteFab.setScaleY(0f);

        if (addMode || !adapter.getSelectedSignatures().isEmpty()) {
            if (!adapter.getSelectedSignatures().isEmpty()) {
                deleteFab.setVisibility(View.VISIBLE);
                deleteFab.setScaleX(1f);
                deleteFab.setScaleY(1f);
            }
        } else {
            addFab.setVisibility(View.VISIBLE);
            addFab.setScaleX(1f);
            addFab.setScaleY(1f);
        }
    }

    /**
     * Forwards the adapter's per-item event first, then the general selection notice.
     */
    @Override
    public final void onSignatureSelectionChanged(@NonNull Signature signature, boolean isSelected) {
        if (listener != null) {
            listener.onSignatureSelectionChanged(signature, isSelected);
            listener.onSelectionChanged();
        }
    }

    @Override
    public final void onSignatureClicked(@NonNull Signature signature) {
        if (listener != null) {
            listener.onSignatureClicked(signature);
        }
    }

    @Override
    public final void onSelectionStarted() {
        // Only the first selected item swaps the add button for the delete button; a second
        // selection, size 2, leaves the buttons alone. andThen makes the fade-in start after the
        // fade-out finishes.
        if (adapter.getSelectedSignatures().size() == 1) {
            fadeOut(addFab).andThen(fadeIn(deleteFab)).subscribe();
        }
    }

    @Override
    public final void onSelectionCleared() {
        // The add button returns only once the last selected item is deselected.
        if (adapter.getSelectedSignatures().isEmpty()) {
            resetFabs();
        }
    }

    /**
     * Three outcomes: in add mode with existing signatures it slides back to the list; in add mode
     * entered from an empty first list it sends a selection notice and asks for dismissal; outside
     * add mode it only asks for dismissal.
     */
    public final void handleBackPress() {
        if (addMode) {
            if (hasSignatures) {
                if (listener != null) {
                    listener.onSelectionChanged();
                }

                // The flag and title change before the animation starts, so a second back press
                // during it asks for dismissal.
                addMode = false;
                titleView.setTitle(R.string.pspdf__signatures);

                // The two slides, each over half the layout width, and the add button fade are
                // merged and run together; the add panel is reset only after all of them complete.
                Completable slideCompletable =
                        Completable.create(new SlideAnimation(addSignatureView,
                                SlideAnimation.SlideDirection.OUT_TO_LEFT,
                                getWidth() / 2))
                                .mergeWith(Completable.create(new SlideAnimation(recyclerContainer,
                                        SlideAnimation.SlideDirection.IN_FROM_LEFT,
                                        getWidth() / 2)))
                                .mergeWith(fadeIn(addFab));

                slideCompletable.subscribe(this::resetAddSignatureView);

                if (listener != null) {
                    // true here reports leaving add mode by going back, while enterAddMode passes
                    // false.
                    listener.onAddModeChanged(true);
                }
            } else if (listener != null) {
                listener.onSelectionChanged();
                listener.onDismissRequested();
            }
        } else if (listener != null) {
            listener.onDismissRequested();
        }
    }

    /**
     * The top inset is reset to 0 when leaving fullscreen because fitSystemWindows writes it only
     * while fullscreen; the rounded background uses the color and radius kept by initLayout.
     */
    public final void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        titleView.setFullscreenMode(fullscreen, false);
        if (!fullscreen) {
            titleView.setTopInset(0);
        }
        ActionMenuConfig.setRoundedBackground(this, titleView, backgroundColor, cornerRadius, fullscreen);
    }

    @Override
    protected final boolean fitSystemWindows(@NonNull Rect insets) {
        if (fullscreen) {
            titleView.setTopInset(insets.top);
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        // The adapter's lists are stored as returned; SavedState.writeToParcel serialises them
        // later.
        final Parcelable superState = super.onSaveInstanceState();

        final SavedState savedState = new SavedState(superState);
        savedState.addMode = addMode;
        savedState.hasSignatures = hasSignatures;
        savedState.signatures = adapter.getSignatures();
        savedState.selectedSignatures = adapter.getSelectedSignatures();
        return savedState;
    }

    @Override
    protected final void onRestoreInstanceState(@NonNull Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState above.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        addMode = savedState.addMode;
        // Marks items as loaded, so a later setItems with an empty list does not force add mode
        // over the restored state.
        itemsLoaded = true;
        adapter.setSignatures(savedState.signatures);
        adapter.setSelectedSignatures(savedState.selectedSignatures);

        // Re-initialize the layout to show the correct state.
        initLayout(getContext());
        hasSignatures = savedState.hasSignatures;
    }

    @Override
    public final boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Both the down and up events of the back key are consumed, but only down acts, so one
        // press runs handleBackPress once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                handleBackPress();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Fades the delete button out and only then the add button in, 100 ms each.
     */
    private void resetFabs() {
        fadeOut(deleteFab).andThen(fadeIn(addFab)).subscribe();
    }

    private void enterAddMode(boolean animate) {
        if (listener != null) {
            // Locks are requested only when a listener is set; AUTOMATIC outside fullscreen
            // requests none.
            switch (orientation) {
                case AUTOMATIC:
                    // Automatic orientation requests landscape only in fullscreen mode.
                    if (fullscreen) {
                        listener.onLandscapeLockRequested();
                    }
                    break;
                case LOCKED_LANDSCAPE:
                    listener.onLandscapeLockRequested();
                    break;
                case LOCKED_PORTRAIT:
                    listener.onPortraitLockRequested();
                    break;
                default:
                    break;
            }
        }

        // addMode is set before updateFabVisibility in the non-animated path, which then hides
        // both buttons when nothing is selected.
        addMode = true;
        titleView.setTitle(R.string.pspdf__add_signature);

        if (animate) {
            // The list slides out to the right while the add panel slides in from the right, both
            // over half the width, and the add button fades out; merged, they run concurrently.
            slideOut(recyclerContainer).mergeWith(slideIn(addSignatureView)).mergeWith(fadeOut(addFab)).subscribe();
        } else {
            recyclerContainer.setVisibility(View.GONE);
            addSignatureView.setVisibility(View.VISIBLE);
            updateFabVisibility();
        }

        if (listener != null) {
            listener.onAddModeChanged(false);
        }
    }

    /**
     * Declared to throw Exception so it fits as the completion Action passed to subscribe.
     */
    private void resetAddSignatureView() throws Exception {
        addSignatureView.reset();
    }

    @NonNull
    private static Completable fadeOut(@NonNull View view) {
        return Completable.create(new FadeAnimation(view, FadeAnimation.FadeType.FADE_OUT, 100L));
    }

    @NonNull
    private static Completable fadeIn(@NonNull View view) {
        return Completable.create(new FadeAnimation(view, FadeAnimation.FadeType.FADE_IN, 100L));
    }

    @NonNull
    private Completable slideIn(@NonNull View view) {
        // getWidth() is read when the Completable is created, so before the first layout the
        // distance is 0.
        return Completable.create(new SlideAnimation(view, SlideAnimation.SlideDirection.IN_FROM_RIGHT, getWidth() / 2));
    }

    @NonNull
    private Completable slideOut(@NonNull View view) {
        return Completable.create(new SlideAnimation(view, SlideAnimation.SlideDirection.OUT_TO_RIGHT, getWidth() / 2));
    }

    /**
     * onAddModeChanged gets true when add mode is left via back and false when it is entered;
     * onSelectionChanged follows every per-item selection change and back presses made in add
     * mode.
     */
    public interface SignatureLayoutListener {
        void onAddModeChanged(boolean cancelled);

        void onSignaturesDeleted(List<Signature> signaturesToBeDeleted);

        void onSignatureSelectionChanged(@NonNull Signature signature, boolean isSelected);

        void onSignatureClicked(@NonNull Signature signature);

        void onSelectionChanged();

        void onDismissRequested();

        void onPortraitLockRequested();

        void onLandscapeLockRequested();
    }

    /**
     * Parcel layout: addMode byte, hasSignatures byte, signature count and signatures, then
     * selected count and selected signatures; the Parcel constructor must read in exactly that
     * order.
     */
    static final class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        boolean addMode;
        boolean hasSignatures;
        List<Signature> signatures;
        List<Signature> selectedSignatures;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);

            // A byte of 1 means true, any other value false.
            addMode = in.readByte() == 1;
            hasSignatures = in.readByte() == 1;

            // Read signatures.
            int signatureCount = in.readInt();
            // The written count pre-sizes the list, and exactly that many signatures are read with
            // Signature's class loader.
            signatures = new ArrayList<>(signatureCount);
            for (int i = 0; i < signatureCount; i++) {
                final Signature signatureItem = in.readParcelable(Signature.class.getClassLoader());
                signatures.add(signatureItem);
            }

            // Read selected signatures.
            int selectedSignatureCount = in.readInt();
            selectedSignatures = new ArrayList<>(selectedSignatureCount);
            for (int i = 0; i < selectedSignatureCount; i++) {
                final Signature signatureItem = in.readParcelable(Signature.class.getClassLoader());
                selectedSignatures.add(signatureItem);
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Parent state goes first, because the Parcel constructor reads it through super(in)
            // before the fields.
            super.writeToParcel(out, flags);
            out.writeByte((byte) (addMode ? 1 : 0));
            out.writeByte((byte) (hasSignatures ? 1 : 0));

            // Write signatures.
            out.writeInt(signatures.size());
            for (Signature signatureItem : signatures) {
                out.writeParcelable(signatureItem, 0);
            }

            // Write selected signatures
            out.writeInt(selectedSignatures.size());
            for (Signature signatureItem : selectedSignatures) {
                out.writeParcelable(signatureItem, 0);
            }
        }
    }

    private final class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(@NonNull View view) {
            if (view == titleView.getBackButton()) {
                handleBackPress();
            } else if (view == addFab) {
                enterAddMode(true);
            } else if (view == deleteFab) {
                // Ignored without a listener or selection. The selection is handed over as a new
                // list, then the adapter's selection is cleared and the buttons fade back.
                if (listener != null && !adapter.getSelectedSignatures().isEmpty()) {
                    // Call back to listener and reset fab view.
                    listener.onSignaturesDeleted(new ArrayList<>(adapter.getSelectedSignatures()));
                    adapter.clearSelection();
                    resetFabs();
                }
            }
        }
    }

    /**
     * Reads background color and button icons and colors from the signature layout style, falling
     * back to a white background, white icons on pspdf__color for add and on a light red for
     * delete.
     */
    private static final class Style {

        private static final int[] styleableAttrs = R.styleable.pspdf__SignatureLayout;
        private static final int defStyleAttr = R.attr.pspdf__signatureLayoutStyle;
        private static final int defStyleRes = R.style.PSPDFKit_SignatureLayout;

        private final int backgroundColor;

        private final int addIconRes;
        private final int addIconColor;
        private final int addIconBackgroundColor;

        private final int deleteIconRes;
        private final int deleteIconColor;
        private final int deleteIconBackgroundColor;

        public Style(final Context context) {
            final Resources.Theme theme = context.getTheme();
            final TypedArray attributes = theme.obtainStyledAttributes(null, styleableAttrs, defStyleAttr, defStyleRes);

            backgroundColor = attributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_white));

            addIconRes = attributes.getResourceId(R.styleable.pspdf__SignatureLayout_pspdf__addSignatureIcon, R.drawable.pspdf__ic_add);
            addIconColor = attributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__addSignatureIconColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            addIconBackgroundColor = attributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__addSignatureIconBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color));

            deleteIconRes = attributes.getResourceId(R.styleable.pspdf__SignatureLayout_pspdf__deleteSelectedSignaturesIcon, R.drawable.pspdf__ic_delete);
            deleteIconColor = attributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__deleteSelectedSignaturesIconColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            deleteIconBackgroundColor = attributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__deleteSelectedSignaturesIconBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_red_light));

            // Recycled once every value is read; the TypedArray must not be used afterwards.
            attributes.recycle();
        }

    }

}
