/*
 * Builds a full-size vertical panel for choosing or creating a stamp: a title header on top and a
 * content frame that shows either a list of stamp items or a custom stamp editor. currentView
 * records which of the two is showing. showItems and showCustomStamp swap them with a sliding
 * fade; the outgoing view is removed from the frame when its animation ends, and the incoming one
 * is re-added if needed. Picks from either view and presses of the back key or the header's back
 * button are forwarded to the StampPickerListener, while setFullscreen controls the back button,
 * the top inset and the rounded background.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.framework.utilities.DateFormatUtils;
import com.pspdfkit.framework.utilities.ThemeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class StampPickerLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Styleable array, default style attribute and fallback style, used both to theme the context
     * and to read the background colour.
     */
    private static final int[] STYLEABLE_ATTRS = R.styleable.pspdf__StampPicker;
    private static final int DEFAULT_STYLE_ATTR = R.attr.pspdf__stampPickerStyle;
    private static final int DEFAULT_STYLE_RES = R.style.PSPDFKit_StampPicker;

    private final StampPickerListener listener;

    private ActionMenuTitleView header;

    /**
     * This is normally visible when {@link #createMode} is {@code true}.
     */
    private CustomStampCreator customStampView;

    /**
     * Standard items, which the user can select to create a stamp annotation.
     */
    private StampPickerView itemsView;

    /**
     * View container.
     */
    private FrameLayout contentContainer;

    private View currentView;

    private int cornerRadius;
    private int backgroundColor;

    private boolean createMode;

    private boolean fullscreen = false;

    /**
     * Reads the stamp picker attributes from the theme, taking the default style attribute first
     * and the fallback style resource when the theme sets none; the caller must recycle the
     * returned TypedArray, as the constructor does.
     */
    static TypedArray obtainStyledAttributes(final Context context) {
        return context.getTheme().obtainStyledAttributes(null, STYLEABLE_ATTRS,
                                                         DEFAULT_STYLE_ATTR, DEFAULT_STYLE_RES);
    }

    public interface StampPickerListener {
        /**
         * Called when a stamp has been selected.
         */
        void onStampSelected(StampPickerItem item, boolean customStamp);

        /**
         * The back button was pressed.
         */
        void onBackPressed();
    }

    public StampPickerLayout(@NonNull final Context context, final boolean createMode, final StampPickerListener listener) {
        // The context is wrapped in the stamp picker theme before anything else, so every child
        // built from getContext() below inherits it.
        super(new ContextThemeWrapper(context, ThemeUtils.getThemeStyle(context, DEFAULT_STYLE_ATTR, DEFAULT_STYLE_RES)));
        this.listener = listener;
        this.createMode = createMode;

        final ActionMenuConfig actionMenuConfig = new ActionMenuConfig(getContext());
        cornerRadius = actionMenuConfig.getCornerRadius();

        final TypedArray attr = obtainStyledAttributes(getContext());
        // White is used when the theme gives no background colour.
        backgroundColor = attr.getColor(R.styleable.pspdf__StampPicker_pspdf__backgroundColor, Color.WHITE);
        attr.recycle();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);

        // Content container: Holds the custom stamp, or the items view.
        contentContainer = new FrameLayout(getContext());
        contentContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Action bar.
        header = new ActionMenuTitleView(getContext(), actionMenuConfig);

        // Back button.
        header.setBackButtonOnClickListener(this);
        // Enable input focus, so we can get key events.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Header goes at index 0 and the content frame at index 1, so the header stays above the
        // content in this vertical layout.
        addView(header, 0);

        // Stamps finished in the editor are always reported with customStamp false, while stamps
        // picked from the list report their own isCustomStamp flag.
        customStampView = new CustomStampCreator(getContext(), item -> notifyStampSelected(item));
        itemsView = new StampPickerView(getContext(),
                                        item -> notifyStampPicked(item));

        // Only the starting view is added to the frame; the other one is attached later by
        // animateIn when first shown.
        if (this.createMode) {
            // Hide the item selector by default if in create mode.
            header.setTitle(DateFormatUtils.getString(getContext(), R.string.pspdf__create_stamp, this));
            // In create mode the back button is shown from the start, without animation.
            header.setBackButtonVisible(true, false);
            contentContainer.addView(customStampView);
            currentView = customStampView;
        } else {
            header.setTitle(DateFormatUtils.getString(getContext(), R.string.pspdf__annotation_type_stamp, this));

            contentContainer.addView(itemsView);
            currentView = itemsView;
        }

        addView(contentContainer, 1);

        // Starts fullscreen, which shows the back button and applies the fullscreen background to
        // the layout, header and editor; callers can turn it off afterwards.
        setFullscreen(true);
    }

    private void notifyStampSelected(final StampPickerItem item) {
        if (listener != null) {
            listener.onStampSelected(item, false);
        }
    }

    private void notifyStampPicked(final StampPickerItem item) {
        if (listener != null) {
            listener.onStampSelected(item, item.isCustomStamp());
        }
    }

    public final List<StampPickerItem> getItems() {
        return itemsView.getItems();
    }

    public final void setItems(final List<StampPickerItem> items) {
        itemsView.setItems(items);
    }

    public final StampPickerItem getCustomStampAnnotation() {
        return customStampView.getCustomStamp();
    }

    public final void setCustomStampAnnotation(final StampPickerItem item) {
        customStampView.setCustomStamp(item);
    }

    public final boolean getDateSwitchState() {
        return customStampView.getDateSwitchState();
    }

    public final void setDateSwitchState(final boolean state) {
        customStampView.setDateSwitchState(state);
    }

    public final boolean getTimeSwitchState() {
        return customStampView.getTimeSwitchState();
    }

    public final void setTimeSwitchState(final boolean state) {
        customStampView.setTimeSwitchState(state);
    }

    /**
     * Show the custom stamp view. Does nothing if the custom stamp view is already displayed.
     */
    public final void showCustomStamp() {
        if (currentView == customStampView) {
            // The view's already displayed.
            return;
        }
        currentView = customStampView;
        // Brought to front so the incoming view draws above the outgoing one while both animate.
        customStampView.bringToFront();
        animateOut(itemsView, SlideDirection.FORWARD);
        animateIn(customStampView, SlideDirection.FORWARD);
        header.setTitle(DateFormatUtils.getString(getContext(), R.string.pspdf__create_stamp));
        // The back button is always shown, animated, while the editor is showing, and the editor's
        // text input is then focused.
        header.setBackButtonVisible(true, true);
        customStampView.focusTextInput();
    }

    /**
     * Show the item picker view. Does nothing if the item picker is already displayed.
     */
    public final void showItems() {
        if (currentView == itemsView) {
            // Don't animate anything if the view is already displayed.
            return;
        }
        currentView = itemsView;
        itemsView.bringToFront();
        animateOut(customStampView, SlideDirection.BACKWARD);
        animateIn(itemsView, SlideDirection.BACKWARD);
        // Back on the list, the back button stays only in fullscreen, the same rule setFullscreen
        // applies.
        header.setBackButtonVisible(fullscreen, true);
        header.setTitle(R.string.pspdf__annotation_type_stamp);
    }

    /**
     * Slides the view by half the layout width while fading it out over 200 ms, then hides and
     * detaches it. With a width of 600 the offset is 300: FORWARD moves it from 0 to -300 (left),
     * BACKWARD from 0 to +300.
     */
    private void animateOut(final View view, @SlideDirection final int slideDirection) {
        // Any running animation is cancelled and the start translation and alpha are reset, so a
        // quick repeated toggle starts from a known state.
        view.animate().cancel();
        ViewCompat.animate(view).setInterpolator(new DecelerateInterpolator()).setDuration(200);

        int offset = getWidth() / 2;
        view.setTranslationX(0);
        ViewCompat.animate(view).translationX(slideDirection == SlideDirection.BACKWARD ? offset : -offset);
        view.setAlpha(1.0f);
        ViewCompat.animate(view).alpha(0.0f);
        ViewCompat.animate(view).withEndAction(() -> hideView(view));
    }

    /**
     * Once detached, the hidden view takes no layout space or touches; animateIn re-adds it when
     * it is shown again.
     */
    private void hideView(final View view) {
        view.setVisibility(View.GONE);
        // Remove stamp view from view hierarchy.
        contentContainer.removeView(view);
    }

    /**
     * Mirror of animateOut: the view starts half a width away, fully transparent, and moves to 0
     * while fading in. With a width of 600, FORWARD starts it at +300 and BACKWARD at -300, so it
     * slides the same way as the outgoing view.
     */
    private void animateIn(final View view, @SlideDirection final int slideDirection) {
        // The view may have been removed by hideView, so it is re-attached to the frame before
        // animating.
        if (view.getParent() == null) {
            contentContainer.addView(view);
        }
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view).setInterpolator(new DecelerateInterpolator()).setDuration(200);

        int offset = getWidth() / 2;
        view.setTranslationX(slideDirection == SlideDirection.BACKWARD ? -offset : offset);
        ViewCompat.animate(view).translationX(0);
        view.setAlpha(0.0f);
        ViewCompat.animate(view).alpha(1.0f);
    }

    /**
     * @return {@code true} if the custom stamp view is shown at the moment.
     */
    public final boolean isCustomStampShown() {
        return currentView == customStampView;
    }

    public final void setFullscreen(final boolean fullscreen) {
        this.fullscreen = fullscreen;
        // The back button shows in fullscreen, or whenever the editor is showing even outside
        // fullscreen.
        header.setBackButtonVisible(fullscreen || isCustomStampShown(), false);
        if (!fullscreen) {
            // Outside fullscreen the top inset is cleared, and fitSystemWindows will not set it
            // again while fullscreen is false.
            header.setTopInset(0);
        }

        // The layout, header and editor backgrounds use the corner radius and colour read in the
        // constructor, and the fullscreen flag is passed to both calls.
        ActionMenuConfig.setRoundedBackground(this, header, backgroundColor, cornerRadius, fullscreen);

        customStampView.applyBackground(fullscreen, cornerRadius);
    }

    @Override
    protected final boolean fitSystemWindows(@NonNull final Rect insets) {
        if (fullscreen) {
            // Only in fullscreen does the header take the top system window inset.
            header.setTopInset(insets.top);
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public final boolean dispatchKeyEvent(@NonNull final KeyEvent event) {
        // Back is consumed for both down and up events so nothing else handles it, but the
        // listener is told only on ACTION_DOWN, once per press; key events arrive here because the
        // constructor makes the layout focusable.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (listener != null) {
                    listener.onBackPressed();
                }
            }
            return true;
        }
        // All other keys go through normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onClick(final View v) {
        // Only clicks on the header's back button are handled.
        if (v == header.getBackButton()) {
            if (listener != null) {
                listener.onBackPressed();
            }
        }
    }

    /**
     * Direction of slide animations.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SlideDirection.BACKWARD, SlideDirection.FORWARD})
    private @interface SlideDirection {
        // Source-only int constants checked through IntDef; BACKWARD moves the outgoing view
        // right, FORWARD moves it left.
        int BACKWARD = 1;
        int FORWARD = 2;
    }
}
