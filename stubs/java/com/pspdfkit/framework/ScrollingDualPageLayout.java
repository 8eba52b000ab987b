// Stand-in for the PDF SDK's internal ScrollingDualPageLayout: two pages side by side that scroll as one document. Page positions come from the renderer's layout pass, which this build lacks, so the geometry answers are neutral and the scroll state is kept for the subclass.
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.widget.OverScroller;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

public abstract class ScrollingDualPageLayout extends DualPageLayout {
    protected int currentPage;
    protected float zoom = 1f;
    protected boolean isPageZoomed;
    protected boolean isFlingLocked;
    protected int pageScrollX;
    protected int pageScrollY;
    protected int gestureStartScrollX;
    protected int gestureStartScrollY;
    protected final OverScroller documentScroller;
    protected final OverScroller pageScroller;
    private boolean continuous;
    private boolean horizontal = true;

    public ScrollingDualPageLayout(DocumentView documentView, int width, int height, float hPadding, float vPadding,
                                   int pageGap, boolean fitToBounds, boolean coverEnabled, boolean showPageShadow) {
        super(documentView, width, height, hPadding, vPadding, pageGap, fitToBounds, coverEnabled, showPageShadow);
        documentScroller = new OverScroller(documentView.getContext());
        pageScroller = new OverScroller(documentView.getContext());
    }

    public boolean canScrollPages() { return !isPageZoomed; }
    public int getMinScrollX() { return 0; }
    public int getMaxScrollX() { return 0; }
    public int getMinScrollY() { return 0; }
    public int getMaxScrollY() { return 0; }

    @Override public boolean canScroll(int dx, int dy) { return false; }
    @Override public boolean canScrollForward() { return false; }
    @Override public int getCurrentPage() { return currentPage; }
    @Override public void setCurrentPage(int page) { currentPage = page; }
    @Override public Size getPageSize(int page) { return document == null ? new Size(0, 0) : document.getPageSize(page); }
    @Override public int getPageTop(int page) { return 0; }
    @Override public int getPageX(int page) { return 0; }
    @Override public int getPageY(int page) { return 0; }
    @Override public float getPageZoom(int page) { return zoom; }
    @Override public void setZoom(float zoom) { this.zoom = zoom; }
    @Override public RectF getRectInView(RectF pageRect) { return new RectF(pageRect); }
    @Override protected void animateScroll(int page, int viewX, int viewY, float targetZoom, long duration, long initialDelay) { currentPage = page; }
    @Override protected void scrollToRect(RectF pageRect, int page) { currentPage = page; }
    @Override protected void animateRectTo(RectF pageRect, int page, long duration) { currentPage = page; }
    @Override protected void onLayoutRect(RectF visibleRect) { }
    @Override public void layoutPage(PageLayout page) { }
    @Override public void layoutPageAt(PageLayout pageView, int left, int top) { }
    @Override public void setContinuous(boolean continuous) { this.continuous = continuous; }
    @Override public void setHorizontal(boolean horizontal) { this.horizontal = horizontal; }
    @Override public boolean scrollByDistance(float distanceX, float distanceY, float duration) { return false; }
    @Override public boolean onFlingBy(float velocityX, float velocityY, float zoom) { return false; }
    @Override public void setPageScroll(int page, int scrollX, int scrollY) { currentPage = page; pageScrollX = scrollX; pageScrollY = scrollY; }
    @Override public void setPageSelected(int page, boolean animated) { currentPage = page; }
    @Override public void animateToPage(int page, int scrollX, int scrollY, float zoom, long duration) { setPageScroll(page, scrollX, scrollY); this.zoom = zoom; }
    @Override public void animateToRect(RectF pageRect, int page, long duration) { currentPage = page; }
    @Override public void animateToRectChecked(RectF pageRect, int page, long duration, boolean validateBounds) { currentPage = page; }
    @Override public void invalidateLayout() { }
    @Override public boolean updateEdgeFlags() { return false; }
    @Override public boolean isScrolling() { return !documentScroller.isFinished() || !pageScroller.isFinished(); }
    public void snapToPage(int value) { }
}
