/*
 * Hosts a StampPickerLayout in a dialog fragment that lists stamps and can switch to a
 * custom-stamp creator. Callers find or show the instance by a fixed fragment tag and set its
 * listener, page index, touch point, items and custom stamp. Values set before the layout exists
 * are kept in fields and pushed into it in setupDialog. Saved state carries the items, custom
 * stamp, switch states and whether the creator was open; onCreateDialog reads it back before
 * setupDialog rebuilds the layout, and onStart sizes the window from the style's maximum width and
 * height.
 */
package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.framework.utilities.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for showing and picking a stamp.
 */
public final class StampPickerDialog extends AppCompatDialogFragment {

    /**
     * Listener used to get notified about picked stamps.
     */
    public interface OnStampSelectedListener {
        void onStampSelected(@NonNull final StampPickerItem stampItem, boolean customStamp);
    }

    /**
     * Fixed tag, so showDialog, attachDialog and findDialog reach the same fragment, even after it
     * is recreated.
     */
    private static final String FRAGMENT_TAG = "com.pspdfkit.ui.dialog.stamps.StampPickerDialog.FRAGMENT_TAG";

    private static final String STATE_PAGE_INDEX = "STATE_PAGE_INDEX";
    private static final String STATE_TOUCH_POINT = "STATE_TOUCH_POINT";
    private static final String STATE_CUSTOM_STAMP = "STATE_CUSTOM_STAMP";
    private static final String STATE_DATE_SWITCH = "STATE_DATE_SWITCH";
    private static final String STATE_TIME_SWITCH = "STATE_TIME_SWITCH";
    private static final String STATE_STAMPS_LIST = "STATE_STAMPS_LIST";
    private static final String STATE_STAMP_CREATOR_OPEN = "STATE_STAMP_CREATOR_OPEN";

    private StampPickerLayout stampPickerLayout;

    /**
     * -1 until set or restored. It is stored and saved for callers; the dialog's own logic never
     * reads it.
     */
    private int pageIndex;
    private PointF touchPoint;
    /**
     * Plain field that is not saved, so after recreation it is null until showDialog or
     * attachDialog sets it again.
     */
    private OnStampSelectedListener listener;
    private StampPickerItem customStamp;
    private List<StampPickerItem> stamps;

    /**
     * Boxed so that null can mean nothing was restored, and setupDialog then leaves the layout's
     * switch defaults alone. Whenever a saved bundle exists both are non-null, since getBoolean
     * falls back to false.
     */
    private Boolean dateSwitchState;
    private Boolean timeSwitchState;
    private boolean stampCreatorOpen;

    /**
     * Shows the instance of {@link StampPickerDialog}, if it wasn't already added to the {@link FragmentManager}.
     *
     * @param fragmentManager {@link FragmentManager} to show into.
     * @param listener {@link OnStampSelectedListener} to listen to.
     * @return the existing or a new instance of {@link StampPickerDialog}.
     */
    public static StampPickerDialog showDialog(@NonNull final FragmentManager fragmentManager, @NonNull final OnStampSelectedListener listener) {
        // Reuses a fragment already registered under the tag; a new one gets an empty arguments
        // bundle. The listener is replaced in both cases, and show is skipped if the fragment is
        // already added, so repeated calls don't add it twice.
        StampPickerDialog dialog = findDialog(fragmentManager);
        if (dialog == null) {
            dialog = new StampPickerDialog();
            dialog.setArguments(new Bundle());
        }
        dialog.listener = listener;
        if (!dialog.isAdded()) {
            dialog.show(fragmentManager, StampPickerDialog.FRAGMENT_TAG);
        }
        return dialog;
    }

    /**
     * Attach the new listener for the {@link StampPickerDialog} within the {@link FragmentManager}, if already attach.
     *
     * @param fragmentManager {@link FragmentManager} where the dialog is attached.
     * @param listener {@link OnStampSelectedListener} to listen to.
     * @return instance of {@link StampPickerDialog} within the provided {@link FragmentManager}.
     */
    public static StampPickerDialog attachDialog(@NonNull final FragmentManager fragmentManager,
                                                 @NonNull final OnStampSelectedListener listener) {
        // Only rebinds the listener. Returns null and does nothing when no dialog is registered
        // under the tag.
        StampPickerDialog dialog = findDialog(fragmentManager);
        if (dialog != null) {
            dialog.listener = listener;
        }
        return dialog;
    }

