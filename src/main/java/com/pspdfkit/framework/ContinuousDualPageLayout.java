package com.pspdfkit.framework;

import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.utilities.GeometryUtils;
import com.pspdfkit.framework.views.document.DocumentView;

/** Page layout for horizontal scrolling with facing pages. */
public final class ContinuousDualPageLayout extends ScrollingDualPageLayout {

    private int[] pageOffsets;
    private boolean atLeftEdge = false, atRightEdge = false;

    /**
     * Constructs a new horizontal layout for the given document view with facing pages.
     *
     * @param documentView   The document view to create a layout for.
     * @param width          The view's width.
     * @param height         The view's height.
     * @param hPadding       Amount of horizontal space to add to the view's dimensions when
     *                       laying out pages to keep some space between a page's sides and the view's edges.
     * @param vPadding       Amount of vertical space to add to the view's dimensions when
     *                       laying out pages to keep some space between a page's tops and the view's edges.
     * @param pageGap        Gap between pages
     * @param fitToBounds    Indicates if the pages should be fitted to each page's view bounds.
     * @param coverEnabled   When false, the first page is shown as a single page.
     * @param showPageShadow True, if shadow should be shown between pages.
     */
    public ContinuousDualPageLayout(
        DocumentView documentView, int width, int height,
        float hPadding, float vPadding, int pageGap,
        boolean fitToBounds, boolean coverEnabled,
        boolean showPageShadow) {
        super(documentView, width, height, hPadding, vPadding, pageGap, fitToBounds, coverEnabled, showPageShadow);

        int count = document.getPageCount();
        // Offsets are built once from the constructor width, not later view sizes. Both pages of a
        // pair share one offset, one view width plus gap per step.
        pageOffsets = new int[count];
        if (count > 0) {
            pageOffsets[0] = 0;
            if (count > 1) {
                int i = 1;
                if (coverEnabled) {
                    pageOffsets[1] = 0;
                    i = 2;
                }
                for (; i < count; i++) {
                    // Example with width 1000 and gap 20. Cover on gives 0, 0, 1020, 1020, 2040.
                    // Cover off gives 0, 1020, 1020, 2040, 2040.
                    pageOffsets[i] = pageOffsets[Math.max(i - 2, 0)] + width + pageGap;
                }
            }
            // Skipped for an empty document, where there is no page to snap to.
            snapToPage(currentPage);
        }
    }

    /**
     * Gets the page number at the given position in the view.
     *
     * @param x X position on screen.
     * @param y Y position on screen, unused for this method.
     * @return Index of the page at that location.
     */
    @Override
    public int getPageAtPosition(int x, int y) {
        // Shifting by half the view width picks the page under the view's center.
        x = x + (viewWidth / 2);
        int page = currentPage;
        for (int i = 0, len = pageOffsets.length; i < len; i++) {
            // Any x past the second-to-last offset falls to the last page.
            if (i == len - 1) {
                page = i;
            } else if (pageOffsets[i] <= x && x < pageOffsets[i + 1]) {
                page = i;
                break;
            }
        }

        return getAnchorPage(page);
    }

    /**
     * Gets the offset in pixels of the left edge of the given page (x coordinate) at the current zoom level.
     *
     * @param page Index of the page.
     * @return Offset of the page.
     */
    @Override
    public int getPageOffset(int page) {
        return pageOffsets[page];
    }

    /**
     * Gets the offset in pixels of the last page's left edge (x coordinate) at the current zoom level.
     * @return Offset of the last page.
     */
    @Override
    public int getLastPageOffset() {
        // An empty document makes this index -1 and throws.
        return pageOffsets[document.getPageCount() - 1];
    }

