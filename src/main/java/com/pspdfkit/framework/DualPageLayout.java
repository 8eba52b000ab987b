package com.pspdfkit.framework;

import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all dual-page layouts.
 */
public abstract class DualPageLayout extends BasePageLayout {

    protected final boolean fitToBounds;
    protected final boolean coverEnabled;
    protected final int pageSpacing;
    protected List<Size> pageSizes;

    /**
     * Constructs a new document layout for dual-page viewing modes.
     *
     * @param documentView   The document view to create a layout for.
     * @param width          The view's width.
     * @param height         The view's height.
     * @param hPadding       Amount of horizontal space to add to the view's dimensions when
     *                       laying out pages to keep some space between a page's sides and the view's edges.
     * @param vPadding       Amount of vertical space to add to the view's dimensions when
     *                       laying out pages to keep some space between a page's tops and the view's edges.
     * @param pageGap        Gap between pages.
     * @param fitToBounds    Indicates if the pages should be fitted to each page's view bounds.
     * @param enableCover    When false, the first page is shown as a single page.
     * @param showPageShadow True, if shadow should be shown between pages.
     */
    public DualPageLayout(
        DocumentView documentView, int width, int height, float hPadding,
        float vPadding, int pageGap, boolean fitToBounds, boolean enableCover, boolean showPageShadow) {
        // Zoom is passed as 1; the base class fixes baseZoom at 1 either way.
        super(documentView, width, height, 1f, hPadding, vPadding, pageGap);

        this.fitToBounds = fitToBounds;
        this.coverEnabled = enableCover;
        // Spacing between paired pages is 8 dp only when shadows are shown, otherwise 0.
        this.pageSpacing = showPageShadow ?
                DimensionUtils.dpToPx(documentView.getContext(), 8) : 0;

        int count = document.getPageCount();
        this.pageSizes = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Size size = document.getPageSize(i);
            float pageWidth = size.width;
            float pageHeight = size.height;

            // Single pages use the full width, paired pages half of it minus the spacing.
            int finalWidth = (getPageType(i) == PageType.SINGLE_PAGE) ? viewWidth : (viewWidth - pageSpacing) / 2;
            // For example, viewWidth 1000, spacing 0, height 800 and a 612 x 792 page give
            // finalWidth 500. The width ratio is 0.817 and the height ratio 1.01, so the smaller
            // 0.817 is used and the page becomes 500 x 647.
            float ratio;
            if (fitToBounds) {
                float fitToWidth = (float) finalWidth / pageWidth;
                float fitToHeight = (float) height / pageHeight;
                ratio = Math.min(fitToWidth, fitToHeight);
            } else {
                // Without fitting, only width counts, so tall pages may exceed the view height.
                ratio = (float) finalWidth / pageWidth;
            }

            pageWidth = Math.round(pageWidth * ratio);
            pageHeight = Math.round(pageHeight * ratio);

            pageSizes.add(new Size((int) pageWidth, (int) pageHeight));
        }