    /**
     * @return instance of {@link StampPickerDialog} within the provided {@link FragmentManager}.
     */
    public static StampPickerDialog findDialog(@NonNull final FragmentManager fragmentManager) {
        return (StampPickerDialog) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    public StampPickerDialog() {
        super();
        stampCreatorOpen = false;
        pageIndex = -1;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        // Restores state before the dialog is built, because setupDialog reads these fields next.
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt(STATE_PAGE_INDEX, -1);
            touchPoint = savedInstanceState.getParcelable(STATE_TOUCH_POINT);
            customStamp = savedInstanceState.getParcelable(STATE_CUSTOM_STAMP);
            dateSwitchState = savedInstanceState.getBoolean(STATE_DATE_SWITCH);
            timeSwitchState = savedInstanceState.getBoolean(STATE_TIME_SWITCH);
            stamps = savedInstanceState.getParcelableArrayList(STATE_STAMPS_LIST);
            stampCreatorOpen = savedInstanceState.getBoolean(STATE_STAMP_CREATOR_OPEN);
        }

        // setStyle has to come before super.onCreateDialog, which builds the dialog with the theme
        // chosen here.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PSPDFKit_Dialog_Light_Panel_Dim);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public final void setupDialog(@NonNull final Dialog dialog, final int style) {
        super.setupDialog(dialog, style);

        // stampCreatorOpen decides whether the layout starts on the creator. Selections are
        // forwarded to whatever listener is set when they happen.
        stampPickerLayout = new StampPickerLayout(getContext(), stampCreatorOpen, new StampPickerLayout.StampPickerListener() {
            @Override
            public void onStampSelected(@NonNull final StampPickerItem stampItem, final boolean customStamp) {
                if (listener != null) {
                    listener.onStampSelected(stampItem, customStamp);
                }
            }

            @Override
            public void onBackPressed() {
                // Back leaves the creator for the item list first and dismisses only from the
                // list.
                if (stampPickerLayout != null) {
                    if (stampPickerLayout.isCustomStampShown()) {
                        stampPickerLayout.showItems();
                    } else {
                        StampPickerDialog.this.dismiss();
                    }
                }
            }
        });

        // Set the state, this can override custom stamp states.
        if (dateSwitchState != null) {
            stampPickerLayout.setDateSwitchState(dateSwitchState);
        }

        if (timeSwitchState != null) {
            stampPickerLayout.setTimeSwitchState(timeSwitchState);
        }

        // Items and a custom stamp set before the layout existed, or restored from state, are
        // applied now.
        if (stamps != null) {
            stampPickerLayout.setItems(stamps);
        }
        if (customStamp != null) {
            stampPickerLayout.setCustomStampAnnotation(customStamp);
        }

        dialog.setContentView(stampPickerLayout);
    }

    @Override
    public final void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Fill the screen in each direction where the maximum size doesn't fit.
            TypedArray styledAttributes = StampPickerLayout.obtainStyledAttributes(getContext());
            int maxHeight = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__StampPicker_pspdf__maxHeight, DimensionUtils
                    .dpToPx(getContext(), 560));
            int maxWidth = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__StampPicker_pspdf__maxWidth, DimensionUtils.dpToPx(
                    getContext(), 480));
            styledAttributes.recycle();
            // With the 480 dp and 560 dp defaults, a screen 400 dp wide is fullscreen and fills
            // both ways. An 800 by 500 dp screen gets a window 480 dp wide that fills the height,
            // because 500 is below 560.
            final boolean isFullscreen = getResources().getDisplayMetrics().widthPixels < maxWidth;
            final boolean isHeightTooSmall = getResources().getDisplayMetrics().heightPixels < maxHeight;

            //noinspection ConstantConditions
            getDialog().getWindow().setLayout(isFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : maxWidth,
                            isFullscreen || isHeightTooSmall ? ViewGroup.LayoutParams.MATCH_PARENT : maxHeight);
            getDialog().getWindow().setGravity(Gravity.CENTER);

            //noinspection ConstantConditions
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //noinspection ConstantConditions
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            if (stampPickerLayout != null) {
                // Repeated on every onStart, so the layout follows the current screen size.
                stampPickerLayout.setFullscreen(isFullscreen);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE_INDEX, pageIndex);
        if (touchPoint != null) {
            outState.putParcelable(STATE_TOUCH_POINT, touchPoint);
        }
        // With a live layout, the current values are read from it. Otherwise only the stored items
        // and custom stamp are saved, and the switch states and creator flag are left out.
        if (stampPickerLayout != null) {
            outState.putBoolean(STATE_DATE_SWITCH, stampPickerLayout.getDateSwitchState());
            outState.putBoolean(STATE_TIME_SWITCH, stampPickerLayout.getTimeSwitchState());
            outState.putBoolean(STATE_STAMP_CREATOR_OPEN, stampPickerLayout.isCustomStampShown());
            outState.putParcelable(STATE_CUSTOM_STAMP, stampPickerLayout.getCustomStampAnnotation());
            // Copied into an ArrayList because putParcelableArrayList requires one.
            outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(stampPickerLayout.getItems()));
        } else {
            if (customStamp != null) {
                outState.putParcelable(STATE_CUSTOM_STAMP, customStamp);
            }
            if (stamps != null) {
                outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(stamps));
            }
        }
    }

    // region Public API

    /**
     * Retrieves the stored page index.
     * @return Page index.
     */
    public final int getPageIndex() {
        return pageIndex;
    }

    public final void setPageIndex(final int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Retrieves the stored touch point.
     *
     * @return View coordinates.
     */
    @Nullable
    public final PointF getTouchPoint() {
        return touchPoint;
    }

    /**
     * Stored and saved with the state; the dialog's own logic never reads it.
     */
    public final void setTouchPoint(@NonNull final PointF touchPoint) {
        this.touchPoint = touchPoint;
    }

    /**
     * Passes the {@link StampPickerItem} to the {@link StampPickerDialog} for editing.
     *
     * @param stampPickerItem The custom stamp item.
     */
    public final void setCustomStampItem(StampPickerItem stampPickerItem) {
        // Kept in the field so setupDialog can apply it if the layout isn't built yet.
        this.customStamp = stampPickerItem;
        if (stampPickerLayout != null) {
            stampPickerLayout.setCustomStampAnnotation(customStamp);
        }
    }

    /**
     * Shows the custom stamp creator.
     */
    public final void focusCreator() {
        // Does nothing before setupDialog has created the layout, and the request is not
        // remembered.
        if (stampPickerLayout != null) {
            stampPickerLayout.showCustomStamp();
        }
    }

    /**
     * Sets the list of available stamp items.
     *
     * @param stampPickerItems A list of all items to display in the stamp picker dialog.
     */
    public final void setStamps(@NonNull List<StampPickerItem> stampPickerItems) {
        // The caller's list reference is kept as is; onSaveInstanceState saves a copy.
        this.stamps = stampPickerItems;
        if (stampPickerLayout != null) {
            stampPickerLayout.setItems(stampPickerItems);
        }
    }

    // endregion

}