    /**
     * Scrolls the view by the specified distance.
     *
     * @param scrollX Distance to scroll the view on the x axis.
     * @param scrollY Distance to scroll the view on the y axis.
     * @return True, if the view has been scrolled.
     */
    @Override
    public boolean scrollBy(int scrollX, int scrollY) {
        // Gestures move between pages when not zoomed, or when already at the edge in the scroll
        // direction. Otherwise they pan inside the zoomed pair.
        if ((atLeftEdge && scrollX < 0 || atRightEdge && scrollX > 0 || !isPageZoomed) && canScrollPages()) {
            documentScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), scrollX, scrollY, 0);
        } else {
            // The pair's width at the current zoom, plus spacing only for paired pages.
            int pageHorizontalOffset = (int) (getPairWidth(currentPage) * zoom) + (isSinglePage(currentPage) ? 0 : pageSpacing);
            // An axis that fits on screen is locked so the content cannot drift.
            if ((int) (getPairHeight(currentPage) * zoom) < viewHeight) {
                scrollY = 0;
            }
            if (pageHorizontalOffset < viewWidth) {
                scrollX = 0;
            }
            // The page scroll moves opposite to the gesture, hence the negated deltas.
            pageScroller.startScroll(pageScrollX, pageScrollY, -scrollX, -scrollY, 0);
        }
        ViewCompat.postInvalidateOnAnimation(documentView);
        // Always reports a scroll, even when both deltas were zeroed.
        return true;
    }

    /**
     * Starts a fling with the given velocity.
     *
     * @param vX The velocity on the x axis.
     * @param vY The velocity on the y axis.
     * @return true if the fling is started; false otherwise
     */
    @Override
    public boolean fling(int vX, int vY) {
        if (isFlingLocked) {
            return false;
        }

        if ((atLeftEdge && vX < 0 || atRightEdge && vX > 0 || !isPageZoomed) && canScrollPages()) {
            int pageCount = document.getPageCount();
            // One fling moves by a pair (two pages) in the velocity's direction, counted from
            // where the gesture started. Zero velocity snaps back to the start page.
            int targetPage = getPageAtPosition(gestureStartScrollX, gestureStartScrollY) + (int) Math.signum(vX) * 2;
            // The clamp keeps flings at either end on the first or last page.
            targetPage = GeometryUtils.clamp(targetPage, 0, pageCount - 1);

            int deltaX = pageOffsets[targetPage] - documentView.getScrollX();
            documentScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), deltaX, 0, 250);
        } else {
            pageScroller.forceFinished(true);
            int pageHorizontalOffset = (int) (getPairWidth(currentPage) * zoom) + (isSinglePage(currentPage) ? 0 : pageSpacing);
            if ((int) (getPairHeight(currentPage) * zoom) < viewHeight) {
                vY = 0;
            }
            if (pageHorizontalOffset < viewWidth) {
                vX = 0;
            }
            // Allows 200 px of overscroll beyond the zoomed page bounds on each side.
            pageScroller.fling(pageScrollX, pageScrollY, -vX, -vY, getMinScrollX() - 200, getMaxScrollX() + 200,
                    getMinScrollY() - 200, getMaxScrollY() + 200);
        }

        ViewCompat.postInvalidateOnAnimation(documentView);
        return true;
    }

    /**
     * Gets the width of all pages arranged horizontally.
     *
     * @return content width in pixels.
     */
    @Override
    public int getContentWidth() {
        // The last pair's offset plus one view width covers its full extent.
        return viewWidth + getLastPageOffset();
    }

    /**
     * Gets the width of all pages arranged vertically.
     *
     * @return content height in pixels.
     */
    @Override
    public int getContentHeight() {
        // Only a zoomed view has vertical scroll range.
        return viewHeight + (zoom != baseZoom ? getMaxScrollY() - getMinScrollY() : 0);
    }

    /**
     * Gets the maximum allowed scroll offset on the y axis.
     *
     * @return maximum scroll offset in pixels.
     */
    @Override
    public int getScrollRangeY() {
        return zoom != baseZoom ? -pageScrollY : 0;
    }

    /**
     * Gets the x coordinate of the scroll origin.
     *
     * @return origin coordinate in pixels.
     */
    @Override
    public int getScrollOriginX() {
        // Negative overscroll positions report as 0.
        return Math.max(documentView.getScrollX(), 0);
    }

    /**
     * Returns the minimum scroll offset in pixels for the view at the current zoom level.
     *
     * @return the minimum scroll offset.
     */
    @Override
    public int getMinScroll() {
        return 0;
    }

    /**
     * Gets the left x coordinate of the given page in pixels at the current zoom level.
     *
     * @param page Page index (zero-based).
     * @return the left x coordinate.
     */
    @Override
    public int getPageOffsetX(int page) {
        return 0;
    }

    /**
     * Updates the horizontal edge flags.
     */
    @Override
    public boolean updateEdgeFlags() {
        super.updateEdgeFlags();

        pageScroller.forceFinished(true);
        // The left edge is reached when the pair's left side is at or right of the view's left.
        atLeftEdge = pageScrollX >= 0;
        // The right edge is reached when the pair's right side, including spacing, is inside the
        // view.
        atRightEdge = (int) (getPairWidth(currentPage) * zoom) + (isSinglePage(currentPage) ? 0 : pageSpacing) + pageScrollX <= viewWidth;
        return true;
    }
}
