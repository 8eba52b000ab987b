package com.pspdfkit.framework.views.page;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.utils.PageRect;
import com.pspdfkit.utils.Size;

/**
 * A view group whose children are laid out at the PDF coordinates given by their layout params,
 * transformed to view coordinates.
 */
public abstract class PageGroupLayout extends ViewGroup {
    /**
     * Places a child by a rect in PDF coordinates. The screen rect is derived from the layout's
     * cached pdfToViewMatrix.
     */
    public static final class PageLayoutParams extends ViewGroup.LayoutParams {
        public final PageRect pageRect;

        /** If set, this size is used for measuring instead of the screen rect. */
        public Size sizeOverride;

        /** The view is never measured smaller than this size. */
        public Size minSize;
        public boolean fitToZoom;
        public Alignment alignment;

        /** Defines when the screen rect of the child is updated. */
        public UpdateMode updateMode;

        /**
         * Defaults are no fitting, a 0×0 minimum and top-left alignment. The updateMode default is
         * then replaced by the argument.
         */
        private PageLayoutParams(final PageRect pageRect, final UpdateMode updateMode) {
            super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            this.fitToZoom = false;
            this.minSize = new Size(0, 0);
            this.updateMode = UpdateMode.ALWAYS;
            this.alignment = Alignment.TOP_LEFT;

            this.pageRect = pageRect;
            this.updateMode = updateMode;
        }

        public PageLayoutParams(final RectF pageRect, final UpdateMode updateMode) {
            this(new PageRect(pageRect), updateMode);
        }

        public PageLayoutParams() {
            this(new PageRect(), UpdateMode.ALWAYS);
        }

        /** The alignment at which the view should be drawn. */
        public enum Alignment {
            CENTER,
            TOP_LEFT
        }

        /** The mode at which the view's screen rect calculation should happen. */
        public enum UpdateMode {
            /** Always update the screen rect before measuring the absolute position. */
            ALWAYS,

            /** Use the screen rect as it is, without updating it. */
            ONCE
        }
    }

    protected float zoomScale;
    /**
     * A new Matrix starts as identity. It holds the real transform only after refreshTransform, so
     * computeChildBounds before the first measure positions children untransformed.
     */
    protected final android.graphics.Matrix pdfToViewMatrix = new android.graphics.Matrix();

    public PageGroupLayout(Context context) {
        this(context, null);
    }

    public PageGroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PageGroupLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Returns the PDF<->PageView transformation matrix. */
    public abstract Matrix getPdfToViewMatrix(final Matrix pdfToViewMatrix);

    /** Returns the PDF coordinates of the area that should be visible. */
    public abstract RectF getPdfRect();

    /** Gets the current zoom level of the view group. */
    public abstract float getZoomScale();

    /** The current PDF->View transform and zoom are pulled and cached here. */
    protected final void refreshTransform() {
        getPdfToViewMatrix(pdfToViewMatrix);
        zoomScale = getZoomScale();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must come before measuring children, so they measure against the current transform and
        // zoom.
        refreshTransform();

        // Measure the children against whichever parenting strategy we use.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams targetParams = child.getLayoutParams();
        if (targetParams instanceof PageLayoutParams) {
            PageLayoutParams params = (PageLayoutParams) targetParams;

            PageRect targetRect = params.pageRect;
            Matrix transform = pdfToViewMatrix;
            float scale = zoomScale;

            Size overrideSize = null;

            // When the size of the children is overridden, we use it.
            if (params.sizeOverride != null) {
                overrideSize = params.sizeOverride;
            }
            // Else, if the child is set to fit, make it fit.
            else if (params.fitToZoom) {
                // Fitting always refreshes the screen rect, whatever the updateMode.
                params.pageRect.updateScreenRect(transform);

                // Never divide by a zoom scale below 1.
                scale = Math.max(1, scale);

                // The new size is the size of the screenrect we fill, divided by the zoom scale.
                overrideSize = new Size(Math.max(params.minSize.width, (params.pageRect.getScreenRect().width() / scale)),
                        Math.max(params.minSize.height, (params.pageRect.getScreenRect().height() / scale)));
            }

            int widthSize = 0;
            int heightSize = 0;

            // If we have an overridden size, use this.
            if (overrideSize != null) {
                // The cast truncates, so 99.9 becomes 99.
                widthSize = (int) overrideSize.width;
                heightSize = (int) overrideSize.height;
            }
            // Otherwise measure against the child's screen rect.
            else {
                // With ONCE the stored screen rect is used as is, so the child does not follow
                // zoom or scroll changes.
                if (params.updateMode == PageLayoutParams.UpdateMode.ALWAYS) {
                    targetRect.updateScreenRect(pdfToViewMatrix);
                }

                RectF rect = targetRect.getScreenRect();
                widthSize = (int) rect.width();
                heightSize = (int) rect.height();
            }

            // Calculate a MeasureSpec for the RectF we're drawing the view in.
            int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, 0, (int) Math.max(params.minSize.width, widthSize));

            // A non-negative child dimension makes getChildMeasureSpec return EXACTLY that size,
            // so the parent spec does not cap it. minSize is applied again here.
            int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, 0, (int) Math.max(params.minSize.height, heightSize));

