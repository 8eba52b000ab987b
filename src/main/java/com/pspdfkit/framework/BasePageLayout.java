package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.utilities.DisposableUtils;
import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.framework.utilities.RectUtils;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Base class for all page layouts. */
public abstract class BasePageLayout {

    /** Holds basic information about the document shown at the time of the state capture. */
    public static final class PageState implements Parcelable {

        /** The bounds of the visible part of the document at the time of the state capture. */
        public final RectF rect;
        /** The page zoom level at the time of the state capture. */
        public final float zoom;
        /** The index of the page visible at the time of the state capture. */
        public final int page;

        public final static Creator<PageState> CREATOR = new Creator<PageState>() {
            @Override
            public PageState createFromParcel(Parcel p) {
                return new PageState(p);
            }

            @Override
            public PageState[] newArray(int size) {
                return new PageState[size];
            }
        };

        /**
         * Constructs a new page state object.
         *
         * @param rect The bounds of the visible part of the document.
         * @param page The index of the visible page.
         * @param zoom The page zoom level.
         */
        public PageState(RectF rect, int page, float zoom) {
            this.rect = rect;
            this.zoom = zoom;
            this.page = page;
        }

        /**
         * Restores the state of the object from the given parcel.
         * Used by the CREATOR constructor.
         */
        public PageState(Parcel p) {
            // Read order must match writeToParcel exactly (rect, page, zoom). The constructor's
            // own argument order (rect, page, zoom) differs from the field declaration order, so
            // keep the two in step by hand.
            rect = p.readParcelable(RectF.class.getClassLoader());
            page = p.readInt();
            zoom = p.readFloat();
        }

        /**
         * Saves the entire state of the object into the given parcel.
         */
        @Override
        public final void writeToParcel(Parcel p, int i) {
            // Write order must match the Parcel constructor. Reordering either side silently swaps
            // page and zoom when the state is restored.
            p.writeParcelable(rect, i);
            p.writeInt(page);
            p.writeFloat(zoom);
        }

        @Override
        public final int describeContents() {
            return 0;
        }
    }

    //region Fields
    protected final DocumentView documentView;
    protected final PdfDocument document;
    protected final float baseZoom;
    protected final float horizontalPadding;
    protected final float verticalPadding;
    protected final int pageGap;

    protected int viewWidth;
    protected int viewHeight;