        // Every left/right page has now been laid out with maximum available with, which is half width, and with the
        // same aspect ratio as the original page. Finally, if we don't have pages that have the same height, we need
        // to adjust the width of one of the pages.
        if (fitToBounds) {
            // A RIGHT_PAGE index is always at least 1: page 0 is either LEFT (cover on) or SINGLE
            // (cover off). So i - 1 is a valid left partner.
            for (int i = 0, len = pageSizes.size(); i < len; i++) {
                if (getPageType(i) == PageType.RIGHT_PAGE) {
                    //Get pair widths before resizing
                    Size left = pageSizes.get(i - 1);
                    Size right = pageSizes.get(i);
                    boolean doesPairFit = ((left.width + right.width + pageSpacing) < viewWidth);
                    boolean hasSameHeight = (left.height == right.height);
                    if (doesPairFit && !hasSameHeight) {
                        int resizedPage;
                        int otherPage;
                        // The shorter page is the one resized; the taller one keeps its size.
                        if (left.height > right.height) {
                            resizedPage = i;
                            otherPage = i - 1;
                        } else {
                            resizedPage = i - 1;
                            otherPage = i;
                        }

                        // Grow the shorter page by the width the taller page leaves free in its half.
                        int extend = (int) ((viewWidth - pageSpacing) / 2 - pageSizes.get(otherPage).width);
                        Size resized = pageSizes.get(resizedPage);
                        // Size values are floats here, so the aspect ratio keeps its fraction and
                        // the resized height follows the new width.
                        float ratio = resized.height / resized.width;
                        float resizedWidth = resized.width + extend;
                        pageSizes.set(resizedPage, new Size(resizedWidth, ratio * resizedWidth));
                    }
                }
            }
        }
    }

    @Override
    public final int getFacingPage(int page) {
        // -1 passed in yields -1, as do single pages.
        if (page != -1) {
            if (getPageType(page) == PageType.LEFT_PAGE) {
                // If the page is a left page then return the next page.
                return page + 1;
            } else if (getPageType(page) == PageType.RIGHT_PAGE) {
                // If the page is a right page then return the previous page.
                return page - 1;
            }
        }

        return -1;
    }

    //region Helper Methods

    /**
     * Determines if the given page is a left or right page.
     *
     * @param page Page index (zero-based).
     * @return {@link PageType#LEFT_PAGE} for left pages, {@link PageType#RIGHT_PAGE} for right pages or
     * {@link PageType#SINGLE_PAGE} for single pages.
     */
    protected final int getPageType(int page) {
        // With the cover on, even pages are left and odd are right (0 L, 1 R, 2 L). With it off,
        // the parity flips and page 0 becomes single (0 S, 1 L, 2 R).
        int type = (page % 2 == (coverEnabled ? 0 : 1)) ? PageType.LEFT_PAGE : PageType.RIGHT_PAGE;

        // If the page is the first page and the cover page is disabled,
        // then the page is a single page.
        boolean firstPage = page == 0 && !coverEnabled;

        // If the page is the last page and the last page is a left page,
        // then the page is a single page.
        boolean lastLeftPage = page == documentView.getPageCount() - 1 && type == PageType.LEFT_PAGE;

        type = (firstPage || lastLeftPage) ? PageType.SINGLE_PAGE : type;
        return type;
    }

    /**
     * The first page of possible pages that are being displayed in the same time in the view, with the given page.
     * If the passed page is a left page then the page is returned.
     * Else if the page is a right page then the previous page is returned.
     *
     * @param page a page that is being displayed in the view.
     * @return a page that represents the anchor.
     */
    protected final int getAnchorPage(int page) {
        // For a pair this is the left page; single and left pages are their own anchor.
        return (getPageType(page) == PageType.RIGHT_PAGE) ? page - 1 : page;
    }

    /**
     * Determines if the given page is a single page.
     *
     * @param page Page index (zero-based).
     * @return True if the page is a single page.
     */
    protected final boolean isSinglePage(int page) {
        return getFacingPage(page) == -1;
    }

    protected final int getPairWidth(int page) {
        int anchor = getAnchorPage(page);
        int facing = getFacingPage(anchor);
        // The sum excludes pageSpacing; callers add it for pairs.
        return (int) (facing != -1 ? pageSizes.get(anchor).width + pageSizes.get(facing).width :
                pageSizes.get(anchor).width);
    }

    protected final int getPairHeight(int page) {
        int anchor = getAnchorPage(page);
        int facing = getFacingPage(anchor);
        // A pair is as tall as its taller page.
        return (int) (facing != -1 ? Math.max(pageSizes.get(anchor).height, pageSizes.get(facing).height) :
                pageSizes.get(anchor).height);
    }

    protected final int getDominantPage(int page) {
        int anchor = getAnchorPage(page);
        int facing = getFacingPage(anchor);
        if (facing == -1) {
            return anchor;
        }

        // Ties go to the anchor page.
        return getPageTop(anchor) >= getPageTop(facing) ? anchor : facing;
    }
    //endregion

    protected static final class PageType {
        public static final int LEFT_PAGE = 1;
        public static final int RIGHT_PAGE = 2;
        public static final int SINGLE_PAGE = 3;
        private static final int[] VALUES = {LEFT_PAGE, RIGHT_PAGE, SINGLE_PAGE};

        protected PageType() {
        }

        public static int[] values() {
            // Returns a copy so callers cannot change VALUES.
            return VALUES.clone();
        }
    }
}