            // Measure the actual child with the measurespecs from the rectf.
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        } else {
            // Children without page params are measured normally and placed at the origin.
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bounds arguments are ignored. Children are placed only from their page params.
        layoutChildren(0, 0);
    }

    /** Lays out all children at the given offset. */
    protected final void layoutChildren(final int offsetX, final int offsetY) {
        // One Rect is reused for every child.
        Rect childFrame = new Rect();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            childFrame = computeChildBounds(child, childFrame);

            // The offset is subtracted, so a positive offset moves children left and up.
            child.layout(
                    childFrame.left - offsetX,
                    childFrame.top - offsetY,
                    childFrame.right - offsetX,
                    childFrame.bottom - offsetY);
        }
    }

    /**
     * Computes the child view frame from the specified pdf rect, as well as the layout alignment.
     *
     * @param child    The view that is displayed.
     * @param frameOut The bounds of the child in this layout.
     * @return The rect into which the view was constructed.
     */
    public final Rect computeChildBounds(final View child, Rect frameOut) {
        int childLeft = 0;
        int childTop = 0;
        int childRight = 0;
        int childBottom = 0;

        ViewGroup.LayoutParams targetParams = child.getLayoutParams();
        if (targetParams instanceof PageLayoutParams) {
            PageLayoutParams pageParams = (PageLayoutParams) targetParams;
            if (pageParams.updateMode == PageLayoutParams.UpdateMode.ALWAYS) {
                pageParams.pageRect.updateScreenRect(pdfToViewMatrix);
            }
            RectF childRect = pageParams.pageRect.getScreenRect();

            if (pageParams.alignment == PageLayoutParams.Alignment.CENTER) {
                int width = (int) childRect.centerX();
                int height = (int) childRect.centerY();

                // Halving truncates. A measured width of 101 gives halfWidth 50 and a 100 px frame
                // centered on the rect.
                int halfWidth = child.getMeasuredWidth() / 2;
                int halfHeight = child.getMeasuredHeight() / 2;
                childLeft = width - halfWidth;
                childTop = height - halfHeight;
                childRight = width + halfWidth;
                childBottom = height + halfHeight;
            } else {
                // The rect's left and top are truncated. Width and height come from the
                // measurement, not from the rect.
                childLeft = (int) childRect.left;
                childTop = (int) childRect.top;
                childRight = childLeft + child.getMeasuredWidth();
                childBottom = childTop + child.getMeasuredHeight();
            }
        } else {
            childRight = child.getMeasuredWidth();
            childBottom = child.getMeasuredHeight();
        }

        // With null a new Rect is returned. Otherwise frameOut is filled in place and returned.
        if (frameOut == null) {
            frameOut = new Rect(childLeft, childTop, childRight, childBottom);
        } else {
            frameOut.set(childLeft, childTop, childRight, childBottom);
        }

        return frameOut;
    }
}