    /**
     * Completable.timer is cold, so every subscribe starts a fresh 50 ms countdown that fires on
     * the main thread. scheduleRelayout relies on this to restart the delay.
     */
    private final Completable delayTimer = Completable.timer(50, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
    private final Action timerAction = BasePageLayout.this::invalidateLayout;

    protected int lastScrollX = 0;
    protected int lastScrollY = 0;
    protected int scrollDeltaX = 0;
    protected int scrollDeltaY = 0;
    /**
     * Cleared by onViewSizeChanged after it lays out the new rect.
     */
    protected boolean relayoutNeeded = false;
    // Page state to restore, set until it has been applied.
    protected BasePageLayout.PageState cachedState;
    // Disposable subscription used for re-layout validation.
    private Disposable pendingSubscription = null;
    // List of actions that are run after re-layout ended.
    private List<Runnable> pendingActions = new ArrayList<>();
    //endregion

    /**
     * Builds a new page layout for use with the specified document view.
     */
    public BasePageLayout(
        DocumentView documentView,
        int width,
        int height,
        float zoom,
        float horizontalPadding,
        float verticalPadding,
        int pageGap) {
        // Only checked when assertions are enabled. Otherwise a null document reaches the field
        // and fails later.
        assert documentView.getDocument() != null;
        this.documentView = documentView;
        this.document = documentView.getDocument();
        this.viewWidth = width;
        this.viewHeight = height;
        // Always 1 here; the zoom argument is not stored. Subclasses compare their current zoom
        // against this value to tell whether the page is zoomed.
        this.baseZoom = 1f;
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
        this.pageGap = pageGap;
    }

    /**
     * Gets the width of the view in pixels.
     */
    public final int getViewWidth() {
        return viewWidth;
    }

    /**
     * Gets the height of the view in pixels.
     */
    public final int getViewHeight() {
        return viewHeight;
    }

    /**
     * Gets the zoom level used for the base size of the pages.
     */
    public final float getBaseZoom() {
        return baseZoom;
    }

    /**
     * Gets horizontal padding used by the page layout.
     */
    public final float getHorizontalPadding() {
        return horizontalPadding;
    }

    /**
     * Gets vertical padding used by the page layout.
     */
    public final float getVerticalPadding() {
        return verticalPadding;
    }

    /**
     * Determines if the view can scroll in the given direction.
     *
     * @param dx Horizontal offset.
     * @param dy Vertical offset.
     * @return True if the view can be scrolled in the given direction.
     */
    public abstract boolean canScroll(int dx, int dy);

    /**
     * Gets the left x coordinate of the given page in pixels at the current zoom level.
     *
     * @param page Page index (zero-based).
     * @return the left x coordinate.
     */
    public abstract int getPageOffsetX(int page);

    /**
     * Gets the vertical size of the given page in view pixels at the current zoom level.
     *
     * @param page Page index (zero-based).
     * @return the vertical size of the page.
     */
    public abstract int getPageTop(int page);

    /**
     * Gets the x position of the given page in pixels at the current zoom level.
     *
     * @param page Page index (zero-based).
     * @return the x position of the page.
     */
    public abstract int getPageX(int page);

    /**
     * Gets the y position of the given page in pixels at the current zoom level.
     *
     * @param page Page index (zero-based).
     * @return the y position of the page.
     */
    public abstract int getPageY(int page);

    /**
     * Returns the minimum scroll offset in pixels for the view at the current zoom level.
     *
     * @return the minimum scroll offset.
     */
    public abstract int getMinScroll();

    /**
     * Gets the offset from the origin for the beginning of the given page in pixels at the current zoom level.
     *
     * @param page Page index (zero-based).
     * @return the offset of the page from the origin.
     */
    public abstract int getPageOffset(int page);

    /**
     * Gets the offset from the origin for the beginning of the last page in pixels at the current zoom level.
     *
     * @return the offset of the last page.
     */
    public abstract int getLastPageOffset();

    /**
     * Gets the size of the given page currently shown by the view in pixels at the current zoom level.
     *
     * @param page Page index (zero-based).
     * @return the page size.
     */
    public abstract Size getPageSize(int page);

    /**
     * Gets the zoom level of the given page currently shown by the view.
     *
     * @param page Page index (zero-based).
     * @return the page zoom level.
     */
    public abstract float getPageZoom(int page);

    /**
     * Returns the facing page.
     *
     * @param page The page number.
     * @return The facing page or -1 if the page is a single page.
     */
    public abstract int getFacingPage(int page);

    /**
     * Sets the zoom level of the document in view.
     *
     * @param zoom The zoom level.
     */
    public abstract void setZoom(float zoom);

    /**
     * Gets the index of the currently visible page.
     *
     * @return The current page index (zero-based).
     */
    public abstract int getCurrentPage();

    /**
     * Sets the current page.
     */
    public abstract void setCurrentPage(final int page);

    /**
     * Gets the page number at the given position in the view.
     *
     * @param x X position on screen.
     * @param y Y position on screen.
     * @return Index of the page at that location.
     */
    public abstract int getPageAtPosition(int x, int y);

    /**
     * Converts the given rectangle into the rectangle used as a scroll target.
     *
     * @param pageRect The rectangle to convert.
     * @return The resulting rectangle.
     */
    public abstract RectF getRectInView(RectF pageRect);

    /**
     * Builds a matrix that maps from the coordinate system of the given page to the coordinate system
     * of the view (Y axis is inverted in both coordinate systems).
     *
     * @param page The page index.
     * @param out  Optional parameter that is used to provide the result. If `null`, a new matrix is allocated.
     *             The matrix is reset prior to setting the transformation.
     * @return The `out` instance or a newly allocated {@link Matrix} containing the transformation.
     */
    public final Matrix buildPageMatrix(int page, Matrix out) {
        // A caller-supplied matrix is reused after reset, so callers can avoid an allocation per
        // frame.
        if (out != null) {
            out.reset();
        } else {
            out = new Matrix();
        }
        float pageTop = getPageTop(page);
        // getPageTop is used as the page's height in view pixels. For example, a view height of
        // 1584 over a PDF height of 792 gives scale 2.
        float scale = pageTop / document.getPageSize(page).height;
        // Negative y scale flips the axis, and the translate runs after the scale in view pixels.
        // With scale 2 and pageTop 1584, PDF y=0 maps to view y=1584 and PDF y=792 maps to view
        // y=0.
        out.setScale(scale, -scale);
        out.postTranslate(0f, pageTop);
        return out;
    }

    /**
     * Animates scrolling from the current location to the given page's location while zooming in.
     *
     * @param page         Page index (zero-based).
     * @param viewX        The x coordinate in screen (view) coordinates of the center of view to focus on.
     * @param viewY        The y coordinate in screen (view) coordinates of the center of view to focus on.
     * @param targetZoom   Target zoom level of the document.
     * @param duration     Duration of the animation in milliseconds.
     * @param initialDelay Amount of time in milliseconds to wait before animating the zoom.
     */
    protected abstract void animateScroll(int page, int viewX, int viewY, float targetZoom, long duration, long initialDelay);

    /**
     * Positions the view so that the given rectangle of a page is centered on screen.
     */
    protected abstract void scrollToRect(RectF pageRect, int page);

    /**
     * Animates scrolling from the current location to the given page's location while zooming in.
     */
    protected abstract void animateRectTo(RectF pageRect, int page, long duration);

    /**
     * Updates positions of the pages.
     *
     * @param visibleRect The current visible rectangle.
     */
    protected abstract void onLayoutRect(RectF visibleRect);

    /**
     * Lays out the given page in the view.
     *
     * @param page The page to layout.
     */
    public abstract void layoutPage(PageLayout page);

    /**
     * Lays out the given page in the view at the specified location in screen coordinates.
     *
     * @param pageView The page to layout.
     * @param left     The pixel offset from the left of the screen.
     * @param top      The pixel offset from the top of the screen.
     */
    public abstract void layoutPageAt(PageLayout pageView, int left, int top);

    /**
     * Enables or disables continuous scrolling.
     *
     * @param continuous Enables continuous scrolling when true.
     */
    public abstract void setContinuous(boolean continuous);

    /**
     * Enables or disables horizontal scrolling.
     *
     * @param horizontal Enables horizontal scrolling when true.
     */
    public abstract void setHorizontal(boolean horizontal);

    /**
     * Scrolls the view by the specified distance.
     *
     * @param distanceX Distance to scroll on x axis.
     * @param distanceY Distance to scroll on y axis.
     * @param duration  Duration of the scroll in milliseconds.
     * @return True, if the view has moved.
     */
    public abstract boolean scrollByDistance(float distanceX, float distanceY, float duration);

    /**
     * Scrolls the view by the specified velocity.
     *
     * @param velocityX Velocity on the x axis in pixels per second.
     * @param velocityY Velocity on the y axis in pixels per second.
     * @param zoom      Target zoom level.
     * @return True, if the view has moved.
     */
    public abstract boolean onFlingBy(float velocityX, float velocityY, float zoom);

    /**
     * Scrolls the view by the specified distance.
     *
     * @param scrollX Distance to scroll the view on the x axis.
     * @param scrollY Distance to scroll the view on the y axis.
     * @return True, if the view has been scrolled.
     */
    public abstract boolean scrollBy(int scrollX, int scrollY);

    /**
     * Gets the x coordinate of the scroll origin.
     *
     * @return origin coordinate in pixels.
     */
    public abstract int getScrollOriginX();

    /**
     * Gets the maximum allowed scroll offset on the y axis.
     *
     * @return maximum scroll offset in pixels.
     */
    public abstract int getScrollRangeY();

    /**
     * Gets the width of all pages arranged horizontally.
     *
     * @return content width in pixels.
     */
    public abstract int getContentWidth();

    /**
     * Gets the width of all pages arranged vertically.
     *
     * @return content height in pixels.
     */
    public abstract int getContentHeight();

    /**
     * Sets the view's scroll position.
     *
     * @param page    The page to scroll to.
     * @param scrollX New x scroll position in pixels.
     * @param scrollY New y scroll position in pixels.
     */
    public abstract void setPageScroll(int page, int scrollX, int scrollY);

    /**
     * Updates selected page in case of layout change.
     *
     * @param page     The page which should be selected.
     * @param animated True if page change should be animated.
     */
    public abstract void setPageSelected(int page, boolean animated);

    /**
     * Animates scrolling to the given destination parameters.
     *
     * @param page     Target page.
     * @param scrollX  Target scrollX.
     * @param scrollY  Target scrollY.
     * @param zoom     Target zoom.
     * @param duration The duration of the animation in milliseconds.
     */
    public abstract void animateToPage(int page, int scrollX, int scrollY, float zoom, long duration);

    /**
     * Animates the view's position to the given destination coordinates over the given duration.
     * The view's zoom level is also animated to make the currently visible part of the document
     * match the size of the view.
     *
     * @param pageRect Rect on the page to scroll to.
     * @param page     Page to scroll to.
     * @param duration The duration of the scroll animation in milliseconds.
     */
    public abstract void animateToRect(RectF pageRect, int page, long duration);

    public abstract void animateToRectChecked(RectF pageRect, int page, long duration, boolean validateBounds);

    /**
     * Animates scrolling to the given page and offset, starting after a delay of 500 ms.
     *
     * @param page     The target page number.
     * @param scrollX  The target scrollX.
     * @param scrollY  The target scrollY.
     * @param zoom     The target zoom.
     * @param duration The duration of the scroll animation in milliseconds.
     */
    public void scrollToPage(int page, int scrollX, int scrollY, float zoom, long duration) {
        // The start delay is fixed at 500 ms for this entry point.
        animateScroll(page, scrollX, scrollY, zoom, duration, 500L);
    }

    /**
     * Gets the page rectangle of the first visible page.
     */
    public RectF getVisibleRect() {
        return getCurrentPageRect();
    }

    /**
     * Gets the visible area of the view relative to the position of the given page, in view pixels.
     *
     * @param pageAtCenter The page whose position is used.
     * @return The visible area relative to the page.
     */
    protected final RectF computePageRect(int pageAtCenter) {
        RectF r = new RectF();
        // The rectangle is relative to the page's origin. For example, scrollX 1200 with the page
        // at x 1000 gives left 200 and right 200 + viewWidth.
        r.left = documentView.getScrollX() - getPageX(pageAtCenter);
        r.top = documentView.getScrollY() - getPageY(pageAtCenter);
        r.right = r.left + viewWidth;
        r.bottom = r.top + viewHeight;
        return r;
    }

    /**
     * Gets the visible area of the view relative to the current page.
     *
     * @return The visible area relative to the current page.
     */
    public final RectF getCurrentPageRect() {
        return computePageRect(getCurrentPage());
    }

    /**
     * Gets the visible area of the document in the document's coordinate system.
     *
     * @return The document's visible area.
     */
    public final RectF getPageRectInDocument() {
        // Compute visible rectangle in the view's coordinate system
        RectF r = getCurrentPageRect();

        // Transform it into PDF documents coordinate system
        MatrixUtils.mapRectInverse(r, buildPageMatrix(getCurrentPage(), null));
        // The rect is mapped in place, so the returned object is the one from getCurrentPageRect.
        return r;
    }

    /**
     * Notifies the page layout that the view's size has changed.
     *
     * @param width  The new width of the view.
     * @param height The new height of the view.
     */
    public final void onViewSizeChanged(int width, int height) {
        // Deltas use the view's left/top position, not its scroll. They must be computed before
        // lastScrollX/Y are overwritten, or they are always zero.
        scrollDeltaX = documentView.getLeft() - lastScrollX;
        scrollDeltaY = documentView.getTop() - lastScrollY;
        lastScrollX = documentView.getLeft();
        lastScrollY = documentView.getTop();
        // Updated before getVisibleRect so the rectangle reflects the new size.
        viewWidth = width;
        viewHeight = height;
        final RectF rect = getVisibleRect();
        rect.left += scrollDeltaX;
        rect.top += scrollDeltaY;
        // Right and bottom are rebuilt from the shifted left/top so the rect keeps the new view
        // size after the offset.
        rect.right = rect.left + viewWidth;
        rect.bottom = rect.top + viewHeight;
        onLayoutRect(rect);
        relayoutNeeded = false;
        // Restarts the 50 ms timer, so a burst of size changes leads to one invalidateLayout after
        // the last one.
        scheduleRelayout();
    }

    /**
     * Gets the currently shown document view state.
     *
     * @return The page state.
     */
    public final PageState getPageState() {
        // While a restored state is still pending, that state is reported. Saving again before it
        // is applied therefore does not capture a half laid out view.
        if (cachedState != null) {
            return cachedState;
        } else {
            return new PageState(getPageRectInDocument(), getCurrentPage(), getPageZoom(getCurrentPage()));
        }
    }

    /**
     * Scrolls the view to specified state.
     *
     * @param pageState View state.
     */
    public void setState(final PageState pageState) {
        // Cache the state as current.
        cachedState = pageState;

        // Validate new page state.
        setPageSelected(pageState.page, false);

        // Do full layout restoration.
        addPendingAction(() -> applyState(pageState));
    }

    /**
     * Applies the state after {@link BasePageLayout#setState(BasePageLayout.PageState)} restored it as new page state.
     *
     * @param pageState The restored page state.
     */
    private void applyState(BasePageLayout.PageState pageState) {
        // The center is stored in PDF coordinates and mapped to view coordinates of the saved
        // page.
        PointF center = RectUtils.getCenter(pageState.rect);
        MatrixUtils.mapPoint(center, buildPageMatrix(pageState.page, null));

        // The visible span shrinks with zoom; viewWidth 1080 at zoom 2 gives 540. Zoom must be
        // positive for a meaningful rect.
        int width = (int) ((float) viewWidth / pageState.zoom);
        int height = (int) ((float) viewHeight / pageState.zoom);
        // Integer halves truncate, so an odd width loses one pixel on each side.
        RectF targetRect = new RectF(center.x - width / 2, center.y - height / 2, center.x + width / 2,
                center.y + height / 2);
        targetRect = getRectInView(targetRect);
        // Zero duration jumps without animation.
        animateRectTo(targetRect, pageState.page, 0);

        // Reset the state cache.
        if (cachedState == pageState) {
            cachedState = null;
            documentView.notifyLayoutChanged();
        }
    }

    /**
     * Returns {@code true} if the page layout had a previous state.
     */
    public final boolean hasCachedState() {
        return cachedState != null;
    }

    /**
     * Returns whether a relayout is still needed.
     *
     * @return True if a relayout is needed, false otherwise.
     */
    public final boolean isRelayoutNeeded() {
        return relayoutNeeded;
    }

    /**
     * Schedule a pending action which is executed once the page is re-laid out.
     *
     * @param action Action to execute.
     */
    protected final void addPendingAction(Runnable action) {
        // Actions run once, in insertion order, on the next runPendingActions call.
        pendingActions.add(action);
    }

    /**
     * Process all pending actions.
     */
    public final void runPendingActions() {
        // Actions must not call addPendingAction while this loop runs. The ArrayList iterator
        // would throw ConcurrentModificationException.
        for (Runnable runnable : pendingActions) {
            runnable.run();
        }
        // Cleared only after all actions succeed. If one throws, every action stays queued and
        // runs again next time.
        pendingActions.clear();
    }

    protected final void scheduleRelayout() {
        // The previous subscription is disposed first, so only the latest timer triggers
        // invalidateLayout.
        DisposableUtils.dispose(pendingSubscription, null);
        pendingSubscription = delayTimer.subscribe(timerAction);
    }

    /**
     * Returns true, if relayout is scheduled.
     */
    public final boolean isRelayoutScheduled() {
        // False before the first schedule, and false again once the timer has fired and completed
        // or the subscription was disposed.
        return (pendingSubscription != null) && !pendingSubscription.isDisposed();
    }

    /**
     * Force the view to do a full re-layout.
     */
    public abstract void invalidateLayout();

    /**
     * Updates the horizontal edge flags.
     */
    public abstract boolean updateEdgeFlags();

    /**
     * Check if the view is scrolling (based on velocity).
     */
    public abstract boolean isScrolling();

    /**
     * Starts a fling with the given velocity.
     *
     * @return true if the fling is started; false otherwise
     */
    public abstract boolean fling(int velocityX, int velocityY);

    public abstract boolean canScrollForward();

}
