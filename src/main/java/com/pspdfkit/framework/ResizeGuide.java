/*
 * Works out when an annotation resize gesture should snap, and draws a dashed guide line over the
 * page view while it does. trySnap loads the drag into the shared ResizeBounds and tests a corner
 * handle against the diagonal of the proposed box, or an edge handle against equal width and
 * height. It writes any correction into the handle-bounds rect and remembers the handle that
 * snapped. update then turns that handle into a line between two handle positions taken from the
 * view and stores it as guidePath, which draw paints. clear drops both, so trySnap must run before
 * update for a guide to appear.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.PageView.ResizeHandle;
import com.pspdfkit.framework.utilities.AnnotationConfigUtils;
import com.pspdfkit.framework.utilities.GeometryUtils;

/**
 * Helper class for showing and enforcing resize guides.
 */
final class ResizeGuide {
    /**
     * Integer constants for the kind of guide a handle snaps along; getSnapMode picks one for each
     * handle, and update uses it to decide which way to lengthen the guide line.
     */
    private static final class SnapMode {
        public static final int NONE            = 1;
        public static final int HORIZONTAL      = 2;
        public static final int VERTICAL        = 3;
        public static final int DIAGONAL_MAIN   = 4;
        public static final int DIAGONAL_ANTI   = 5;

        private SnapMode() { }

        /**
         * values hands out a clone, so callers cannot change this shared array.
         */
        private static final int ALL[] = { NONE, HORIZONTAL, VERTICAL, DIAGONAL_MAIN, DIAGONAL_ANTI };
        public static int[] values() { return ALL.clone(); }
    }

    private final PageView             view;
    /**
     * Compared only after dividing by the view's zoom scale, so the threshold shrinks as zoom
     * grows: an allowance of 20 at zoom 2 gives 10.
     */
    private final float                snapAllowance;
    /**
     * Length by which update extends the guide past both of its end points.
     */
    private final float                guideOffset;
    private final Paint                paint;
    private final Rect                 tempRect     = new Rect();

    /**
     * The handle that last snapped in trySnap; update reads it to choose the guide's end points,
     * and null means no guide.
     */
    private ResizeHandle               snappedHandle;
    /**
     * Built by update and painted by draw; null hides the guide.
     */
    private Path                       guidePath;
    /**
     * Set in update to the smallest end coordinate, capped at 0: ends at x -5 and 30 give -5,
     * while two positive ends give 0.
     */
    private int                        minX         = 0;
    private int                        minY         = 0;
    /**
     * Reused by every trySnap call and reloaded at the start of each one, so its values are only
     * meaningful right after that call.
     */
    private ResizeBounds               bounds       = new ResizeBounds();

    public ResizeGuide(PageView mainView, PdfConfiguration configuration) {
        final AnnotationSelectionStyle style = AnnotationConfigUtils.getSelectionStyle();

        view = mainView;

        snapAllowance = configuration.getResizeGuideSnapAllowance();
        guideOffset = style.guideLineIncrease;

        paint = new Paint();
        paint.setColor(style.guideLineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(style.guideLineWidth);

        // Copies the configured dash pattern into the float array DashPathEffect needs; Android's
        // DashPathEffect rejects arrays with fewer than two entries.
        final float[] intervals = new float[configuration.getGuideLineIntervals().size()];
        for (int i = 0; i < intervals.length; i++) {
            intervals[i] = configuration.getGuideLineIntervals().get(i).floatValue();
        }
        paint.setPathEffect(new DashPathEffect(intervals, 0f));
    }

    /**
     * Invalidates the view so the next draw pass no longer paints the removed guide.
     */
    public final void clear() {
        snappedHandle = null;
        guidePath = null;
        view.invalidate();
    }

    /**
     * Does nothing until update has built a path.
     */
    public final void draw(final Canvas canvas) {
        if (guidePath == null) return;
        canvas.drawPath(guidePath, paint);
    }

    /** Tries to snap the given handle to a diagonal or single-axis guide and returns whether it snapped. */
    public final boolean trySnap(RectF transformRect,
                                 ResizeHandle handle,
                                 RectF originalBounds, RectF newBounds, RectF referenceRect,
                              final boolean forceSnap, float desiredWidth, float desiredHeight) {
        // Loads the original bounds and the current transform, which the width, height and edge
        // getters below read from.
        bounds.set(originalBounds, transformRect);

        // Exact float comparison: if the box already has the desired size, nothing snaps, and a
        // forced snap also zeroes the transform rect.
        if ((bounds.getWidth() == desiredWidth && bounds.getHeight() == desiredHeight)) {
            if (forceSnap) transformRect.set(0, 0, 0, 0);
            return false;
        }
        boolean didSnap = false;

        // Diagonal snaps.
        if (getSnapMode(handle) == SnapMode.DIAGONAL_MAIN ||
            getSnapMode(handle) == SnapMode.DIAGONAL_ANTI) {
            // Changes to this rect are made in place, so they stay in the shared ResizeBounds for
            // the caller and for snapToGuide.
            final RectF handleBounds = bounds.getHandleBounds();
            final float width = Math.abs(newBounds.width());
            final float height = Math.abs(newBounds.height());
            // Long side over short side: a 300 by 100 box gives 3, so the diagonal is skipped
            // unless forceSnap is set; a height of 0 gives infinity and is also skipped.
            final float ratio = width > height ? width / height : height / width;
            if (forceSnap || !(ratio >= 3.f)) {
                float x0, y0;
                float x, y;
                float fx, fy;
                // x0,y0 is the dragged corner in newBounds, x,y the same corner in the current
                // bounds, and fx,fy the opposite, fixed corner of newBounds.
                switch (handle) {
                    case TOP_LEFT:
                        x0 = newBounds.left; y0 = newBounds.top;
                        x = bounds.getLeft(); y = bounds.getTop();
                        fx = newBounds.right; fy = newBounds.bottom;
                        break;
                    case BOTTOM_RIGHT:
                        x0 = newBounds.right; y0 = newBounds.bottom;
                        x = bounds.getRight(); y = bounds.getBottom();
                        fx = newBounds.left; fy = newBounds.top;
                        break;
                    case TOP_RIGHT:
                        x0 = newBounds.right; y0 = newBounds.top;
                        x = bounds.getRight(); y = bounds.getTop();
                        fx = newBounds.left; fy = newBounds.bottom;
                        break;
                    case BOTTOM_LEFT:
                        x0 = newBounds.left; y0 = newBounds.bottom;
                        x = bounds.getLeft(); y = bounds.getBottom();
                        fx = newBounds.right; fy = newBounds.top;
                        break;
                    default:
                        // Only corner handles reach this switch, since only they have a diagonal
                        // snap mode.
                        x0 = y0 = x = y = fx = fy = 0;
                        break;
                }

                // Line through the dragged and fixed corners of newBounds, written as y = slope*x
                // + n.
                final float slope = (fy - y0) / (fx - x0); // y = mx+n
                final float n = fy - slope * fx;

                // Distance between point and line.
                final float pointToLineDistance = (float) (
                        Math.abs(x0 * (fy - y) - y0 * (fx - x) + fx * y - fy * x) / Math.sqrt(
                        Math.pow(fy - y, 2) + Math.pow(fx - x, 2)
                ));

                // With forceSnap the limit is Float.MAX_VALUE, so a finite distance always snaps.
                if (pointToLineDistance < (forceSnap ? Float.MAX_VALUE : snapAllowance) / view.getZoomScale()) {
                    switch (handle) {
                        case TOP_LEFT:
                        case TOP_RIGHT:
                            // Moves the top or bottom edge by the vertical gap between the current
                            // corner and the diagonal, leaving x alone: with slope 1, n 0 and
                            // corner (4,6), it adds 4 - 6 = -2.
                            handleBounds.top += slope * x + n - y;
                            break;
                        case BOTTOM_RIGHT:
                        case BOTTOM_LEFT:
                            handleBounds.bottom += slope * x + n - y;
                            break;
                        default: break;
                    }

                    // Then keeps the corner inside referenceRect; its result is ignored here,
                    // since the diagonal snap counts either way.
                    snapToGuide(handle, bounds, referenceRect);
                    didSnap = true;
                }
            }
        }

        // Single axis snaps.
        if (!didSnap && !forceSnap) {
            if (getSnapMode(handle) == SnapMode.VERTICAL ||
                getSnapMode(handle) == SnapMode.HORIZONTAL) {
                final RectF handleBounds = bounds.getHandleBounds();

                // With width 98 and height 100, offset is 2; if 2 is under the scaled allowance,
                // the handle's edge is shifted by 2.
                final float offset = Math.abs(bounds.getWidth() - bounds.getHeight());
                if (offset < (snapAllowance / view.getZoomScale())) {
                    if (bounds.getWidth() < bounds.getHeight()) {
                        switch (handle) {
                            case TOP_LEFT:
                            case BOTTOM_LEFT:
                            case CENTER_LEFT:
                                handleBounds.left -= offset;
                                break;
                            case BOTTOM_RIGHT:
                            case TOP_RIGHT:
                            case CENTER_RIGHT:
                                handleBounds.right += offset;
                                break;
                            // Handles with no case here, such as TOP_CENTER when width is less
                            // than height, leave without snapping.
                            default: return false;
                        }
                    } else {
                        switch (handle) {
                            case TOP_LEFT:
                            case TOP_RIGHT:
                            case TOP_CENTER:
                                handleBounds.top += offset;
                                break;
                            case BOTTOM_RIGHT:
                            case BOTTOM_LEFT:
                            case BOTTOM_CENTER:
                                handleBounds.bottom -= offset;
                                break;
                            default: return false;
                        }
                    }

                    // Counts as snapped only when snapToGuide made no clamping change.
                    didSnap = !snapToGuide(handle, bounds, referenceRect);
                }
            }
        }

        // Stores the handle so the next update draws its guide; a failed forced snap zeroes the
        // transform rect instead.
        if (didSnap) {
            snappedHandle = handle;
            return true;
        } else if (forceSnap) {
            transformRect.set(0, 0, 0, 0);
        }
        return false;
    }

    /** Keeps the handle inside the reference rect; returns whether the handle bounds were adjusted. */
    private static boolean snapToGuide(ResizeHandle handle,
                                       ResizeBounds resizeBounds,
                                       RectF referenceRect) {
        // Edge values written below are intersection points minus the proposed edge, so
        // handleBounds holds offsets from the proposed bounds.
        final RectF proposedBounds = resizeBounds.getProposedBounds(), handleBounds = resizeBounds.getHandleBounds();
        boolean didSnap = false;

        switch (handle) {
        case TOP_LEFT:
            if (resizeBounds.getTop() > referenceRect.top) {
                // Slides the top-left corner along the diagonal through the current top-left and
                // bottom-right corners until it meets the horizontal line at referenceRect.top,
                // which keeps the box's aspect.
                PointF intersectionPoint = GeometryUtils.intersectLines(
                        resizeBounds.getLeft(), resizeBounds.getTop(),
                        resizeBounds.getRight(), resizeBounds.getBottom(),
                        referenceRect.left, referenceRect.top,
                        referenceRect.right, referenceRect.top);
                handleBounds.top = intersectionPoint.y - proposedBounds.top;
                handleBounds.left = intersectionPoint.x - proposedBounds.left;
                didSnap = true;
            }
            break;
        case BOTTOM_RIGHT:
            // Same as above, but for the bottom-right corner against referenceRect.bottom, only
            // while the bottom is less than that edge.
            if (resizeBounds.getBottom() < referenceRect.bottom) {
                PointF intersectionPoint = GeometryUtils.intersectLines(
                        resizeBounds.getLeft(), resizeBounds.getTop(),
                        resizeBounds.getRight(), resizeBounds.getBottom(),
                        referenceRect.left, referenceRect.bottom,
                        referenceRect.right, referenceRect.bottom);
                handleBounds.bottom = intersectionPoint.y - proposedBounds.bottom;
                handleBounds.right = intersectionPoint.x - proposedBounds.right;
                didSnap = true;
            }
            break;
        case TOP_RIGHT:
            // The top-right corner uses the other diagonal, from top-right to bottom-left.
            if (resizeBounds.getTop() > referenceRect.top) {
                PointF intersectionPoint = GeometryUtils.intersectLines(
                        resizeBounds.getRight(), resizeBounds.getTop(),
                        resizeBounds.getLeft(), resizeBounds.getBottom(),
                        referenceRect.left, referenceRect.top,
                        referenceRect.right, referenceRect.top);
                handleBounds.top = intersectionPoint.y - proposedBounds.top;
                handleBounds.right = intersectionPoint.x - proposedBounds.right;
                didSnap = true;
            }
            break;
        case BOTTOM_LEFT:
            // The bottom-left corner moves along that same other diagonal to the line at
            // referenceRect.bottom.
            if (resizeBounds.getBottom() < referenceRect.bottom) {
                PointF intersectionPoint = GeometryUtils.intersectLines(
                        resizeBounds.getRight(), resizeBounds.getTop(),
                        resizeBounds.getLeft(), resizeBounds.getBottom(),
                        referenceRect.left, referenceRect.bottom,
                        referenceRect.right, referenceRect.bottom);
                handleBounds.bottom = intersectionPoint.y - proposedBounds.bottom;
                handleBounds.left = intersectionPoint.x - proposedBounds.left;
                didSnap = true;
            }
            break;
        // Edge handles clamp each side on its own, so more than one side can be set in a single
        // call.
        case CENTER_LEFT:
        case CENTER_RIGHT:
        case TOP_CENTER:
        case BOTTOM_CENTER:
            if (resizeBounds.getTop() > referenceRect.top) {
                handleBounds.top = referenceRect.top - proposedBounds.top;
                didSnap = true;
            }
            if (resizeBounds.getBottom() < referenceRect.bottom) {
                handleBounds.bottom = referenceRect.bottom - proposedBounds.bottom;
                didSnap = true;
            }
            if (resizeBounds.getLeft() < referenceRect.left) {
                handleBounds.left = referenceRect.left - proposedBounds.left;
                didSnap = true;
            }
            if (resizeBounds.getRight() > referenceRect.right) {
                handleBounds.right = referenceRect.right - proposedBounds.right;
                didSnap = true;
            }
            break;
        }
        return didSnap;
    }

    /**
     * Does nothing while no handle is snapped, so the guide from the last snap stays until clear.
     */
    public final void update() {
        if (snappedHandle != null) {
            Pair<Point, Point> guideline = null;
            Point p1 = null;
            Point p2 = null;

            if (snappedHandle != null) {
                // A corner handle's guide runs from the opposite corner to the snapped one; a left
                // or right handle's runs from top-center to bottom-center; a top or bottom
                // handle's runs from center-left to center-right.
                switch (snappedHandle) {
                    case TOP_LEFT:
                        p1 = view.getHandlePosition(ResizeHandle.BOTTOM_RIGHT);
                        p2 = view.getHandlePosition(ResizeHandle.TOP_LEFT);
                        break;
                    case BOTTOM_RIGHT:
                        p1 = view.getHandlePosition(ResizeHandle.TOP_LEFT);
                        p2 = view.getHandlePosition(ResizeHandle.BOTTOM_RIGHT);
                        break;
                    case TOP_RIGHT:
                        p1 = view.getHandlePosition(ResizeHandle.BOTTOM_LEFT);
                        p2 = view.getHandlePosition(ResizeHandle.TOP_RIGHT);
                        break;
                    case BOTTOM_LEFT:
                        p1 = view.getHandlePosition(ResizeHandle.TOP_RIGHT);
                        p2 = view.getHandlePosition(ResizeHandle.BOTTOM_LEFT);
                        break;
                    case CENTER_LEFT:
                    case CENTER_RIGHT:
                        p1 = view.getHandlePosition(ResizeHandle.TOP_CENTER);
                        p2 = view.getHandlePosition(ResizeHandle.BOTTOM_CENTER);
                        break;
                    case TOP_CENTER:
                    case BOTTOM_CENTER:
                        p1 = view.getHandlePosition(ResizeHandle.CENTER_LEFT);
                        p2 = view.getHandlePosition(ResizeHandle.CENTER_RIGHT);
                        break;
                }

                if (p1 != null && p2 != null) {
                    guideline = new Pair<>(p1, p2);
                }
            }
            // If either handle position is missing, clear removes the guide and the snapped
            // handle.
            if (guideline == null || guideline.first == null || guideline.second == null) {
                clear();
            } else {
                int x0 = guideline.first.x, y0 = guideline.first.y;
                int x1 = guideline.second.x, y1 = guideline.second.y;
                switch (getSnapMode(snappedHandle)) {
                    // HORIZONTAL belongs to the left and right handles, whose guide joins the top
                    // and bottom centers, so it is lengthened in y; float results are truncated to
                    // int by the compound assignment.
                    case SnapMode.HORIZONTAL:
                        y0 -= guideOffset;
                        y1 += guideOffset;
                        break;
                    case SnapMode.VERTICAL:
                        x0 -= guideOffset;
                        x1 += guideOffset;
                        break;
                    case SnapMode.DIAGONAL_MAIN:
                    case SnapMode.DIAGONAL_ANTI:
                        // Extends both ends in x along the line, then finds each y from the slope
                        // through the original (x0,y0); y1 must be computed before y0 changes.
                        // From (0,0) to (10,20) with offset 5, it becomes (-5,-10) to (15,30).
                        float slope = (float) (y1 - y0) / (float) (x1 - x0);
                        float xOffset = x0 < x1 ? 1f : -1f;
                        int savedX = (int) (x0 - guideOffset * xOffset);
                        x1 += guideOffset * xOffset;
                        y1 = (int) ((x1 - x0) * slope + y0);
                        y0 = (int) ((savedX - x0) * slope + y0);
                        x0 = savedX;
                        break;
                }

                minX = Math.min(0, Math.min(x0, x1));
                minY = Math.min(0, Math.min(y0, y1));

                // A new path is made on every update instead of editing the old one.
                guidePath = new Path();
                guidePath.moveTo(x0, y0);
                guidePath.lineTo(x1, y1);
            }
            view.invalidate();
        }
    }

    /**
     * Maps each handle to its snap mode: corners to one of the two diagonals, left and right
     * handles to HORIZONTAL, top and bottom to VERTICAL, and null or any other handle to NONE.
     */
    private static int getSnapMode(ResizeHandle handle) {
        if (handle == null) return SnapMode.NONE;
        switch (handle) {
            case TOP_LEFT:
            case BOTTOM_RIGHT:
                return SnapMode.DIAGONAL_MAIN;
            case TOP_RIGHT:
            case BOTTOM_LEFT:
                return SnapMode.DIAGONAL_ANTI;
            case CENTER_LEFT:
            case CENTER_RIGHT:
                return SnapMode.HORIZONTAL;
            case TOP_CENTER:
            case BOTTOM_CENTER:
                return SnapMode.VERTICAL;
            default:
                return SnapMode.NONE;
        }
    }
}
